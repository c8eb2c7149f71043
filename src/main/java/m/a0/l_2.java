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
        // Either part may be null; only the parts present become children, the SDP before the
        // candidates, which keep their list order.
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
        // Without a model the maker alone is returned, and that may be null as well.
        if (model == null) {
            return maker;
        }
        // The maker is added only when the model lacks it: "Google" with "Pixel 4" gives "Google
        // Pixel 4", with "Google Pixel" gives "Google Pixel".
        return maker == null || model.startsWith(maker) ? model : maker + " " + model;
    }

    /** dp to px on the context's display. */
    public static float a(android.content.Context context, float dp) {
        // No rounding: 10 dp at density 2.75 gives 27.5 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /** MD5 of the text's UTF-8 bytes, as 32 lower-case hex digits. */
    public static String j(String text) {
        try {
            byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(32);
            for (byte b : digest) {
                // The mask turns the signed byte into 0..255, so each byte is exactly two digits:
                // -1 gives "ff", 10 gives "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the device has fingerprint hardware (Reprint's module). */
    public static boolean k() {
        // A null module counts as no hardware.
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
        // A missing view is skipped, not an error.
        android.view.View view = root.findViewById(viewId);
        if (view != null) {
            androidx.core.view.ViewCompat.setBackgroundTintList(view,
                    androidx.core.content.ContextCompat.getColorStateList(root.getContext(), colorResId));
        }
    }

    /** A random text of the given length, of letters and digits (secure random). */
    public static String a(int length) {
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        // Each character takes one of 62 symbols uniformly, about 5.95 bits, so 16 characters give
        // about 95 bits.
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
        // The list hands the item's text over as a CharSequence; toString() turns it into the
        // String the callback takes. A null callback stays null.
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

    /**
     * Opens the login screen with the given action (ACTION_LOGIN_DEFAULT, ACTION_UNAUTHORIZED,
     * ACTION_MAX_ATTEMPTS). addAccount opens it to add one more account over the current screen;
     * otherwise the login screen replaces the app's screens.
     */
    public static void a(android.app.Activity activity, String action, boolean addAccount) {
        android.content.Intent intent = new android.content.Intent(activity, com.tordevia.swiss.securium.LoginActivity.class);
        intent.setAction(action);
        intent.putExtra("addAccount", addAccount);
        // Adding an account keeps the current screens, so back returns to them.
        if (!addAccount) {
            // The back stack is cleared, so back cannot return to screens of the session that
            // ended.
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        activity.startActivity(intent);
    }

    /**
     * An alert with an optional title, the message and one button (its text, or OK when null) whose
     * listener may be null. Nothing is shown over a finishing activity.
     */
    public static androidx.appcompat.app.AlertDialog b(android.app.Activity activity, String title, String message, String button,
            android.content.DialogInterface.OnClickListener listener) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(listener == null);
        if (title != null) {
            builder.setTitle(title);
        }
        if (button != null) {
            builder.setPositiveButton(button, listener);
        } else {
            // No button text given: the platform's OK label is used.
            builder.setPositiveButton(android.R.string.ok, listener);
        }
        return builder.show();
    }

    /** After the session expired: back to the login screen, this activity closed. */
    public static void b(com.tordevia.swiss.securium.BaseActivity activity) {
        a(activity, "com.tordevia.swiss.securium.ACTION_UNAUTHORIZED", false);
        // Finished after the login screen is started, so the user never lands back on this screen.
        activity.finish();
    }

    /** A drawable resource drawn into a bitmap of its intrinsic size (48 dp where it has none). */
    public static android.graphics.Bitmap b(android.content.Context context, int drawableRes) {
        android.graphics.drawable.Drawable drawable = androidx.core.content.ContextCompat.getDrawable(context, drawableRes);
        // Drawables without a size (colours, some shapes) report -1; they get 48 dp, which is 96
        // px at density 2.
        int fallback = (int) a(context, 48f);
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : fallback;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : fallback;
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The background with the foreground drawn centred over it, scaled to the given share of the
     * background's width (aspect kept): the notifications' large icon.
     */
    public static android.graphics.Bitmap a(android.graphics.Bitmap background, android.graphics.Bitmap foreground, float scale) {
        // The background is copied as a mutable bitmap, so the caller's bitmap is never drawn on.
        android.graphics.Bitmap result = background.copy(android.graphics.Bitmap.Config.ARGB_8888, true);
        if (foreground == null) {
            return result;
        }
        android.graphics.Canvas canvas = new android.graphics.Canvas(result);
        float width = result.getWidth() * scale;
        // Max(1, ...) keeps a zero-width foreground from dividing by zero.
        float height = width * foreground.getHeight() / Math.max(1, foreground.getWidth());
        float left = (result.getWidth() - width) / 2f;
        float top = (result.getHeight() - height) / 2f;
        // Example: a 192 px background at scale 0.5 gives a 96 px wide foreground; a 40×20
        // foreground is then 48 px high, placed at left 48 and centred vertically. Filtering
        // smooths the scaling.
        canvas.drawBitmap(foreground, null, new android.graphics.RectF(left, top, left + width, top + height),
                new android.graphics.Paint(android.graphics.Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /** Sets the text's style (Typeface.NORMAL, BOLD, ITALIC ...) on its current typeface. */
    public static void b(android.widget.TextView textView, int style) {
        // Built from the current typeface, so the font family is kept and only the style changes.
        textView.setTypeface(android.graphics.Typeface.create(textView.getTypeface(), style));
    }

    /** Brings up the call screen (CallActivity) over whatever is showing, from any context. */
    public static void m() {
        android.content.Context context = com.tordevia.swiss.securium.application.SecuriumApplication.instance;
        android.content.Intent intent = new android.content.Intent(context, com.tordevia.swiss.securium.CallActivity.class);
        // Starting an activity from the application context needs NEW_TASK; SINGLE_TOP reuses a
        // call screen already on top instead of stacking a second one.
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /** Whether both JIDs are set and equal; with bareOnly the resources are not compared. */
    public static boolean a(app.jingle.session.Jid first, app.jingle.session.Jid second, boolean bareOnly) {
        if (first == null || second == null) {
            return false;
        }
        // TextUtils.equals treats two null strings as equal, so two JIDs without a full form
        // match.
        return bareOnly ? android.text.TextUtils.equals(first.bareJid, second.bareJid)
                : android.text.TextUtils.equals(first.fullJid, second.fullJid);
    }

    /** An intent with the action, one string extra and one boolean extra (local call signals). */
    public static android.content.Intent a(String action, String key, String value, String flagKey, boolean flag) {
        android.content.Intent intent = new android.content.Intent(action);
        intent.putExtra(key, value);
        intent.putExtra(flagKey, flag);
        return intent;
    }

    /** Same as b(TextView, int): sets the text's style on its current typeface. */
    public static void a(android.widget.TextView textView, int style) {
        b(textView, style);
    }

    /**
     * Opens the conversation's chat: inside the main screen through it (side pane on tablets),
     * elsewhere in the chat activity.
     */
    public static void a(androidx.appcompat.app.AppCompatActivity activity, chat.message.model.ChatConversation conversation) {
        // MainActivity opens the chat itself and decides where it is shown.
        if (activity instanceof com.tordevia.swiss.securium.MainActivity) {
            ((com.tordevia.swiss.securium.MainActivity) activity).openChatFromMessage(conversation);
            return;
        }
        android.content.Intent intent = new android.content.Intent(activity, com.tordevia.swiss.securium.ChatActivity.class);
        intent.putExtra("account_id", conversation.accountId);
        intent.putExtra("conversation_id", conversation.cid);
        activity.startActivity(intent);
    }

    /**
     * A confirmation: title, message, the confirming button (its text) and Cancel; the listener
     * gets the button that was pressed. Nothing is shown over a finishing activity.
     */
    public static androidx.appcompat.app.AlertDialog c(androidx.appcompat.app.AppCompatActivity activity, String title, String message,
            String button, android.content.DialogInterface.OnClickListener listener) {
        // The same listener gets both buttons, so it must check which one was pressed.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        return new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .show();
    }

    /** Whether the device has a connected network (calls, logins and invites need one). */
    public static boolean l() {
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager)
                com.tordevia.swiss.securium.application.SecuriumApplication.instance
                        .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline.
        android.net.NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /** Whether the XMPP resource is one of the app's Android clients (they take calls). */
    public static boolean h(String resource) {
        // Locale.ROOT keeps the lower-casing independent of the user's language. In Turkish, "I"
        // would become a dotless "ı".
        return resource != null && resource.toLowerCase(java.util.Locale.ROOT).contains("android");
    }

    /** Whether the XMPP resource is one of the app's iOS clients (they take calls). */
    public static boolean i(String resource) {
        // A null resource is read as empty text and matches neither name.
        String lower = resource != null ? resource.toLowerCase(java.util.Locale.ROOT) : "";
        return lower.contains("ios") || lower.contains("iphone");
    }

    /** Copies the stream to the end; a null stream copies nothing. Neither stream is closed. */
    public static void a(java.io.InputStream in, java.io.OutputStream out) throws java.io.IOException {
        // Either stream null: nothing is copied and no error is raised.
        if (in == null || out == null) {
            return;
        }
        byte[] buffer = new byte[8192];
        int read;
        // read() returns -1 only at the end of the stream; a read of zero bytes just loops again.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /** A one-time code message (type 7) of the conversation carrying the code. */
    public static chat.message.model.ChatMessage a(chat.message.model.Conversation conversation, String code) {
        chat.message.model.ChatMessage message = new chat.message.model.ChatMessage(
                java.util.UUID.randomUUID().toString(), conversation, code, 0, 0);
        message.setMediaType(7);
        return message;
    }

    /** As a(Jid), for a JID given as text: "alice@host/res" gives "alice". */
    public static String d(String jid) {
        return a(app.jingle.session.Jid.fromString(jid));
    }

    /** The value itself; a null value throws NullPointerException (the callers' non-null checks). */
    public static <T> T b(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }

    /** dp to whole px on the context's display. */
    public static int a(int dp, android.content.Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Opens MainActivity with the action and the extras given as key, value pairs (for example
     * SHOW_CHAT with account_uuid and conversation_uuid).
     */
    public static void a(android.app.Activity activity, String action, String[] extras) {
        android.content.Intent intent = new android.content.Intent(activity, com.tordevia.swiss.securium.MainActivity.class);
        intent.setAction(action);
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP | android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Extras are taken in key, value pairs; an unpaired last key is ignored. The array must
        // not be null, but an empty one adds nothing. SINGLE_TOP with CLEAR_TOP closes the screens
        // above an existing MainActivity and hands it this intent instead of creating a new one.
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        activity.startActivity(intent);
    }

    /** Copies the text to the clipboard under the label. */
    public static void a(android.app.Activity activity, String label, String text) {
        support.utils.JavaUtils.copyToClipboard(activity, label, text);
    }

    /** Whether the device has a connected network, asked from the activity. */
    public static boolean b(androidx.appcompat.app.AppCompatActivity activity) {
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager)
                activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /** Tells the user that the action needs a network connection. */
    public static void c(androidx.appcompat.app.AppCompatActivity activity) {
        // No title and no listener, so the dialog shows OK and can be cancelled.
        b(activity, null, activity.getString(com.tordevia.swiss.securium.R.string.msg_not_inet_), null, null);
    }

    /** Hides the soft keyboard of the activity's focused view. */
    public static void a(com.tordevia.swiss.securium.BaseActivity activity) {
        if (activity == null) {
            return;
        }
        // Without a focused view there is no window token, so nothing is hidden.
        android.view.View focus = activity.getCurrentFocus();
        android.view.inputmethod.InputMethodManager manager = (android.view.inputmethod.InputMethodManager)
                activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        if (focus != null && manager != null) {
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** Closes the dialog the reference still holds, if any. */
    public static void a(java.lang.ref.WeakReference<? extends android.app.Dialog> dialogRef) {
        // A cleared reference or a null one is ignored.
        android.app.Dialog dialog = dialogRef != null ? dialogRef.get() : null;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    // ---- core-xmpp: bookmarks (XEP-0048 in PEP, XEP-0223), message extensions, send checks ----

    /** The conference elements of a storage:bookmarks pubsub items element (an event or a result). */
    public static java.util.List<app.xml.XmlElement> c(app.xml.XmlElement items) {
        java.util.List<app.xml.XmlElement> conferences = new java.util.ArrayList<>();
        if (items == null) {
            return conferences;
        }
        // Items without a storage:bookmarks child are skipped; every child of a storage element is
        // taken, not only conference elements.
        for (app.xml.XmlElement item : items.getChildren("item")) {
            app.xml.XmlElement storage = item.findChild("storage", "storage:bookmarks");
            if (storage != null) {
                conferences.addAll(storage.children);
            }
        }
        return conferences;
    }

    /** The bookmarks of a PEP get result: pubsub / items / item / storage children. */
    public static java.util.List<app.xml.XmlElement> e(app.xmpp.stanza.IqStanza result) {
        // A null result, or one without pubsub or items, gives an empty list.
        app.xml.XmlElement pubsub = result == null ? null : result.findChild("pubsub", "http://jabber.org/protocol/pubsub");
        return c(pubsub == null ? null : pubsub.findChild("items"));
    }

    /** Makes the iq a request of the account's storage:bookmarks PEP node. */
    public static void b(app.xmpp.stanza.IqStanza iq) {
        app.xml.XmlElement pubsub = iq.addChild("pubsub", "http://jabber.org/protocol/pubsub");
        // No item id is given, so every item of the node is requested.
        pubsub.addChild("items").setAttribute("node", "storage:bookmarks");
    }

    /** Adds the private-storage publish options (XEP-0223) to a pubsub publish element. */
    public static void a(app.xml.XmlElement pubsub) {
        // Data-form fields of a submitted form; FORM_TYPE is hidden and names the form.
        app.xml.XmlElement x = pubsub.addChild("publish-options").addChild("x", "jabber:x:data");
        x.setAttribute("type", "submit");
        // Items are kept after publishing, and with the whitelist model only the owner can read
        // them.
        String[][] fields = {
                {"FORM_TYPE", "http://jabber.org/protocol/pubsub#publish-options"},
                {"pubsub#persist_items", "true"},
                {"pubsub#access_model", "whitelist"}};
        for (String[] field : fields) {
            app.xml.XmlElement f = x.addChild("field");
            f.setAttribute("var", field[0]);
            if ("FORM_TYPE".equals(field[0])) {
                f.setAttribute("type", "hidden");
            }
            f.addChild("value").content = field[1];
        }
    }

    /** Reads the reply metadata of a message element into the message. */
    public static void b_4(app.xml.XmlElement element, chat.message.model.ChatMessage message) {
        utils.extensions.ActivityNavigator.readMetadata(element, message);
    }

    /** Reads the attached file of a message element into the message. */
    public static void b(app.xml.XmlElement element, chat.message.model.ChatMessage message) {
        utils.extensions.ActivityNavigator.readAttachments(element, message);
    }

    /** Reads the message references of a message element into the message. */
    public static void a(app.xml.XmlElement element, chat.message.model.ChatMessage message) {
        utils.extensions.ActivityNavigator.readReferences(element, message);
    }

    /** Whether the device has a connected network, so connecting is worth trying. */
    public static boolean a(android.content.Context context) {
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager)
                context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        android.net.NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The cloud file message (type "csfile") of the message. */
    public static app.xmpp.stanza.MessageStanza a(chat.message.model.Conversation conversation,
                                                  chat.message.model.ChatMessage message,
                                                  boolean indicateReceived, boolean resend) {
        return app.navigation.ActivityNavigator.createCloudFileMessage(conversation, message, indicateReceived, resend);
    }

    /**
     * The answer to "Show expert settings?" (ten taps on the Product ID row): the positive button
     * opens the expert settings screen (app.base.SettingsFragment) over the activity's content.
     */
    public static void b(androidx.appcompat.app.AppCompatActivity activity, android.content.DialogInterface dialog, int which) {
        // Any other button, or a closing activity, leaves the screen as it is.
        if (which != android.content.DialogInterface.BUTTON_POSITIVE || activity.isFinishing()) {
            return;
        }
        androidx.fragment.app.FragmentManager manager = activity.getSupportFragmentManager();
        app.base.SettingsFragment expert = new app.base.SettingsFragment();
        manager.beginTransaction()
                .add(android.R.id.content, expert, "expert_settings")
                .addToBackStack("expert_settings")
                .commit();
        // Runs the add at once, so the fragment's view exists below.
        manager.executePendingTransactions();
        if (expert.getView() != null) {
            android.util.TypedValue background = new android.util.TypedValue();
            // The fragment lies over the current content, so it gets the theme's opaque
            // background; otherwise the screen beneath would show through.
            if (activity.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true)) {
                expert.getView().setBackgroundColor(background.data);
            }
            // Clickable so taps are not passed to the views underneath.
            expert.getView().setClickable(true);
        }
    }

    /** The user name part of an address: "alice@example.org" gives "alice"; text without '@' stays whole. */
    public static String g(String address) {
        // Splits at the first '@': "@host" gives "" and "a@b@c" gives "a".
        int at = address.indexOf('@');
        return at < 0 ? address : address.substring(0, at);
    }

    /**
     * AccountDao's upsert, run inside the DAO's transaction: the account is inserted, or, when a
     * row with its id is stored already, that row is written anew.
     */
    public static void a(com.tordevia.swiss.securium.model.dao.AccountDao dao, com.tordevia.swiss.securium.model.room.Account account) {
        // The lookup and the write must stay in one transaction, so no other write can slip in
        // between.
        if (dao.getAccountById(account.getAccountId()) == null) {
            dao.insert(account);
        } else {
            dao.update(account);
        }
    }

    /**
     * AccountDao's replace, run inside the DAO's transaction: the given account becomes the only
     * active one (option bit 1 clear, the rows "options%4<2" that getActiveAccount reads); every
     * other account is marked inactive. With null no account stays active.
     */
    public static void c(com.tordevia.swiss.securium.model.dao.AccountDao dao, com.tordevia.swiss.securium.model.room.Account account) {
        for (com.tordevia.swiss.securium.model.room.Account other : dao.getAccounts()) {
            // The chosen account is left out here; its bit is cleared below.
            if (account != null && other.getAccountId().equals(account.getAccountId())) {
                continue;
            }
            // Only accounts whose bit changes are written: options 5 (5 % 4 = 1, active) become 7,
            // while options 6 are already inactive.
            if (!other.isOptionSet(1)) {
                other.setOption(1, true);
                dao.update(other);
            }
        }
        if (account != null) {
            // Cleared after the others are written, then inserted or updated.
            account.setOption(1, false);
            a(dao, account);
        }
    }

    /**
     * The answer to "send the FCM token?" (ten taps on the certificate page's toolbar): Yes hands
     * this device's push token to a mail or messaging app of the user's choice, for support.
     */
    public static void a(androidx.appcompat.app.AppCompatActivity activity, android.content.DialogInterface dialog, int which) {
        if (which != android.content.DialogInterface.BUTTON_POSITIVE || activity.isFinishing()) {
            return;
        }
        // A null token is still sent, as "<no token>", so the user can see that none exists.
        String token = com.google.firebase.iid.FirebaseInstanceId.l().a();
        android.content.Intent send = new android.content.Intent(android.content.Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(android.content.Intent.EXTRA_SUBJECT, "FCM token");
        send.putExtra(android.content.Intent.EXTRA_TEXT, token != null ? token : "<no token>");
        // A null chooser title uses the platform's default.
        activity.startActivity(android.content.Intent.createChooser(send, null));
    }

    /** dp to pixels, unrounded. */
    public static float a(float dp, android.content.Context context) {
        // Same as the density product; 10 dp at density 2.75 gives 27.5.
        return android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /** sp (scaled text size) to whole pixels. */
    public static int b(int sp, android.content.Context context) {
        // The cast truncates: 14 sp at scale 2.75 is 38.5, which gives 38. The dp version above it
        // rounds instead (3 dp at 1.5 gives 5).
        return (int) android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Whether the address is a group chat room of the account: its domain is a service below the
     * account's server (as "conference.example.org" is below "example.org"), not the server itself.
     */
    public static boolean a(com.tordevia.swiss.securium.model.room.Account account, String jid) {
        String domain = app.jingle.session.Jid.from(jid).getDomain();
        String server = account.getJid().getDomain();
        // The leading dot rejects the server itself and look-alikes: "badexample.org" is not below
        // "example.org". The match is case-sensitive.
        return domain != null && server != null && domain.endsWith("." + server);
    }

    /** The picture address of a one-time code: securium://otp?code=..., drawn as a QR code by OtpQrRequestHandler. */
    public static android.net.Uri f(String code) {
        // A null code becomes an empty parameter; appendQueryParameter encodes the code.
        return new android.net.Uri.Builder().scheme("securium").authority("otp")
                .appendQueryParameter("code", code != null ? code : "").build();
    }

    /**
     * Asks to confirm with the question as the dialog's message and the two given button labels;
     * the listener gets BUTTON_POSITIVE or BUTTON_NEGATIVE (the share screen's confirmation).
     */
    public static androidx.appcompat.app.AlertDialog c(com.tordevia.swiss.securium.BaseActivity activity, String message,
            String positive, String negative, android.content.DialogInterface.OnClickListener listener) {
        // The same listener gets both buttons and must check which one was pressed.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        return new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(positive, listener)
                .setNegativeButton(negative, listener)
                .show();
    }
}
