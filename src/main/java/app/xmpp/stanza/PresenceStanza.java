/*
 * A stanza whose element name is presence, adding nothing to Stanza.
 */
package app.xmpp.stanza;

public class PresenceStanza extends Stanza {

    public PresenceStanza() {
        super("presence");
    }
}
