package d.r.a.b;

/**
 * Stand-in for the ChatKit fork's dialog model (renamed d.r.a.b.d_2; not served): a dialog whose
 * last message is of type M.
 */
public interface d_2<M extends d.r.a.a.d.d_2> extends d.r.a.a.d.a {
}
