package app.xmpp.factory;

import com.tordevia.swiss.securium.xmpp.service.XmppConnectionService;

/**
 * The service's factory of iq requests; the service's requests are built where they are sent.
 */
public class IqFactory {
    /**
     * Set once by the constructor, and never replaced.
     */
    public final XmppConnectionService service;

    public IqFactory(XmppConnectionService service) {
        this.service = service;
    }
}
