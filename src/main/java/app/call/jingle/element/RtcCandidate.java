/*
 * Builds an rtc-candidate element with mid, index and sdp children in that order, the same child
 * names JingleElement.parse reads back into RtcCandidateData.
 */
package app.call.jingle.element;

import app.xml.XmlElement;

public class RtcCandidate extends XmlElement {

    public RtcCandidate(String mid, int index, String sdp) {
        super("rtc-candidate");

        content = null;
        XmlElement midElement = new XmlElement("mid");
        children.add(midElement);
        midElement.content = mid;
        midElement.children.clear();

        content = null;
        XmlElement indexElement = new XmlElement("index");
        children.add(indexElement);
        // The index is written as decimal text, e.g. 0 becomes "0", which parse reads back with
        // Integer.parseInt.
        indexElement.setValue(String.valueOf(index));

        content = null;
        XmlElement sdpElement = new XmlElement("sdp");
        children.add(sdpElement);
        sdpElement.content = sdp;
        sdpElement.children.clear();
    }
}
