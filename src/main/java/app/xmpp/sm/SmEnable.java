package app.xmpp.sm;

import app.xmpp.stanza.Stanza;

/**
 * The enable request object for stream management.
 * <pre>
 * {@code <enable xmlns='urn:xmpp:sm:3' resume='true|false'></enable>}
 * </pre>
 */
public class SmEnable extends Stanza {

    /**
     * The resume attribute is always written, as "true" or "false", so the server never sees it
     * missing.
     */
    public SmEnable(int version, boolean resume) {
        super("enable");
        setAttribute("xmlns", "urn:xmpp:sm:" + version);
        setAttribute("resume", resume ? "true" : "false");
    }
}
