/*
 * Posts and clears the app's notifications: new-message alerts, an ongoing call notification that
 * is only built and returned, and a missed-call alert. Each builder passes through
 * createNotificationChannels, which on Android 8 and later makes sure the message, VoIP and other
 * channels exist and sets the builder's channel id. Message notifications get ids derived from the
 * clock, and those ids are kept in a preference string set; hideNewMessageNotifications cancels
 * every id in that set and then deletes it. Missed calls always use notification id 3, and
 * cancelVoipNotification cancels id 4. Sound and vibration are added only while CallManager
 * reports no call, or a call on hold.
 */
package app.alerts;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.tordevia.swiss.securium.CallActivity;
import com.tordevia.swiss.securium.MainActivity;
import com.tordevia.swiss.securium.R;
import com.tordevia.swiss.securium.application.SecuriumApplication;

import app.presence.ActiveIdTracker;
import app.presence.CallManager;

import app.settings2.SettingsHolder;

import java.util.HashSet;
import java.util.Set;

public class NotificationHelper {

    /**
     * Builds a high-priority message notification whose tap opens MainActivity with the
     * SHOW_UNREAD_MSG action and the account and conversation extras, posts it, records its id,
     * and marks the jid active.
     */
    public static void showMessageNotification(final Context context, final String account, final String jid, final String title, final String message) {

        NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The clock value cut to an int gives each PendingIntent its own request code, so
        // FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier message's intent; two
        // calls in the same millisecond would share one.
        final int requestCode = (int) System.currentTimeMillis();

        Intent msgIntent = new Intent(context, MainActivity.class);
        msgIntent.setAction("com.tordevia.swiss.securium.SHOW_UNREAD_MSG");
        msgIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        msgIntent.putExtra("account", account);
        msgIntent.putExtra("conversation", jid);
        PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, msgIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // 1 is NotificationCompat.PRIORITY_HIGH, which applies before Android 8; after that the
        // channel importance decides.
        builder.setPriority(1);
        builder.setSmallIcon(R.drawable.ic_notification_icon);
        builder.setTicker(message);
        builder.setContentText(message);
        final NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(message);
        builder.setStyle(style);
        builder.setColor(context.getResources().getColor(R.color.red1));
        builder.setAutoCancel(true);
        builder.setLights(context.getResources().getColor(R.color.system_notification_color), 2000, 300);
        builder.setCategory(Notification.CATEGORY_MESSAGE);
        builder.setContentTitle(title);
        builder.setContentIntent(contentIntent);

        // Sound is added only when no call is running or the call is on hold; a null ringtone URI
        // leaves the notification without a sound.
        if (!CallManager.INSTANCE.hasCall() || CallManager.INSTANCE.isOnHold()) {
            final Uri soundUri = SettingsHolder.getGlobalInstance().getRingtoneUri(context, true);
            if (soundUri != null) {
                builder.setSound(soundUri);
            }
        }

        // The message-channel prefix is a marker that createNotificationChannels replaces with the
        // stored, timestamp-suffixed channel id. This must happen before build() so the channel is
        // part of the built notification.
        createNotificationChannels(context, mManager, builder, "ch.tordevia.securium.swiss.message_channel-");

        Notification messageNotification = builder.build();

        if (!CallManager.INSTANCE.hasCall() || CallManager.INSTANCE.isOnHold()) {
            if (SettingsHolder.getInstance(context).isPopupNotificationEnabled(context)) {
                // Applied to the built Notification, with the same call condition as the sound. On
                // Android 8 and later the channel's vibration setting takes precedence over these
                // defaults.
                messageNotification.defaults |= 2; //add vibrate
            }
        }

        // Turns the screen on for up to 5 seconds when the device is not interactive.
        acquireNotificationWakeLock(context);
        // One more than the request-code clock value, cut to an int. For example, a clock value
        // that truncates to 1000 gives request code 1000 and id 1001. The cut can wrap to a
        // negative id, which notify still accepts.
        final int notificationId = (int) (System.currentTimeMillis() + 1);
        final SettingsHolder settings = SettingsHolder.getGlobalInstance();
        final String notificationIdString = String.valueOf(notificationId);
        // copy the stored set, the instance returned by the preferences must not be modified
        final Set<String> ids = new HashSet<>(settings.preferences.getStringSet("KEY_NEW_MESSAGES_NOTIFICATIONS", new HashSet<>()));
        // Ids are stored as strings because preferences can hold only string sets. commit writes
        // synchronously, so the id is saved before the notification appears.
        ids.add(notificationIdString);
        settings.preferences.edit().putStringSet("KEY_NEW_MESSAGES_NOTIFICATIONS", ids).commit();
        mManager.notify(notificationId, messageNotification);

        // Message notifications mark the jid active; missed calls mark it pending instead.
        ActiveIdTracker.getInstance().addActive(jid);
    }

    /**
     * Cancels the single missed-call notification, which always uses id 3. The application
     * instance supplies the context, so callers need none.
     */
    public static void cancelMissedCallNotification() {
        final NotificationManager mManager = (NotificationManager) SecuriumApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        mManager.cancel(3);
    }

    /**
     * Cancels every message notification whose id was recorded by showMessageNotification, then
     * clears the record so the next message starts a new set.
     */
    public static void hideNewMessageNotifications() {
        final NotificationManager mManager = (NotificationManager) SecuriumApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        final SettingsHolder settings = SettingsHolder.getGlobalInstance();
        final Set<String> idsString = settings.preferences.getStringSet("KEY_NEW_MESSAGES_NOTIFICATIONS", new HashSet<>());
        // The set returned by preferences is only read here, never changed. Cancelling an id that
        // is no longer shown has no effect.
        for (String id : idsString) {
            try {
                mManager.cancel(Integer.parseInt(id));
            } catch (NumberFormatException e) {
                // malformed id, skipped
            }
        }
        // Removed after the loop, so ids that failed to parse are dropped along with the rest.
        settings.preferences.edit().remove("KEY_NEW_MESSAGES_NOTIFICATIONS").commit();
    }

    /**
     * Cancels the notification posted under id 4.
     */
    public static void cancelVoipNotification() {
        final NotificationManager mManager = (NotificationManager) SecuriumApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        mManager.cancel(4);
    }

    /**
     * Returns an ongoing call notification on the VoIP channel whose tap opens CallActivity.
     * Nothing is posted here; the manager is used only to set up channels. A nonzero callDirection
     * picks the incoming-call icon; 0 picks the outgoing one.
     */
    public static Notification buildCallNotification(final Context context, String jid, String alarmKeyword, int callDirection) {
        final NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        final int requestCode = (int) System.currentTimeMillis();

        Intent msgIntent = new Intent(context, CallActivity.class);
        msgIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        // The request code comes from the clock, as in the message path, so each call builds its
        // own PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, msgIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_alert_logo_header);

        builder.setPriority(1);
        builder.setLargeIcon(m.a0.l_2.a(m.a0.l_2.b(context, R.drawable.ic_notification_large_icon), bitmap, 0.3f));
        int smallIcon = callDirection != 0 ? R.drawable.ic_notification_in_call : R.drawable.ic_notification_out_call;
        builder.setSmallIcon(smallIcon);
        builder.setTicker(alarmKeyword);
        builder.setContentText(alarmKeyword);
        final NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(alarmKeyword);
        builder.setStyle(style);
        // Ongoing and not auto-cancelled, so tapping or swiping does not remove it; it stays until
        // it is cancelled in code.
        builder.setAutoCancel(false);
        builder.setOngoing(true);
        builder.setContentTitle(jid);
        builder.setContentIntent(contentIntent);

        // The VoIP id is not the message marker, so it is set on the builder unchanged.
        createNotificationChannels(context, mManager, builder, "ch.tordevia.securium.swiss.voip_new_channel");

        return builder.build();
    }

    /**
     * When vibration is enabled in settings, the caller's message is replaced with a fixed string
     * resource. This path always posts as a first-time notification, so no ringtone is added.
     */
    public static void showMissedCall(final Context context, final String account, final String jid, final String message) {
        String msg = message;
        SettingsHolder sHolder = SettingsHolder.getGlobalInstance();
        if (sHolder.isVibrationEnabled()) {
            msg = context.getString(R.string.action_alarm_reacted_vibro);
        }
        NotificationHelper.showMissedCallNotification(context, account, jid, msg, true);
    }

    /**
     * Posts the missed-call alert under fixed id 3, so a new call replaces the one already shown.
     * The missed_calls string fills the ticker, text and big text, while the message argument
     * becomes the title.
     */
    public static void showMissedCallNotification(final Context context, final String account, final String jid, final String message, boolean firsTimeNotification) {
        NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        final int requestCode = (int) System.currentTimeMillis();

        Intent msgIntent = new Intent(context, MainActivity.class);
        msgIntent.setAction("com.tordevia.swiss.securium.SHOW_MISSED_CALLS");
        msgIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        msgIntent.putExtra("account", account);
        msgIntent.putExtra("conversation", jid);
        PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, msgIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        final String title = context.getString(R.string.missed_calls);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_alert_logo_header);
        builder.setPriority(1);
        builder.setLargeIcon(m.a0.l_2.a(m.a0.l_2.b(context, R.drawable.ic_notification_large_icon), bitmap, 0.3f));
        builder.setSmallIcon(R.drawable.ic_notification_missed_call);
        builder.setTicker(title);
        builder.setContentText(title);
        final NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(title);
        builder.setStyle(style);
        builder.setAutoCancel(true);
        // Together with the fixed id, an update to a missed-call notification that is still shown
        // does not alert again.
        builder.setOnlyAlertOnce(true);
        builder.setContentTitle(message);
        builder.setContentIntent(contentIntent);

        createNotificationChannels(context, mManager, builder, "ch.tordevia.securium.swiss.message_channel-");

        // Only repeat notifications (firsTimeNotification false) get the ringtone, and only when
        // no call is running or the call is on hold. The sound is set on the builder, so the
        // notification built below carries it.
        if (!firsTimeNotification) {
            if (!CallManager.INSTANCE.hasCall() || CallManager.INSTANCE.isOnHold()) {
                final Uri soundUri = SettingsHolder.getGlobalInstance().getRingtoneUri(context, true);
                if (soundUri != null) {
                    builder.setSound(soundUri);
                }
            }

            Notification missedCallNotification = builder.build();

            if (!CallManager.INSTANCE.hasCall() || CallManager.INSTANCE.isOnHold()) {
                if (SettingsHolder.getInstance(context).isPopupNotificationEnabled(context)) {
                    missedCallNotification.defaults |= 2; //add vibrate
                }
            }
        }

        // Built again from the builder, so everything set above, including any sound, is in the
        // posted notification.
        mManager.notify(3, builder.build());

        ActiveIdTracker.getInstance().addPending(jid);
    }

    /**
     * Acts only when the screen is off. A full wake lock with ACQUIRE_CAUSES_WAKEUP turns the
     * screen on, and a partial lock keeps the CPU running. Both locks are non-reference-counted
     * and expire after 5000 ms, so nothing has to release them. Any exception is printed and
     * swallowed, so the notification is still posted.
     */
    public static void acquireNotificationWakeLock(Context context) {
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            int apiVersion = Build.VERSION.SDK_INT;
            if (!pm.isInteractive()) {
                PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "com.example.swiss.securium:SwissSecuriumNotification");
                wakeLock.setReferenceCounted(false);
                wakeLock.acquire(5000);

                PowerManager.WakeLock pWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.example.swiss.securium:SwissSecuriumPartialNotification");
                pWakeLock.setReferenceCounted(false);
                pWakeLock.acquire(5000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates or updates the message, VoIP and other notification channels
     * and sets the channel id of the given builder.
     */
    public static void createNotificationChannels(final Context context, final NotificationManager manager, final NotificationCompat.Builder builder, final String channelId) {
        // Android 8
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // clean up the old channel
            final String OLD_CHANNEL_ID = "ch.tordevia.securium.swiss.channel";
            // Everything in this method runs only on Android 8 and later. Below that, no channels
            // are created and the builder gets no channel id.
            NotificationChannel channel = manager.getNotificationChannel(OLD_CHANNEL_ID);
            if (channel != null) {
                manager.deleteNotificationChannel(OLD_CHANNEL_ID);
            }
            final SettingsHolder settingsHolder = SettingsHolder.getInstance(context);
            // The id saved by the last channel rebuild. It is null on first use, which forces a
            // new channel to be created.
            final String prevChId = settingsHolder.preferences.getString("MESSAGES_NOTIFICATION_CHANNEL_ID", null);
            NotificationChannel prevCh = null;

            if (prevChId != null) {
                prevCh = manager.getNotificationChannel(prevChId);
            }

            final String channelName = context.getString(R.string.message_notification_channel_name);
            final boolean prevChVibrateEnabled = settingsHolder.isPopupNotificationEnabled(context);
            // The ringtone from settings may be null, and a null sound makes the new channel
            // silent.
            final Uri defaultSoundToCompare = SettingsHolder.getGlobalInstance().getRingtoneUri(context, true);

            // the message channel no longer matches its name, vibration or sound settings
            final boolean shouldModifyCh = prevCh == null
                    || !TextUtils.equals(prevCh.getName(), channelName)
                    || prevCh.shouldVibrate() != prevChVibrateEnabled
                    || ((prevCh.getSound() != null || defaultSoundToCompare != null) && !(prevCh.getSound() != null && prevCh.getSound().equals(defaultSoundToCompare)));
            // recreate the channel
            if (shouldModifyCh) {
                // After creation, the app cannot change a channel's sound or vibration, so a
                // mismatch means deleting the channel and creating one under a new id. Sound
                // example: both null means no change; channel sound X with a null setting means
                // recreate; both X means no change.
                if (prevCh != null) {
                    manager.deleteNotificationChannel(prevChId);
                }
                // the timestamp suffix gives the new channel a unique id
                final String newChId = "ch.tordevia.securium.swiss.message_channel-" + System.currentTimeMillis();
                // Saved before the channel is created so that the builder lookup at the end of
                // this method reads the same id.
                settingsHolder.preferences.edit().putString("MESSAGES_NOTIFICATION_CHANNEL_ID", newChId).commit();

                channel = new NotificationChannel(newChId, channelName, NotificationManager.IMPORTANCE_HIGH);
                channel.enableLights(true);
                channel.setLightColor(context.getColor(R.color.system_notification_color));

                if (prevChVibrateEnabled) {
                    channel.enableVibration(true);
                    // Timings in milliseconds: start with no delay, vibrate 250, pause 250,
                    // vibrate 250.
                    channel.setVibrationPattern(new long[]{0, 250, 250, 250});
                } else {
                    channel.enableVibration(false);
                }

                channel.setSound(defaultSoundToCompare, Notification.AUDIO_ATTRIBUTES_DEFAULT);
                channel.setShowBadge(true);
                manager.createNotificationChannel(channel);
            }
            // clean up the old channel
            final String OLD_VOIP_CHANNEL_ID = "ch.tordevia.securium.swiss.voip_channel";
            channel = manager.getNotificationChannel(OLD_VOIP_CHANNEL_ID);
            if (channel != null) {
                manager.deleteNotificationChannel(OLD_VOIP_CHANNEL_ID);
            }
            final String VOIP_CHANNEL_ID = "ch.tordevia.securium.swiss.voip_new_channel";
            channel = manager.getNotificationChannel(VOIP_CHANNEL_ID);

            final String VOIP_CHANNEL_NAME = context.getString(R.string.voip_notification_channel_name);
            // Only the name is compared. For an existing channel, createNotificationChannel
            // updates just its name, so the badge and silent-sound settings take effect only when
            // the channel is first created.
            if (channel == null || !TextUtils.equals(channel.getName(), VOIP_CHANNEL_NAME)) {
                if (channel == null) {
                    channel = new NotificationChannel(VOIP_CHANNEL_ID, VOIP_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                } else {
                    channel.setName(VOIP_CHANNEL_NAME);
                }

                channel.setShowBadge(false);
                channel.setSound(null, null);
                manager.createNotificationChannel(channel);
            }

            final String OTHER_CHANNEL_ID = "ch.tordevia.securium.swiss.other_channel";
            channel = manager.getNotificationChannel(OTHER_CHANNEL_ID);

            final String OTHER_CHANNEL_NAME = context.getString(R.string.other_notification_channel_name);
            // Same rule as the VoIP channel: a silent channel with no badge, lights or vibration,
            // relabelled when the localized name changes.
            if (channel == null || !TextUtils.equals(channel.getName(), OTHER_CHANNEL_NAME)) {
                if (channel == null) {
                    channel = new NotificationChannel(OTHER_CHANNEL_ID, OTHER_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                } else {
                    channel.setName(OTHER_CHANNEL_NAME);
                }

                channel.setShowBadge(false);
                channel.enableLights(false);
                channel.enableVibration(false);
                channel.setSound(null, null);
                manager.createNotificationChannel(channel);
            }

            // The message prefix is never used as a channel id itself; it is swapped for the
            // stored id. Any other id is used as given.
            if ("ch.tordevia.securium.swiss.message_channel-".equals(channelId)) {
                builder.setChannelId(settingsHolder.preferences.getString("MESSAGES_NOTIFICATION_CHANNEL_ID", null));
            } else {
                builder.setChannelId(channelId); //another channel id
            }
        }
    }
}
