/*
 * Builds an rtc-sdp element with text-only type and sdp children, which JingleElement.parse reads
 * back into SdpData; null values are stored as given.
 */
package app.call.jingle.element;

import app.xml.XmlElement;

public class RtcSdp extends XmlElement {

    public RtcSdp(String type, String sdp) {
        super("rtc-sdp");
        content = null;
        XmlElement t = new XmlElement("type");
        children.add(t);
        t.content = type;
        t.children.clear();

        content = null;
        XmlElement s = new XmlElement("sdp");
        children.add(s);
        s.content = sdp;
        s.children.clear();
    }
}
