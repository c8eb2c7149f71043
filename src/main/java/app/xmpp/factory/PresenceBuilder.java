package app.xmpp.factory;

import com.tordevia.swiss.securium.xmpp.service.XmppConnectionService;

import app.otr.PresenceStatus;
import app.xml.XmlElement;
import app.xmpp.stanza.PresenceStanza;

/**
 * Builds the account's own presence for the app's state: available while active, away in the
 * background, extended away while inactive, unavailable on logout. A push token, where given,
 * rides along for the server's push component.
 */
public class PresenceBuilder {
    public static final String NS_PUSH = "ch.securium.swiss";

    public final XmppConnectionService service;

    public PresenceBuilder(XmppConnectionService service) {
        this.service = service;
    }

    public PresenceStanza build(PresenceStatus status, String token) {
        PresenceStanza presence = new PresenceStanza();
        // Any status without a case adds nothing, and a bare presence means available.
        switch (status) {
            case AWAY:
                presence.addChild("show").content = "away";
                break;
            case INACTIVE:
                presence.addChild("show").content = "xa";
                break;
            case LOGOUT:
                presence.setAttribute("type", "unavailable");
                break;
            default:
                break;
        }
        // An empty token is treated the same as no token.
        if (token != null && !token.isEmpty()) {
            XmlElement push = presence.addChild("push", NS_PUSH);
            push.setAttribute("token", token);
            // Logout withdraws the push registration; every other status registers the token
            // again.
            push.setAttribute("action", status == PresenceStatus.LOGOUT ? "remove" : "register");
        }
        return presence;
    }

    /** A presence probe: the server answers with the contact's current presence. */
    public PresenceStanza probe(String to) {
        PresenceStanza presence = new PresenceStanza();
        presence.setAttribute("type", "probe");
        presence.setAttribute("to", to);
        return presence;
    }
}
