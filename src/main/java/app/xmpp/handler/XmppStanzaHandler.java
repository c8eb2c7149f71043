package app.xmpp.handler;

import com.tordevia.swiss.securium.xmpp.service.XmppConnectionService;

/**
 * Base of the service's stanza handlers: they reach the service that owns the connections.
 */
public abstract class XmppStanzaHandler {
    /**
     * Set once; subclasses send their replies through it.
     */
    public final XmppConnectionService service;

    public XmppStanzaHandler(XmppConnectionService service) {
        this.service = service;
    }
}
