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

    /** dp to px on the context's display. */
    public static float a(android.content.Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /** MD5 of the text's UTF-8 bytes, as 32 lower-case hex digits. */
    public static String j(String text) {
        try {
            byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(32);
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the device has fingerprint hardware (Reprint's module). */
    public static boolean k() {
        d.h.a.a.a.f module = d.h.a.a.a.e.INSTANCE.b;
        return module != null && module.isHardwarePresent();
    }

    /** Whether at least one fingerprint is enrolled (Reprint's module). */
    public static boolean i() {
        d.h.a.a.a.f module = d.h.a.a.a.e.INSTANCE.b;
        return module != null && module.hasFingerprintRegistered();
    }

    /** Tints the view with the given id below root with the color resource. */
    public static void a(android.view.View root, int viewId, int colorResId) {
        android.view.View view = root.findViewById(viewId);
        if (view != null) {
            androidx.core.view.ViewCompat.setBackgroundTintList(view,
                    androidx.core.content.ContextCompat.getColorStateList(root.getContext(), colorResId));
        }
    }

    /** A random text of the given length, of letters and digits (secure random). */
    public static String a(int length) {
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        java.security.SecureRandom random = new java.security.SecureRandom();
        StringBuilder text = new StringBuilder(length);
        for (int n = 0; n < length; n++) {
            text.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return text.toString();
    }

    /**
     * Single-choice list on a material dialog (material-dialogs 3.x listItemsSingleChoice, default
     * colours); the chosen item's text reaches the callback as a String.
     */
    public static com.afollestad.materialdialogs.MaterialDialog a(com.afollestad.materialdialogs.MaterialDialog dialog,
            Integer res, java.util.List<? extends CharSequence> items, int[] disabledIndices, int initialSelection,
            boolean waitForPositiveButton,
            kotlin.jvm.functions.Function3<? super com.afollestad.materialdialogs.MaterialDialog, ? super Integer, ? super String, kotlin.Unit> selection) {
        return com.afollestad.materialdialogs.list.DialogSingleChoiceExtKt.listItemsSingleChoice(dialog, res, items,
                disabledIndices, initialSelection, waitForPositiveButton, -1, -1,
                selection == null ? null : (d, index, text) -> selection.invoke(d, index, text.toString()));
    }

    /** A material dialog's list shown through the given adapter (customListAdapter, default layout manager). */
    public static com.afollestad.materialdialogs.MaterialDialog a(com.afollestad.materialdialogs.MaterialDialog dialog,
            androidx.recyclerview.widget.RecyclerView.Adapter<?> adapter) {
        return com.afollestad.materialdialogs.list.DialogListExtKt.customListAdapter(dialog, adapter, null);
    }

    /** The app's Picasso, built when the application starts. */
    public static com.squareup.picasso.Picasso e_3;

    public static com.squareup.picasso.Picasso c() {
        return e_3;
    }

    /** The name shown for a JID that has no display name of its own: its local part, or the domain for a bare domain JID. */
    public static String a(app.jingle.session.Jid jid) {
        return android.text.TextUtils.isEmpty(jid.node) ? jid.domain : jid.node;
    }
}
