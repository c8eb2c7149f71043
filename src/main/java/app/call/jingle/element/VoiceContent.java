/*
 * Builds the voice content block for a call offer: an initiator-created "voice" content with an
 * audio RTP description and one fixed payload type, plus a raw-UDP transport. The name "voice" is
 * what makes JingleElement.parse set hasRtcData on the receiving side.
 */
package app.call.jingle.element;

import m.a0.l_2;

import app.call.SessionState;
import app.xml.XmlElement;

public class VoiceContent extends XmlElement {

    public VoiceContent(SessionState session) {
        super("content");

        setAttribute("creator", "initiator");
        setAttribute("name", "voice");

        XmlElement el =
            addChild("description", "urn:xmpp:jingle:apps:rtp:1");
        el.setAttribute("media", "audio");

        // payload type goes inside the description element
        el.content = null;
        // Exactly one payload type is offered, with fixed id, name and clock rate.
        XmlElement payloadType = new XmlElement("payload-type");
        el.children.add(payloadType);
        payloadType.setAttribute("id", "102");
        payloadType.setAttribute("name", "pcmu");
        payloadType.setAttribute("clockrate", "8000");

        addChild("transport", "urn:xmpp:jingle:transports:raw-udp:1");

        l_2.a(this, session);
    }
}
