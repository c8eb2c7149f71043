package app.xmpp.sm;

import app.xmpp.stanza.Stanza;

/**
 * The SM acknowledgment answer class.
 * <pre>
 * {@code <a></a>}
 * </pre>
 */
public class SmAck extends Stanza {

    /**
     * The version fills the namespace suffix, so 3 gives urn:xmpp:sm:3; h is the count of handled
     * stanzas in decimal.
     */
    public SmAck(int h, int version) {
        super("a");
        setAttribute("xmlns", "urn:xmpp:sm:" + version);
        setAttribute("h", Integer.toString(h));
    }
}
