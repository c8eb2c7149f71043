package app.xmpp.sm;

import app.xmpp.stanza.Stanza;

/**
 * The SM requester
 * <pre>
 * {@code <r xmlns='urn:xmpp:sm:3'/>}
 * </pre>
 */
public class SmRequest extends Stanza {

    /**
     * The request carries only the namespace; the peer answers with an ack giving its count.
     */
    public SmRequest(int version) {
        super("r");
        setAttribute("xmlns", "urn:xmpp:sm:" + version);
    }
}
