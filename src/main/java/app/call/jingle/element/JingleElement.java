/*
 * Represents a Jingle IQ both ways. parse reads an incoming jingle element into public fields:
 * content, reason, SDP offer or answer, ICE candidates, hold state, version and call-update flags.
 * toString rebuilds an outgoing "set" IQ from contentElement, reasonElement, customElement and
 * versionText only. The parsed SDP, candidates and flags are never written back out by toString.
 */
package app.call.jingle.element;

import app.xml.XmlElement;

import app.xmpp.stanza.IqStanza;

import java.util.ArrayList;
import java.util.List;

public class JingleElement extends IqStanza {
    private static final String XMLNS = "urn:xmpp:jingle:1";
    /**
     * Set by parse when any of these is present: content named "voice", an rtc-sdp block, at least
     * one candidate, or an rtc-onhold element.
     */
    public boolean hasRtcData;
    /**
     * Null unless parse found an rtc-sdp block.
     */
    public SdpData sdpInfo;
    public ContentElement contentElement = null;
    public ReasonElement reasonElement = null;
    public XmlElement customElement = null;
    /**
     * Only meaningful when hasOnHold is true; otherwise false.
     */
    public boolean hasOnHold;
    public boolean onHoldValue;
    /**
     * The three call-update flags record only whether the matching child element exists.
     */
    public boolean callUpdateRequested;
    public boolean callUpdateStarted;
    public boolean callUpdateAccepted;
    public boolean iceRestart;
    /**
     * Holds the parsed jingle attributes and, during toString, the outgoing children; public and
     * non-final, so reassigning it leaves the jingle field pointing at the old element.
     */
    public XmlElement jingleElement = new XmlElement("jingle");
    /** The same jingle child, under the name JingleManager and JingleSession read it by. */
    public final XmlElement jingle = jingleElement;

    /**
     * Filled by parse in document order; never cleared, so parsing twice appends duplicates.
     */
    public final List<RtcCandidateData> candidates = new ArrayList<>();

    /**
     * Parsed from the "version" attribute; stays 1.0 when it is absent or not a number.
     */
    public float versionNumber = 1.0F;
    /**
     * Written only by setVersion; toString puts it on the outgoing element when non-null.
     */
    public String versionText = null;

    /**
     * Reads a jingle element into the fields and always returns the element it was given; any
     * other element name is returned untouched with no fields changed.
     */
    @Override
    public XmlElement parse(XmlElement element) {
        if (!("jingle".equals(element.getName()))) {
            return element;
        }

        XmlElement contentEl = element.getChild("content");
        if (contentEl != null) {
            contentElement = new ContentElement();
            // The lists and attribute map are shared with the source element, not copied, so later
            // changes to either show in both.
            contentElement.children = contentEl.children;
            contentElement.attributes = contentEl.attributes;

            if ("voice".equals(contentElement.getAttribute("name"))) {
                hasRtcData = true;
            }
        }

        XmlElement reasonEl = element.getChild("reason");
        if (reasonEl != null) {
            reasonElement = new ReasonElement();
            reasonElement.children = reasonEl.children;
            reasonElement.attributes = reasonEl.attributes;
        }

        jingleElement.attributes = element.attributes;

        // The else-if chain means a top-level rtc-sdp is replaced when an update element exists:
        // with a top-level rtc-sdp and a call-update-start child, the SDP comes from inside
        // call-update-start, or is null if that child has none. The content element is searched
        // only when there is no top-level rtc-sdp.
        XmlElement rtcSdpEl = element.getChild("rtc-sdp");
        if (rtcSdpEl == null && contentEl != null) {
            // maybe inside content element?
            rtcSdpEl = contentEl.getChild("rtc-sdp");
        } else if (element.getChild("call-update-start") != null) {
            // maybe inside call-update-start?
            rtcSdpEl = element.getChild("call-update-start").getChild("rtc-sdp");
        } else if (element.getChild("call-update-accept") != null) {
            // maybe inside call-update-accept?
            rtcSdpEl = element.getChild("call-update-accept").getChild("rtc-sdp");
        }
        // A type or sdp child that is missing becomes a null field of SdpData; the object is still
        // created.
        if (rtcSdpEl != null) {
            hasRtcData = true;

            XmlElement typeEl = rtcSdpEl.getChild("type");
            String sdpType = typeEl != null ? typeEl.content : null;
            XmlElement sdpElm = rtcSdpEl.getChild("sdp");
            String sdp = sdpElm != null ? sdpElm.content : null;

            sdpInfo = new SdpData(sdpType, sdp);
        }

        // Update elements take priority here too: with call-update-start present, its candidates
        // are used even if top-level ones exist. The content element is tried only when no update
        // element exists and no top-level candidate was found.
        List<XmlElement> candidateElements = element.getChildren("rtc-candidate");
        if (element.getChild("call-update-start") != null) {
            // maybe inside call-update-start?
            candidateElements = element.getChild("call-update-start").getChildren("rtc-candidate");
        } else if (element.getChild("call-update-accept") != null) {
            // maybe inside call-update-accept?
            candidateElements = element.getChild("call-update-accept").getChildren("rtc-candidate");
        } else if (candidateElements.size() == 0 && contentEl != null) {
            // maybe inside content element?
            candidateElements = contentEl.getChildren("rtc-candidate");
        }
        if (candidateElements.size() > 0) {
            hasRtcData = true;

            for (XmlElement e : candidateElements) {
                XmlElement midEl = e.getChild("mid");
                String mid = midEl != null ? midEl.content : null;
                XmlElement idEl = e.getChild("index");
                // A missing or non-numeric index becomes 0, e.g. "abc" gives 0, so the candidate
                // still gets added.
                int id = 0;
                if (idEl != null) {
                    try {
                        id = Integer.parseInt(idEl.content);
                    } catch (NumberFormatException ex) {
                        // keep zero
                    }
                }
                XmlElement sdpEl = e.getChild("sdp");
                String sdp = sdpEl != null ? sdpEl.content : null;

                candidates.add(new RtcCandidateData(mid, id, sdp));
            }
        }

        XmlElement onHoldEl = element.getChild("rtc-onhold");
        if (onHoldEl != null) {
            hasRtcData = true;
            hasOnHold = true;
            // Only the exact text "true" means on hold; "TRUE" or an empty value give false.
            onHoldValue = "true".equals(onHoldEl.content);
        }

        String version = element.getAttribute("version");
        if (version != null) {
            try {
                versionNumber = Float.parseFloat(version);
            } catch (NumberFormatException ignore) {
            }
        }

        if (element.getChild("call-update-request") != null) {
            callUpdateRequested = true;
            XmlElement cr = element.getChild("call-update-request");
            try {
                // A missing attribute makes parseInt throw, leaving iceRestart false; "1" gives
                // true and "0" gives false.
                iceRestart = Integer.parseInt(cr.getAttribute("ice-restart")) > 0;
            } catch (Exception ignore){}
        }

        if (element.getChild("call-update-start") != null) {
            callUpdateStarted = true;
        }

        if (element.getChild("call-update-accept") != null) {
            callUpdateAccepted = true;
        }
        return element;
    }

    /**
     * Read from the jingle attributes, so it is null until parse or a caller sets "sid".
     */
    public String getSessionId() {
        return jingleElement.getAttribute("sid");
    }

    /**
     * Clears and rebuilds both child lists on each call, so repeated calls give the same output
     * rather than stacking copies. The output order is content, reason, then customElement.
     */
    @Override
    public String toString() {
        children.clear();

        jingleElement.children.clear();
        jingleElement.setAttribute("xmlns", XMLNS);
        if (contentElement != null) {
            jingleElement.addChild(contentElement);
        }
        if (reasonElement != null) {
            jingleElement.addChild(reasonElement);
        }
        if (versionText != null) {
            // Attributes copied in by parse are kept, so a parsed "version" appears in the output
            // even when versionText is null.
            jingleElement.setAttribute("version", versionText);
        }
        if (customElement != null) {
            jingleElement.addChild(customElement);
        }
        children.add(jingleElement);
        // The IQ type is forced to "set" every time.
        setAttribute("type", "set");
        return super.toString();
    }

    public void setVersion(String version) {
        versionText = version;
    }

    /**
     * One ICE candidate as parsed: media id, media-line index (0 when missing or bad) and
     * candidate text.
     */
    public static class RtcCandidateData {
        public String sdpMid;
        public int sdpMLineIndex;
        public String sdp;

        public RtcCandidateData(String m, int i, String s) {
            sdpMid = m;
            sdpMLineIndex = i;
            sdp = s;
        }
    }

    /**
     * SDP description type and body text, either of which may be null.
     */
    public static class SdpData {
        public String type;
        public String description;

        public SdpData(String t, String s) {
            type = t;
            description = s;
        }
    }
}
