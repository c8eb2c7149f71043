package app.call.jingle.element;

import app.xml.XmlElement;

public class RtcCandidate extends XmlElement {

    /**
     * Builds mid, index and sdp children in that order, matching the names JingleElement.parse
     * looks up. Index is written as its decimal string, e.g. 3 becomes "3".
     */
    public RtcCandidate(String mid, int index, String sdp) {
        super("rtc-candidate");

        value = null;
        XmlElement midElement = new XmlElement("mid");
        children.add(midElement);
        midElement.value = mid;
        midElement.children.clear();

        value = null;
        XmlElement indexElement = new XmlElement("index");
        children.add(indexElement);
        indexElement.setValue(String.valueOf(index));

        value = null;
        XmlElement sdpElement = new XmlElement("sdp");
        children.add(sdpElement);
        sdpElement.value = sdp;
        sdpElement.children.clear();
    }
}
