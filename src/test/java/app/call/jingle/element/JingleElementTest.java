/*
 * Checks how JingleElement.parse fills its public fields from a jingle XmlElement and how the
 * parsed element serialises back. Each test builds a jingle element with sid and action through
 * the jingle() helper. It then adds children such as content, rtc-candidate, call-update-start, a
 * call-update request and rtc-onhold, parses the element and reads the fields. Malformed values
 * are checked for their fallbacks: a non-numeric candidate index, an unparsable version and an
 * upper-case on-hold flag. A last test checks that CallResult constants survive a round trip
 * through toString and fromString.
 */
package app.call.jingle.element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.call.jingle.CallResult;
import app.xml.XmlElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JingleElementTest {

    /**
     * Minimal jingle root shared by the tests; s1 is the id getSessionId must return, and the
     * serialising test expects sid and action to appear in this order.
     */
    private static XmlElement jingle() {
        XmlElement jingle = new XmlElement("jingle");
        jingle.setAttribute("sid", "s1");
        jingle.setAttribute("action", "session-initiate");
        return jingle;
    }

    @Test
    public void nonJingleInputSetsNothing() {
        JingleElement element = new JingleElement();
        XmlElement other = new XmlElement("query");
        // A root not named jingle comes back as the same object and sets no field.
        assertSame(other, element.parse(other));
        assertFalse(element.hasRtcData);
        assertNull(element.getSessionId());
    }

    @Test
    public void sdpAndCandidatesAreReadFromTheContent() {
        XmlElement jingle = jingle();
        XmlElement content = jingle.addChild("content");
        // The SDP and both candidates sit under content rather than directly under jingle, so
        // parse must look one level down to find them.
        content.addChild(new RtcSdp("offer", "v=0"));
        content.addChild(new RtcCandidate("audio", 1, "candidate:1"));
        content.addChild(new RtcCandidate("video", 2, "candidate:2"));

        JingleElement element = new JingleElement();
        element.parse(jingle);
        assertTrue(element.hasRtcData);
        assertEquals("s1", element.getSessionId());
        assertEquals("offer", element.sdpInfo.type);
        assertEquals("v=0", element.sdpInfo.description);
        assertEquals(2, element.candidates.size());
        // Candidates keep document order, so index 1 is the video one with sdpMLineIndex 2.
        assertEquals("video", element.candidates.get(1).sdpMid);
        assertEquals(2, element.candidates.get(1).sdpMLineIndex);
        assertEquals("candidate:2", element.candidates.get(1).sdp);
    }

    @Test
    public void callUpdateStartTakesPriorityOverTopLevelCandidates() {
        XmlElement jingle = jingle();
        jingle.setAttribute("version", "1.2");
        // This top-level candidate competes with the one under call-update-start; only the latter
        // must survive, so the list holds exactly one entry.
        jingle.addChild(new RtcCandidate("top", 0, "top"));
        XmlElement start = jingle.addChild("call-update-start");
        start.addChild(new RtcSdp("offer", "updated"));
        start.addChild(new RtcCandidate("upd", 0, "upd"));
        jingle.addChild(new CallUpdateRequest(true));
        jingle.addChild(new RtcOnHold(true));

        JingleElement element = new JingleElement();
        element.parse(jingle);
        assertTrue(element.callUpdateStarted);
        assertEquals("updated", element.sdpInfo.description);
        assertEquals(1, element.candidates.size());
        assertEquals("upd", element.candidates.get(0).sdpMid);
        assertTrue(element.callUpdateRequested);
        assertTrue(element.iceRestart);
        assertTrue(element.onHoldValue);
        // The version string 1.2 is read as the float 1.2; a delta of 0 demands the exact float
        // parse.
        assertEquals(1.2f, element.versionNumber, 0f);
    }

    @Test
    public void badIndexVersionAndRestartFallBack() {
        XmlElement jingle = jingle();
        // x is not a number, so versionNumber falls back to 1.0 as asserted below.
        jingle.setAttribute("version", "x");
        XmlElement candidate = jingle.addChild("rtc-candidate");
        // The content nan is not an integer, so sdpMLineIndex falls back to 0.
        candidate.addChild("index").setContent("nan");
        jingle.addChild(new CallUpdateRequest(false));
        // Upper-case TRUE: the element is noticed (hasOnHold), but onHoldValue stays false.
        jingle.addChild("rtc-onhold").setContent("TRUE");

        JingleElement element = new JingleElement();
        element.parse(jingle);
        assertEquals(0, element.candidates.get(0).sdpMLineIndex);
        assertEquals(1.0f, element.versionNumber, 0f);
        // A request built with false still marks the update as requested; only iceRestart follows
        // the constructor argument.
        assertTrue(element.callUpdateRequested);
        assertFalse(element.iceRestart);
        assertTrue(element.hasOnHold);
        assertFalse(element.onHoldValue);
    }

    @Test
    public void serialisesAsASetIqWithOneJingleChild() {
        JingleElement element = new JingleElement();
        element.parse(jingle());
        element.reasonElement = new ReasonElement();
        element.reasonElement.addChild("busy");
        element.setVersion("1.2");
        // The first toString result is dropped; the asserted second call must still show one
        // jingle child with one xmlns and one version, so repeated serialising must not stack
        // them.
        element.toString();
        // Expected shape: a set iq wrapping jingle, whose attributes run sid, action, the jingle
        // namespace, then the version set above, with the reason element as its only child.
        assertEquals("<iq type=\"set\"><jingle sid=\"s1\" action=\"session-initiate\" xmlns=\"urn:xmpp:jingle:1\""
                + " version=\"1.2\"><reason><busy/></reason></jingle></iq>", element.toString());
    }

    @Test
    public void callResultWireNames() {
        // Every constant must map back to itself through its own wire string.
        for (CallResult result : CallResult.values()) {
            assertSame(result, CallResult.fromString(result.toString()));
        }
        assertEquals("answered-on-another-device", CallResult.ANSWERED_ON_ANOTHER_DEVICE.toString());
        // A name that matches no wire string, here a capitalised word, gives null rather than an
        // exception.
        assertNull(CallResult.fromString("Busy"));
    }
}
