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

    /** The shared date format of the Room date converter (DateFormats), created on first use. */
    public static java.text.SimpleDateFormat d_4;

    /** This device's name as sent with token requests: maker and model. */
    public static String e() {
        String model = android.os.Build.MODEL;
        String maker = android.os.Build.MANUFACTURER;
        if (model == null) {
            return maker;
        }
        return maker == null || model.startsWith(maker) ? model : maker + " " + model;
    }

    /** The name shown for a JID that has no display name of its own: its local part, or the domain for a bare domain JID. */
    public static String a(app.jingle.session.Jid jid) {
        return android.text.TextUtils.isEmpty(jid.node) ? jid.domain : jid.node;
    }
}
