package d.m.c.p;

/**
 * MaterialDrawer 6.1.2's MaterialDrawerFont under its shrunk name: only its Icon enum (a_2), with the
 * icon the inlined account header draws; d.m.b.a maps it to the served MaterialDrawerFont.Icon.
 */
public class a {

    public enum a_2 {
        mdf_arrow_drop_down
    }
}
