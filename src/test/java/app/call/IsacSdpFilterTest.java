/*
 * Checks that IsacSdpFilter moves the ISAC payload type to the front of the audio media line and
 * keeps the description's type. SDP without ISAC is left unchanged.
 */
package app.call;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.webrtc.SessionDescription;

public class IsacSdpFilterTest {
    private final IsacSdpFilter filter = new IsacSdpFilter();

    @Test
    public void movesIsacToTheFrontOfTheAudioLineOnce() {
        // The rtpmap lines map 103 to ISAC, so the audio line's list 111 103 9 becomes 103 111 9;
        // the rewritten text also ends with CRLF.
        String sdp = "v=0\r\nm=audio 9 RTP/SAVPF 111 103 9\r\na=rtpmap:111 opus/48000/2\r\na=rtpmap:103 ISAC/16000";

        SessionDescription result = filter.preferIsac(new SessionDescription(SessionDescription.Type.OFFER, sdp));

        assertEquals(SessionDescription.Type.OFFER, result.type);
        assertEquals("v=0\r\nm=audio 9 RTP/SAVPF 103 111 9\r\na=rtpmap:111 opus/48000/2\r\na=rtpmap:103 ISAC/16000\r\n",
            result.description);
    }

    @Test
    public void leavesSdpWithoutIsacAsItIs() {
        String sdp = "v=0\r\nm=audio 9 RTP/SAVPF 111 0\r\na=rtpmap:111 opus/48000/2";

        assertEquals(sdp, filter.preferIsac(new SessionDescription(SessionDescription.Type.ANSWER, sdp)).description);
    }
}
