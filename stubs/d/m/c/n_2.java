package d.m.c;

/** MaterialDrawer 6.1.2's MiniDrawer under its shrunk name: the state the inlined code sets (c = its account header). */
public class n_2 {

    public a c;
}
