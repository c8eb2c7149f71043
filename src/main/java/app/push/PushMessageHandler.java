/*
 * Turns an incoming push message into app actions. When the encrypted database is unlocked, it
 * finds the receiving account and the conversation with the sender from the message data. Call
 * pushes then go to the connection service as start or resume intents, or become a missed-call
 * notification; other pushes become a message notification when the account is not the current one
 * or the app is not active. When the database is locked, nothing can be looked up, so one generic
 * notification with the fixed id 1 is posted instead. In both cases the raw data and the receive
 * time are stored in settings afterwards.
 */
package app.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import app.alerts.NotificationHelper;
import d.a.a.a.s0.LocaleHelper;
import app.presence.AccountManager2;
import app.presence.CallManager;
import app.security.DatabaseSecurityManager;
import app.session.SessionStatus;
import app.settings2.SettingsHolder;
import app.jingle.session.Jid;

import chat.message.model.Conversation;

import com.tordevia.swiss.securium.MainActivity;
import com.tordevia.swiss.securium.R;
import com.tordevia.swiss.securium.application.SecuriumApplication;
import com.tordevia.swiss.securium.database.AppDatabase;
import com.tordevia.swiss.securium.model.room.Account;
import com.tordevia.swiss.securium.xmpp.service.XmppConnectionService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Locale;
import java.util.Map;

import m.a0.l_2;
import androidx.core.app.NotificationCompat;

import org.json.JSONObject;

public class PushMessageHandler {

    public void onMessageReceived(Context context, RemoteMessage message) {
        Map<String, String> messageData = message.getData();
        // Returns early for an empty data map, so nothing is shown and no settings record is
        // written for such a push.
        if (messageData.isEmpty()) {
            return;
        }

        // Account and conversation lookups need the open database, so this branch runs only after
        // DatabaseSecurityManager has emitted an unlock.
        if (DatabaseSecurityManager.getInstance().isUnlocked()) {
            String notificationType = messageData.get("type");
            String senderStr = messageData.get("jid");
            String destinationAccountJid = messageData.get("jid_receiver");
            Account account = null;
            // The receiver JID is split into username and server to find the local account;
            // without "jid_receiver" the account stays null and all handling below is skipped.
            if (destinationAccountJid != null) {
                Jid destJid = Jid.from(destinationAccountJid);
                account = AppDatabase.Companion.accountDao()
                    .getAccountByUsernameAndServer(destJid.username, destJid.getServer());
            }

            Conversation conversation = null;
            if (account != null && senderStr != null) {
                Jid senderJid = Jid.from(senderStr);
                conversation = AppDatabase.Companion
                        .conversationDao()
                        .findConversation(senderJid.username, account, senderJid.bareJid, l_2.a(account, senderStr));
            }

            // Both a known account and an existing conversation are required; otherwise the push
            // is dropped and only the settings record at the end is written.
            if (account != null && conversation != null) {
                if (!isActiveAccount(account)) {
                    // Update new messages counter for not active account.
                    account.notificationNumber++;
                    // Persists the raised count before the type is looked at, so call pushes raise
                    // it as well as chat pushes.
                    AppDatabase.Companion.accountDao().update(account);
                }

                // "call" and "voice" pushes carry a JSON string under "data"; for example
                // {"action":"resume","sessionId":"s1"} leads to a resume intent for session s1,
                // and anything else leads to the incoming-call or missed-call path.
                if ("call".equals(notificationType) || "voice".equals(notificationType)) {
                    String callAction = null;
                    String callSessionId = null;
                    String callData = messageData.get("data");
                    if (callData != null) {
                        // Malformed JSON or a missing key is only printed; whatever was not read
                        // stays null, so a "resume" action without a sessionId falls through to
                        // the branches below.
                        try {
                            JSONObject json = new JSONObject(callData);
                            callAction = json.getString("action");
                            callSessionId = json.getString("sessionId");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // A resume needs both the "resume" action and a non-empty session id.
                    if ("resume".equals(callAction) && !TextUtils.isEmpty(callSessionId)) {
                        Intent resumeIntent = new Intent(context, XmppConnectionService.class);
                        resumeIntent.setAction("com.tordevia.swiss.securium.INCOMING_CALL_RESUME_PUSH");
                        resumeIntent.putExtra("from", senderStr);
                        resumeIntent.putExtra("account", account.accountId);
                        resumeIntent.putExtra("conversation", conversation.conversationId);
                        resumeIntent.putExtra("sessionId", callSessionId);

                        try {
                            // startService can throw on recent Android versions when the app is in
                            // the background; the exception is printed and passed to d.f.a.a.a
                            // instead of escaping the handler.
                            context.startService(resumeIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            d.f.a.a.a(e);
                        }
                    } else if (isActiveAccount(account)) {
                        // Incoming call for the active account is handed over to the connection service.
                        SettingsHolder.getInstance(context).setDisconnectedAfterOffline(false);
                        Intent incomingVoipIntent = new Intent(context, XmppConnectionService.class);
                        incomingVoipIntent.setAction("com.tordevia.swiss.securium.INCOMING_CALL_PUSH");
                        incomingVoipIntent.putExtra("from", senderStr);
                        incomingVoipIntent.putExtra("account", account.accountId);
                        incomingVoipIntent.putExtra("conversation", conversation.conversationId);
                        // From API 26 a service started from the background must be started with
                        // startForegroundService, which requires the service to call
                        // startForeground soon after.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            context.startForegroundService(incomingVoipIntent);
                        } else {
                            context.startService(incomingVoipIntent);
                        }
                    } else {
                        // A call for a non-current account is not handed to the service; it is
                        // shown as a missed call whose title carries that account's productID.
                        String id = account.accountId;
                        String convId = conversation.conversationId;
                        String str = getSenderTitle(account);
                        NotificationHelper.showMissedCallNotification(context, id, convId, str, false);
                    }
                } else if (notificationType != null && notificationType.startsWith("call-resume-")) {
                    String callSessionId = notificationType.substring("call-resume-".length());
                    Intent resumeIntent = new Intent(context, XmppConnectionService.class);
                    resumeIntent.setAction("com.tordevia.swiss.securium.INCOMING_CALL_RESUME_PUSH");
                    resumeIntent.putExtra("from", senderStr);
                    resumeIntent.putExtra("account", account.accountId);
                    resumeIntent.putExtra("conversation", conversation.conversationId);
                    resumeIntent.putExtra("sessionId", callSessionId);

                    try {
                        context.startService(resumeIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        d.f.a.a.a(e);
                    }
                } else {
                    // Any other type is handled as a chat message; the notification is skipped
                    // only when the account is current and the app state is ACTIVE.
                    boolean isForeground = SecuriumApplication.instance.appState.getState() == SessionStatus.ACTIVE;
                    boolean accountActive = isActiveAccount(account);
                    if (!accountActive || !isForeground) {
                        // We need to show notification because:
                        // 1. It is not active account.
                        // 2. Application is in background.
                        String id = account.accountId;
                        String convId = conversation.conversationId;
                        String str = getSenderTitle(account);
                        // Uses R.string.UI_for_call when no conversation exists for this account
                        // id and sender JID and l_2.a(account, senderStr) returns true; otherwise
                        // push_missed_chat.
                        String msg = (AppDatabase.Companion
                                        .conversationDao()
                                        .findByAccountAndJid(account.accountId, senderStr) == null
                                && l_2.a(account, senderStr))
                                ? LocaleHelper.resources.getString(R.string.UI_for_call)
                                : LocaleHelper.resources.getString(R.string.push_missed_chat);

                        NotificationHelper.showMessageNotification(context, id, convId, str, msg);
                    }
                }
            }
        } else {
            // Database is locked. Show generic notification.
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                    Context.NOTIFICATION_SERVICE);
            // The current time cut to int gives each push its own PendingIntent request code.
            int id = (int) System.currentTimeMillis();
            // Tapping opens MainActivity with SHOW_HISTORY; CLEAR_TOP with SINGLE_TOP reuses an
            // instance already on top instead of stacking a new one.
            Intent intent = new Intent(context, MainActivity.class);
            intent.setAction("com.tordevia.swiss.securium.SHOW_HISTORY");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // Only generic strings are used, because the sender and account cannot be read while
            // the database is locked.
            String title = LocaleHelper.resources.getString(R.string.message_from_securium);
            String text = LocaleHelper.resources.getString(R.string.push_new_message);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setPriority(1);
            builder.setContentText(text);
            NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle();
            notificationStyle.bigText(text);
            builder.setStyle(notificationStyle);
            builder.setSmallIcon(R.drawable.ic_stat_notification);
            builder.setTicker(text);
            builder.setColor(context.getResources().getColor(R.color.on_primary_container));

            builder.setAutoCancel(true);
            builder.setLights(context.getResources().getColor(R.color.accent), 2000, 300);
            builder.setCategory("msg");
            builder.setOnlyAlertOnce(true);
            builder.setContentTitle(title);
            builder.setContentIntent(pendingIntent);

            // A sound is added only when no call is running or the call is on hold; the vibration
            // below follows the same rule.
            if (!CallManager.INSTANCE.hasCall() || CallManager.INSTANCE.isOnHold()) {
                Uri ringtone = SettingsHolder.getGlobalInstance().getRingtoneUri(context, true);
                if (ringtone != null) {
                    builder.setSound(ringtone);
                }
            }
            NotificationHelper.createNotificationChannels(context, notificationManager, builder,
                    "ch.tordevia.securium.swiss.message_channel-");

            Notification notification = builder.build();
            if (!CallManager.INSTANCE.hasCall() || CallManager.INSTANCE.isOnHold()) {
                if (SettingsHolder.getInstance(context).isPopupNotificationEnabled(context)) {
                    notification.defaults |= Notification.DEFAULT_VIBRATE;
                }
            }

            NotificationHelper.acquireNotificationWakeLock(context);
            // The fixed id 1 makes repeated locked-state pushes replace one notification, and
            // DatabaseSecurityManager.onUnlocked cancels this same id once the database opens.
            notificationManager.notify(1, notification);
        }

        String receivedLog = "FCM - Received: " + messageData.toString();
        // Runs on both the locked and unlocked paths, including pushes dropped above.
        SettingsHolder
                .getInstance(context)
                .setGcmLastReceivedMessage(System.currentTimeMillis(), messageData.toString());
    }

    /**
     * True only when the current account has a non-empty id and it equals the given account's id;
     * a null account gives false.
     */
    public final boolean isActiveAccount(Account account) {
        Account activeAccount = AccountManager2.getInstance().getCurrentAccount();
        return !TextUtils.isEmpty(activeAccount.accountId)
                && account != null
                && activeAccount.accountId.equals(account.accountId);
    }

    /**
     * The current account gets the plain new_message title; any other gets new_message followed by
     * its productID in parentheses, formatted with Locale.ENGLISH so the result does not depend on
     * the device locale.
     */
    public final String getSenderTitle(Account account) {
        if (account != null && isActiveAccount(account)) {
            return LocaleHelper.resources.getString(R.string.new_message);
        }

        return String.format(Locale.ENGLISH, "%s (%s)",
                LocaleHelper.resources.getString(R.string.new_message),
                account.productID);
    }
}
