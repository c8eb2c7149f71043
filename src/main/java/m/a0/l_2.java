package m.a0;

/**
 * The app's static helpers, under the name that their callers use.
 */
public final class l_2 {
    private l_2() {
    }

    /**
     * Adds the session's SDP and its ICE candidates to a Jingle content or call-update element.
     */
    public static void a(app.xml.XmlElement element, app.call.SessionState state) {
        if (state.description != null) {
            element.addChild(new app.call.jingle.element.RtcSdp(state.description.type.canonicalForm(), state.description.description));
        }
        if (state.candidates != null) {
            for (org.webrtc.IceCandidate candidate : state.candidates) {
                element.addChild(new app.call.jingle.element.RtcCandidate(candidate.sdpMid, candidate.sdpMLineIndex, candidate.sdp));
            }
        }
    }
}
