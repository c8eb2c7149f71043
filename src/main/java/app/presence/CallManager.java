/*
 * Runs a single voice or video call from start to teardown. It saves the call record message,
 * rings or plays ringback, shows the incoming-call notification, keeps a foreground service going
 * and sends signalling as local broadcasts, while WebRTC work is queued on the controller's
 * peer-call executor. An outgoing call runs prepare/startCall, then call(peer). That fetches TURN
 * credentials while ready checks go to the peer's devices, and onPeerReady starts the call on the
 * first device that answers. An answer (onAnswer or onCallAccepted) sets the record status to 0.
 * hangup or onRemoteHangup then runs finishCall and later releaseCall. A non-null callSession
 * marks a live call, and work that needs the TURN servers waits in pendingAction until remoteReady
 * is set.
 */
package app.presence;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import androidx.core.app.JobIntentService;

import app.account.token.TokenResult;
import app.alerts.NotificationHelper;
import app.audio.AudioRouter;
import app.broadcast.BroadcastHelper;
import app.call.AnswerTask;
import app.call.CallController;
import app.call.ConfirmCallTask;
import app.call.MediaStatus;
import app.call.PeerCall;
import app.call.ResumeTask;
import app.call.SessionState;
import app.call.SessionUpdateTask;
import app.call.VideoQuality;
import app.call.VideoQualityTask;
import app.call.jingle.CallResult;
import app.call.jingle.JingleInfo;
import app.call.jingle.JingleSession;
import app.call.jingle.element.JingleElement;
import app.db.conversation.AccountRoomDao;
import d.a.a.a.s0.LocaleHelper;
import app.securitycode.SecurityPrefs;
import app.settings2.SettingsHolder;
import app.turn.TurnCredentials;
import app.webrtc.WebRtcClient;
import app.webrtc.session.CallSession;
import app.jingle.session.Jid;

import chat.message.model.ChatMessage;
import chat.message.model.Contact;
import chat.message.model.Conversation;
import chat.message.model.BaseMessage;

import com.tordevia.swiss.securium.CallActivity;
import com.tordevia.swiss.securium.R;
import com.tordevia.swiss.securium.application.CallActionReceiver;
import com.tordevia.swiss.securium.application.SecuriumApplication;
import com.tordevia.swiss.securium.database.AppDatabase;
import com.tordevia.swiss.securium.model.dao.AccountDao;
import com.tordevia.swiss.securium.model.room.Account;
import com.tordevia.swiss.securium.service.KeepAliveService;
import com.tordevia.swiss.securium.turn.TurnAuthorization;
import com.tordevia.swiss.securium.xmpp.service.XmppConnectionService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.matrix.androidsdk.call.HeadsetConnectionReceiver;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.Subject;
import io.reactivex.Single;

import okhttp3.OkHttpClient;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class CallManager {
    /**
     * Set by every constructor run, so the most recently built manager wins; the static entry
     * points and the inner MultiDeviceState hangup path go through it.
     */
    public static volatile CallManager INSTANCE;
    /**
     * Created when the class loads, so it is bound to the looper of the thread that first loads
     * CallManager.
     */
    public static Handler handler = new Handler();
    public Contact callRecord;
    public Boolean cachedState;
    public String accountId;
    /**
     * Non-null exactly while a call exists; hasCall, isCurrentSession and every status check read
     * it, and releaseCall sets it back to null.
     */
    public ChatMessage callSession;
    public String conversationId;
    public Jid remoteParty;
    public boolean mediaReady;
    public Conversation callRequest;
    /**
     * holdCall sets only localHold; isOnHold reports a hold if either flag is set, and resumeCall
     * clears both together.
     */
    public boolean localHold;
    public boolean remoteHold;
    /**
     * Gates the connection-lost sound in subscribeToEvents; releaseCall resets it.
     */
    public boolean wasConnected;
    public PowerManager.WakeLock wakeLock;
    /**
     * Work that needs the TURN servers, parked until fetchTurnCredentials finishes and runs it;
     * onPeerReady and onAnswer fill it when remoteReady is still false.
     */
    public Runnable pendingAction;
    public boolean mediaStarted;
    /**
     * Consumed once by the peer-ready operation, which queues a ResumeTask and clears it.
     */
    public boolean pendingResume;
    public JingleInfo peerInfo;
    public boolean peerReady = false;
    /**
     * Last distinct ICE state, used to detect transitions; lastIceState instead records every
     * emission, repeats included.
     */
    public PeerConnection.IceConnectionState iceState = PeerConnection.IceConnectionState.NEW;
    /**
     * Becomes true when the TURN fetch ends, whether it succeeded or failed; lastError tells the
     * two apart.
     */
    public boolean remoteReady = false;
    /**
     * Speaker state captured by holdCall and restored by resumeCall; onAnswer and onCallAccepted
     * also route audio with it.
     */
    public boolean speakerWasOn = false;
    public Throwable lastError = null;
    public AudioRouter audioRouter;
    public CompositeDisposable disposables;
    /**
     * Moves INITIAL to ACCEPTED in onAnswer, to FINISHING in finishCall and back to INITIAL in
     * releaseCall.
     */
    public CallState callState;
    public MultiDeviceState multiDevice;
    public VideoQuality videoQuality;
    /**
     * A PublishSubject, so subscribers only see events emitted after they subscribe; stateChanges
     * and callStates refer to this same subject.
     */
    public Subject<CallEvent> eventSubject;
    public final HeadsetConnectionReceiver.b headsetListener;
    public final AudioRouter.FocusListener audioFocusListener;
    public final AudioRouter.ConfigurationListener audioStateListener;
    public Context context;
    /**
     * Keyed by a call's server session id; getDisplayName and removeDisplayName look entries up
     * the same way.
     */
    public Map<String, DisplayName> displayNames;
    public PeerConnection.IceConnectionState lastIceState;

    /**
     * The context argument is kept for toasts, notifications and service starts, while the audio
     * router and headset receiver are built from the application instance.
     */
    public CallManager(Context context) {
        Context applicationContext = SecuriumApplication.instance;
        // The router is a process-wide singleton, so every CallManager shares one ringing, focus
        // and speaker state.
        if (AudioRouter.instance == null) {
            AudioRouter.instance = new AudioRouter(applicationContext.getApplicationContext());
        }
        audioRouter = AudioRouter.instance;
        disposables = new CompositeDisposable();
        callState = CallState.INITIAL;
        multiDevice = new MultiDeviceState();
        videoQuality = VideoQuality.QUALITY_480P;
        eventSubject = io.reactivex.subjects.PublishSubject.create();
        // Reacts to headset and Bluetooth changes only while a call exists. When a headset is
        // present and the speaker is on, the speaker is turned off. With no headset during a video
        // call, the speaker is turned on. Otherwise, on a plug event, Bluetooth SCO is started
        // when a Bluetooth headset is present or stopped when SCO is still on. Example: unplugging
        // wired earphones in a video call with no Bluetooth device turns the speaker on.
        headsetListener =
                new HeadsetConnectionReceiver.b() {
                    @Override
                    public final void a(final boolean plugged) {
                        if (hasCall()) {
                            final Context context = getAppContext();
                            // The cached headset state is computed only when unset, from the
                            // Bluetooth check or the wired-headset flag, and reused otherwise.
                            if (HeadsetConnectionReceiver.c == null) {
                                if (HeadsetConnectionReceiver.e == null) {
                                    HeadsetConnectionReceiver.e = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                                }
                                AudioManager headsetAudioManager = HeadsetConnectionReceiver.e;
                                HeadsetConnectionReceiver.c = HeadsetConnectionReceiver.a() || headsetAudioManager.isWiredHeadsetOn();
                            }
                            final boolean headsetPlugged = HeadsetConnectionReceiver.c;
                            // This and CallManager.this.audioRouter both come from the shared
                            // AudioRouter.instance.
                            final AudioRouter router = CallManager.INSTANCE.audioRouter;
                            if (CallManager.this.audioRouter.isSpeakerOn() && headsetPlugged) {
                                router.toggleSpeaker();
                            } else if (!headsetPlugged && isVideoCall()) {
                                if (!router.isSpeakerOn()) {
                                    router.toggleSpeaker();
                                }
                            } else if (plugged) {
                                AudioManager audioManager = (AudioManager) getAppContext().getSystemService(Context.AUDIO_SERVICE);
                                if (HeadsetConnectionReceiver.a()) {
                                    audioManager.startBluetoothSco();
                                    audioManager.setBluetoothScoOn(true);
                                } else if (audioManager.isBluetoothScoOn()) {
                                    audioManager.stopBluetoothSco();
                                    audioManager.setBluetoothScoOn(false);
                                }
                            }
                            // Sent after every headset event during a call, so screens can refresh
                            // their speaker control even when nothing was switched.
                            BroadcastHelper.instance.sendBroadcast(
                                    new Intent("ch.tordevia.securium.swiss.SPEAKER_STATE_CHANGED"));
                        }
                    }
                };
        audioFocusListener =
                new AudioRouter.FocusListener() {
                    @Override
                    public void onFocusChanged(int i) {
                        // A transient loss holds the call. A permanent loss also clears
                        // hasAudioFocus, so releaseCall does not abandon focus it no longer owns.
                        // Gains and ducking are ignored.
                        switch (i) {
                            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                                CallManager.this.holdCall();
                                break;
                            case AudioManager.AUDIOFOCUS_LOSS:
                                CallManager.this.holdCall();
                                CallManager.this.audioRouter.hasAudioFocus = false;
                                break;
                        }
                    }
                };
        audioStateListener =
                new AudioRouter.ConfigurationListener() {
                    @Override
                    public void onConfigurationChanged() {
                        BroadcastHelper.instance.sendBroadcast(
                                new Intent("ch.tordevia.securium.swiss.SPEAKER_STATE_CHANGED"));
                    }
                };

        this.context = context;
        displayNames = new HashMap<>();
        // Both public event streams alias eventSubject, so emitEvent reaches subscribers of either
        // name.
        stateChanges = eventSubject;
        callStates = eventSubject;
        // The static references are set before the headset receiver is registered, since the
        // headset listener reads INSTANCE.audioRouter.
        INSTANCE = this;
        instance = this;

        lastIceState = PeerConnection.IceConnectionState.NEW;

        final Context receiverContext = SecuriumApplication.instance;
        // The shared receiver is created and registered for the five headset and Bluetooth actions
        // once per process; each construction only adds its own listener to it and to the router.
        if (HeadsetConnectionReceiver.d_4 == null) {
            HeadsetConnectionReceiver.d_4 = new HeadsetConnectionReceiver();
            receiverContext.registerReceiver(HeadsetConnectionReceiver.d_4, new IntentFilter("android.intent.action.HEADSET_PLUG"));
            receiverContext.registerReceiver(HeadsetConnectionReceiver.d_4,
                    new IntentFilter("android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED"));
            receiverContext.registerReceiver(HeadsetConnectionReceiver.d_4,
                    new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"));
            receiverContext.registerReceiver(HeadsetConnectionReceiver.d_4,
                    new IntentFilter("android.bluetooth.device.action.ACL_CONNECTED"));
            receiverContext.registerReceiver(HeadsetConnectionReceiver.d_4,
                    new IntentFilter("android.bluetooth.device.action.ACL_DISCONNECTED"));
        }
        HeadsetConnectionReceiver.d_4.a(headsetListener);
        audioRouter.addFocusListener(audioFocusListener);
        audioRouter.addConfigurationListener(audioStateListener);
    }

    // Direction 0 is an incoming call (ringtone, answer/decline notification), 1 an outgoing one.
    public final void startCall(Conversation request, String title, int direction, String sessionId) {
        // Any other direction returns before any call state is touched, so hasCall stays as it
        // was.
        if (direction != 0 && direction != 1) {
            return;
        }
        accountId = request.accountId;
        // The call starts with status 5 (not yet answered). holdCall, resumeCall and
        // onRemoteHangup branch on this status until an answer sets it to 0.
        // A call record's direction field is 1 for every call; the call's direction is kept in its mediaType.
        callSession = new ChatMessage(request, 5, direction);
        callRequest = request;
        // Privacy may replace the title shown, but conversationId keeps the real title for the
        // missed-call notification.
        String displayTitle = title;
        this.conversationId = title;
        remoteParty = request.getJid();
        callSession.setServerId(sessionId);
        // Reset for each call, so a mute chosen on the previous call's screen is not carried over.
        mediaPending = true;
        pendingMute = false;
        // Only incoming calls hide the caller; outgoing calls always show the title passed in.
        if (SettingsHolder.getInstance().isPrivacyEnabled() && direction == 0) {
            displayTitle = LocaleHelper.resources.getString(R.string.hidden_caller);
        }
        // Saved on the io scheduler; a failure surfaces as a toast and does not stop the call
        // setup.
        insertMessage(callSession);
        // On API 28 and later an incoming call gets a heads-up notification with a full-screen
        // intent and answer/decline actions.
        if (Build.VERSION.SDK_INT >= 28 && direction == 0) {
            Context context = this.context;
            String message = LocaleHelper.resources.getString(R.string.incoming_call);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The millisecond clock truncated to int gives the activity PendingIntent a request
            // code that varies from call to call.
            int requestCode = (int) System.currentTimeMillis();
            Intent intent = new Intent(context, CallActivity.class);
            intent.addFlags(872677376);
            PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, intent, 134217728 | PendingIntent.FLAG_IMMUTABLE);
            androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(context);
            builder.setPriority(1);
            builder.setLargeIcon(m.a0.l_2.a(m.a0.l_2.b(context, R.drawable.call_notification_background),
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.app_logo), 0.3F));
            int icon = direction != 0 ? R.drawable.ic_call_outgoing : R.drawable.ic_call_incoming;
            builder.setSmallIcon(icon);
            builder.setTicker(message);
            builder.setContentText(message);
            androidx.core.app.NotificationCompat.BigTextStyle style = new androidx.core.app.NotificationCompat.BigTextStyle();
            style.bigText(message);
            builder.setStyle(style);
            builder.setAutoCancel(true);
            builder.setOngoing(true);
            builder.setContentTitle(displayTitle);
            Intent declineIntent = new Intent(context, CallActionReceiver.class);
            declineIntent.setAction("com.tordevia.swiss.securium.CALL_DECLINE");
            // Decline and answer share request code 0 but differ in action, so they resolve to two
            // distinct PendingIntents.
            PendingIntent declineAction = PendingIntent.getBroadcast(context, 0, declineIntent, PendingIntent.FLAG_IMMUTABLE);
            String declineLabel = LocaleHelper.resources.getString(R.string.call_decline);
            builder.addAction(0, declineLabel, declineAction);
            Intent answerIntent = new Intent(context, CallActionReceiver.class);
            answerIntent.setAction("com.tordevia.swiss.securium.CALL_ANSWER");
            PendingIntent answerAction = PendingIntent.getBroadcast(context, 0, answerIntent, PendingIntent.FLAG_IMMUTABLE);
            String answerLabel = LocaleHelper.resources.getString(R.string.call_answer);
            builder.addAction(0, answerLabel, answerAction);
            builder.setContentIntent(contentIntent);
            builder.setFullScreenIntent(contentIntent, true);
            NotificationHelper.createNotificationChannels(context, notificationManager, builder, "ch.tordevia.securium.swiss.other_channel");
            notificationManager.notify(4, builder.build());
        } else {
            m.a0.l_2.m();
        }
        BroadcastHelper.instance.sendBroadcast(new Intent("com.tordevia.swiss.securium.CALL_START"));
        // Incoming calls ring with the user's ringtone and the vibrate preference, which defaults
        // to true. With no ringtone URI the phone only vibrates, if enabled. If the URI resolves
        // to no Ringtone, nothing plays at all.
        if (direction == 0) {
            this.audioRouter.requestAudioFocus();
            Uri uri = SettingsHolder.getInstance().getRingtoneUri(this.context, true);
            SettingsHolder settings = SettingsHolder.getInstance();
            Context context = this.context;
            boolean vibrate = settings.preferences.getBoolean(context.getString(R.string.pref_vibrate), true);
            if (uri != null) {
                Ringtone ringtone = RingtoneManager.getRingtone(SecuriumApplication.instance, uri);
                if (ringtone != null) {
                    this.audioRouter.startRinging(ringtone, vibrate);
                }
            } else if (vibrate) {
                this.audioRouter.startRinging(null, true);
            }
        } else {
            this.audioRouter.playSound(R.raw.ringback, true, new AudioRouter.SoundListener() {
                @Override
                public void onPrepared() {
                    // The call may have been released while the ringback was preparing, so focus
                    // and routing are only taken when a call still exists.
                    if (CallManager.this.hasCall()) {
                        CallManager.this.audioRouter.requestAudioFocus();
                        CallManager.this.audioRouter.routeAudio(true, false);
                    }
                }

                @Override
                public void onCompleted() {
                }

                @Override
                public void onPlaying() {
                }
            });
        }
        // The foreground service gets the displayed title, a direction-specific message and the
        // direction itself.
        Context serviceContext = this.context;
        String message;
        if (direction == 0) {
            message = LocaleHelper.resources.getString(R.string.incoming_call);
        } else {
            message = LocaleHelper.resources.getString(R.string.outgoing_call);
        }
        Intent intent = new Intent(serviceContext, XmppConnectionService.class);
        intent.setAction("start_foreground_service");
        intent.putExtra("foreground_service_title", displayTitle);
        intent.putExtra("foreground_service_message", message);
        intent.putExtra("foreground_service_call_type", direction);
        try {
            serviceContext.startService(intent);
        } catch (IllegalStateException ignored) {
        }
    }

    /**
     * Addressed to the full JID, so only that one device is asked; its answer arrives through
     * onPeerReady.
     */
    public final void sendReadyCheck(Jid jid) {
        BroadcastHelper broadcaster = BroadcastHelper.instance;
        String destination = jid.fullAddress;
        Intent intent = new Intent("com.tordevia.swiss.securium.I_CHECK_READY_STATE");
        intent.putExtra("to", destination);
        broadcaster.sendBroadcast(intent);
    }

    public void onSessionState(SessionState state) {
        // Signals for any other session, or arriving when no call exists, are dropped.
        if (!isCurrentSession(state.message)) return;

        // Routing goes by enum ordinal, so reordering that enum changes where signals go. Ordinal
        // 2 is stored as pendingSignal and sent to each registered device, and to devices
        // registered later. Ordinal 6 goes once to the accepted device, and acceptedPeer is then
        // cleared, so a repeat is dropped. Ordinals 8 and 11 go out with no target device, and any
        // other ordinal is ignored.
        switch (state.state.ordinal()) {
            case 2:
                MultiDeviceState devices = multiDevice;
                devices.pendingSignal = state;
                for (MultiDeviceState.PeerEntry entry : devices.peers.values()) {
                    devices.sendSignalToPeer(entry.peer);
                }
                break;
            case 6:
                if (multiDevice.acceptedPeer != null) {
                    WebRtcClient.getController().signalingEvents.onNext(new CallSession(state, multiDevice.acceptedPeer));
                    multiDevice.acceptedPeer = null;
                }
                break;
            case 8:
            case 11:
                WebRtcClient.getController().signalingEvents.onNext(new CallSession(state, null));
                break;
        }
    }

    public final Context getAppContext() {
        return SecuriumApplication.instance;
    }

    /**
     * First half of teardown: callSession is left set because hangup and onRemoteHangup read its
     * status after this returns, and releaseCall clears it. It needs a live callSession for the
     * server id.
     */
    public final void finishCall() {
        // FINISHING makes isCallActive false and stops a dropped ICE connection from playing the
        // connection-lost sound.
        callState = CallState.FINISHING;
        emitEvent(CallEvent.CALL_HANGUP);

        final Context context1 = context;
        Intent stopIntent = new Intent(context1, XmppConnectionService.class);
        stopIntent.setAction("stop_foreground_service");
        try {
            context1.startService(stopIntent);
        } catch (IllegalStateException ignored) {
        }

        BroadcastHelper.instance.sendBroadcast(new Intent("com.tordevia.swiss.securium.CALL_HANGUP"));

        // elapsedRealtime is monotonic, so the stored pause time is not affected by wall-clock
        // changes.
        SecurityPrefs.setLastPauseTimestamp(
                context,
                SystemClock.elapsedRealtime());

        WebRtcClient.getController().endSession(callSession.getServerId());

        NotificationHelper.cancelVoipNotification();
    }

    public boolean isOnHold() {
        return localHold || remoteHold;
    }

    public boolean isCallActive() {
        // True from startCall until finishCall; during the end sound after finishCall a call still
        // exists but is not active.
        return hasCall() && callState != CallState.FINISHING;
    }

    public boolean hasCall() {
        return callSession != null;
    }

    public boolean isVideoActive() {
        return WebRtcClient.getController().peerCall.mediaTracks.videoSource != null;
    }

    public boolean isSpeakerOn() {
        return audioRouter.isSpeakerOn();
    }

    public boolean isVideoCall() {
        // Media flag 16 marks a call that sends the camera.
        return PeerCall.hasFlag(WebRtcClient.getController().peerCall.getMediaFlags(), 16);
    }

    // Status 5 means the call has not been answered yet.
    public void holdCall() {
        if (hasCall()) {
            // A focus loss before the answer ends the call with no reason, rather than putting it
            // on hold.
            if (callSession.getStatus() == 5) {
                emitEvent(CallEvent.CALL_HANGUP);
                hangup((CallResult) null);
            } else {
                emitEvent(CallEvent.CALL_PAUSED);
                final BaseMessage currentCall = callSession;
                // The localHold check makes a repeated hold do nothing, so speakerWasOn is not
                // overwritten with the held state's speaker setting.
                if (currentCall != null && currentCall.getStatus() != 5 && !localHold) {
                    localHold = true;
                    speakerWasOn = audioRouter.isSpeakerOn();
                    WebRtcClient.getController().setOnHold(true);
                    BroadcastHelper.instance.sendBroadcast(m.a0.l_2.a("com.tordevia.swiss.securium.I_ON_HOLD", "sid", callSession.getServerId(), "onhold", true));
                    audioRouter.stopSounds();
                }
            }
        }
    }

    public void subscribeToEvents() {
        // Three subscriptions, all observed on the main thread: ICE state changes, offer-creation
        // failures and update failures.
        WebRtcClient.getController()
                .getIceConnectionStates()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        state -> {
                            lastIceState = state;
                            PeerConnection.IceConnectionState previous = iceState;
                            // Repeated states are skipped because iceState changes only on a real
                            // transition. The lost sound plays only on a drop from CONNECTED or
                            // COMPLETED to FAILED or DISCONNECTED after the call had connected.
                            // Example: CONNECTED to DISCONNECTED plays it, while a following
                            // DISCONNECTED to FAILED does not.
                            if (state != previous) {
                                if (wasConnected
                                        && (previous == PeerConnection.IceConnectionState.COMPLETED || previous == PeerConnection.IceConnectionState.CONNECTED)
                                        && (state == PeerConnection.IceConnectionState.FAILED || state == PeerConnection.IceConnectionState.DISCONNECTED)
                                        && callState != CallState.FINISHING) {
                                    audioRouter.playSound(R.raw.call_connection_lost, false, null);
                                }
                                iceState = state;
                            }
                        });

        WebRtcClient.getController()
                .peerCall
                .createFailures
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        e -> {
                            // A failure to create the session ends the call with ERROR; update
                            // failures below only show the message.
                            Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_LONG)
                                    .show();
                            hangup(CallResult.ERROR);
                        });

        WebRtcClient.getController()
                .peerCall
                .updateFailures
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(e -> Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_LONG).show());
        // Applies the saved video quality preference as soon as the subscriptions are in place.
        setVideoQuality(SettingsHolder.getInstance().getVideoQuality());
    }

    /**
     * Second half of teardown, run after finishCall. It needs callSession to still be set so the
     * final duration can be saved.
     */
    public final void releaseCall() {
        callSession.refreshDuration();
        updateMessage(callSession);

        this.audioRouter.stopSounds();
        AudioRouter router = this.audioRouter;
        // Focus is only abandoned while the router still believes it holds it; a permanent focus
        // loss has already cleared the flag.
        if (router.hasAudioFocus) {
            AudioManager focusManager = router.getAudioManager();
            if (focusManager != null) {
                focusManager.abandonAudioFocus(router.focusChangeListener);
            }
            router.hasAudioFocus = false;
        }
        router.restoreAudioMode();
        router.reset();
        AudioManager am = this.audioRouter.getAudioManager();
        am.stopBluetoothSco();
        am.setBluetoothScoOn(false);

        MultiDeviceState devices = multiDevice;
        // Once an offer went out, each registered device is sent a hangup with the
        // answered-on-another-device reason, including one that answered.
        if (devices.pendingSignal != null) {
            for (MultiDeviceState.PeerEntry i : devices.peers.values()) {
                devices.sendHangupToOthers(devices.pendingSignal.message, i.peer);
            }
        }
        // Multi-device state goes back to its initial values, gain 1.2 included, so the next call
        // starts with no devices.
        devices.acceptedPeer = null;
        devices.pendingPeer = null;
        devices.peers.clear();
        devices.pendingSignal = null;
        devices.gain = 1.2F;
        devices.accepted = false;
        callSession = null;
        accountId = null;
        localHold = false;
        remoteHold = false;
        peerReady = false;
        wasConnected = false;
        peerInfo = null;
        remoteReady = false;
        lastError = null;
        pendingAction = null;
        speakerWasOn = false;
        mediaStarted = false;
        pendingResume = false;
        releaseWakeLock();

        // The state reset and CALL_RELEASED come last, so subscribers see the call fully cleared.
        callState = CallState.INITIAL;
        emitEvent(CallEvent.CALL_RELEASED);
    }

    public void releaseWakeLock() {
        // Keep-alive waiters are released before the wake lock, so the keep-alive job can finish
        // as well.
        KeepAliveService.Companion.releaseWaiters();

        try {
            // Not reference-counted, so a single release frees the lock however many times it was
            // acquired; failures are swallowed.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) {
            String errorMessage = "Failed to release wakelock: " + e.getLocalizedMessage();
        }
    }

    /**
     * Loads the account for accountId on the io scheduler. It then takes a session token, requests
     * TURN credentials with a Bearer header and parses login and password from the JSON reply. The
     * request is a GET, since no method or body is set. A non-2xx status throws
     * StatusCodeException, and the result is handled on the main thread.
     */
    public final void fetchTurnCredentials() {
        final io.reactivex.disposables.Disposable disposable =
                Single.fromCallable(() -> {
                    AccountDao dao = AppDatabase.Companion.getAccountDao();
                    String accountId = this.accountId;
                    Account accountInfo = ((AccountRoomDao) dao).getAccountById(accountId);
                    OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                    OkHttpClient client = clientBuilder.build();
                    TokenResult accessToken =
                            AccountManager2.getInstance().fetchSession(accountInfo);
                    Request.Builder postBuilder = new Request.Builder();
                    String URL = "https://" + accountInfo.getProductID() + ".provider.example/control/turn/gen_turn_credentials";
                    postBuilder.url(URL);
                    String bearer = "Bearer " + accessToken.token;
                    postBuilder.header("Authorization", bearer);
                    Response res = ((Call) client.newCall(postBuilder.build())).execute();
                    if (!res.isSuccessful()) {
                        throw new TurnAuthorization.StatusCodeException(res.code());
                    }
                    JSONObject json = new JSONObject(res.body().string());
                    String login = json.getString("login");
                    String password = json.getString("password");
                    if ((login == null) || (password == null)) {
                        throw new TurnAuthorization.ParseException("Missing \"login\" or \"password\" field in the response");
                    }

                    TurnCredentials turnCredentials = new TurnCredentials(login, password);
                    return new Pair<>(accountInfo, turnCredentials);
                })
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(
                                pair -> {
                                    // On success the TURN server is installed and the error
                                    // cleared, so any parked pendingAction runs now.
                                    WebRtcClient.getController().setTurnServer((Account) pair.first, (TurnCredentials) pair.second);
                                    remoteReady = true;
                                    lastError = null;
                                    Throwable error = lastError;
                                    if (error == null) {
                                        Runnable action = pendingAction;
                                        if (action != null) {
                                            action.run();
                                        }
                                    } else {
                                        showError(error);
                                        hangup((CallResult) null);
                                    }
                                },
                                error -> {
                                    // On failure remoteReady is still set, but lastError is
                                    // non-null, so the error is shown and the call hung up with no
                                    // reason instead of running the parked action.
                                    remoteReady = true;
                                    lastError = error;
                                    Throwable currentError = lastError;
                                    if (currentError == null) {
                                        Runnable action = pendingAction;
                                        if (action != null) {
                                            action.run();
                                        }
                                    } else {
                                        showError(currentError);
                                        hangup((CallResult) null);
                                    }
                                });
        // Kept in disposables together with the database writes.
        disposables.add(disposable);
    }

    public void showError(Throwable error) {
        Toast.makeText(context, error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
    }

    public final void updateMessage(ChatMessage message) {
        final io.reactivex.disposables.Disposable disposable =
                AppDatabase.Companion.getMessageDao().updateMessage(message).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(() -> {}, error -> showError(error));
        disposables.add(disposable);
    }

    public DisplayName getDisplayName(ChatMessage message) {
        // Returns null for a null message, a message with no server id, or a session with no
        // stored name.
        if (message == null || message.getServerId() == null) return null;

        return displayNames.get(message.getServerId());
    }

    public void sendSessionUpdate(String sessionId) {
        ChatMessage currentCall = callSession;
        // Only the current session is updated; the task runs on the peer call's executor like the
        // other peer-call tasks.
        if (currentCall != null && currentCall.getServerId().equals(sessionId)) {
            PeerCall peerCall = WebRtcClient.getController().peerCall;
            peerCall.executor.execute(new SessionUpdateTask(peerCall, sessionId));
        }
    }

    public void removeDisplayName(ChatMessage message) {
        if (message == null || message.getServerId() == null) return;

        displayNames.remove(message.getServerId());
    }

    public Contact getCallRecord() {
        return callRecord;
    }

    public final void resumeCall() {
        final BaseMessage currentCall = callSession;
        // Does nothing before the answer (status 5), matching holdCall, which hangs up in that
        // case.
        if (currentCall != null && currentCall.getStatus() != 5) {
            audioRouter.stopSounds();
            localHold = false;
            remoteHold = false;
            WebRtcClient.getController().setOnHold(false);
            audioRouter.requestAudioFocus();
            // The speaker is only rerouted when it differs from the state saved at hold. Example:
            // speaker on at hold and off now gives routeAudio(true, true).
            if (speakerWasOn != audioRouter.isSpeakerOn()) {
                audioRouter.routeAudio(true, speakerWasOn);
            }
            emitEvent(CallEvent.CALL_RESUMED);
        }
    }

    public final void sendHangup(String sessionId, CallResult result) {
        // A null result sends the hangup with no reason extra at all.
        if (result != null) {
            BroadcastHelper broadcaster = BroadcastHelper.instance;
            String reason = result.toString();
            Intent intent = new Intent("com.tordevia.swiss.securium.I_HANGUP");
            intent.putExtra("sid", sessionId);
            intent.putExtra("reason", reason);
            broadcaster.sendBroadcast(intent);
        } else {
            BroadcastHelper broadcaster = BroadcastHelper.instance;
            Intent intent = new Intent("com.tordevia.swiss.securium.I_HANGUP");
            intent.putExtra("sid", sessionId);
            broadcaster.sendBroadcast(intent);
        }
    }

    /**
     * An outgoing call answered by one of the peer's devices: the record turns answered, a
     * ConfirmCallTask is queued, the ringback stops and audio is routed with the saved speaker
     * state.
     */
    public void onCallAccepted(CallSession session) {
        if (isCurrentSession(session.message)) {
            ChatMessage currentCall = callSession;
            currentCall.setStatus(0);
            updateMessage(currentCall);
            emitEvent(CallEvent.CALL_ACCEPTED);
            PeerCall peerCall = WebRtcClient.getController().peerCall;
            String sessionId = session.message;
            peerCall.executor.execute(new ConfirmCallTask(peerCall, sessionId, session));
            audioRouter.stopSounds();
            audioRouter.requestAudioFocus();
            audioRouter.routeAudio(true, speakerWasOn);
            // Picks the answering device by resource; if it was never registered through
            // onPeerReady, the call is hung up.
            multiDevice.handleAcceptedElsewhere(session);
        }
    }

    public void setCallRecord(Contact record) {
        callRecord = record;
    }

    public void setAccount(final Account info) {
        WebRtcClient.getController().setIceServers(info);
    }

    public void setVideoQuality(VideoQuality quality) {
        this.videoQuality = quality;
        PeerCall peerCall = WebRtcClient.getController().peerCall;
        peerCall.executor.execute(new VideoQualityTask(peerCall, quality));
    }

    public void checkPeerReady(Jid jid) {
        final BaseMessage currentCall = callSession;
        // Only the counterpart's bare JID counts; the ready check then goes to that exact device.
        if (currentCall != null && TextUtils.equals(jid.bareAddress, currentCall.getCounterpart())) {
            sendReadyCheck(jid);
        }
    }

    public void onPeerReady(final Jid jid, final float weight) {
        if (callSession != null) {
            MultiDeviceState devices = multiDevice;
            boolean notify = false;

            // Devices register only before an answer and when the l_2.a comparison with
            // pendingPeer passes; a resource already present is ignored, so it gets the stored
            // signal only once.
            if (!devices.accepted && m.a0.l_2.a(multiDevice.pendingPeer, jid, true)) {
                String key = jid.resource;
                if (!devices.peers.containsKey(key)) {
                    devices.peers.put(key, devices.new PeerEntry(jid, weight));
                    devices.sendSignalToPeer(jid);
                    notify = true;
                }
            }

            // Only the first registered device starts the call. Example: if device A and then
            // device B report ready, A triggers the start and B is only registered and sent
            // pendingSignal.
            if (notify && multiDevice.peers.size() == 1) {
                // Snapshot of whether the TURN fetch has already finished.
                boolean remoteReady = this.remoteReady;

                // Deferred until the TURN credentials have been fetched.
                Runnable peerReadyOperation =
                        () -> {
                            if (callSession != null) {
                                mediaStarted = false;
                                CallController controller = WebRtcClient.getController();
                                String sessionId = callSession.getServerId();
                                PeerCall peerCall = controller.peerCall;
                                peerCall.executor.execute(() -> PeerCall.startCall(peerCall, sessionId));
                                if (pendingResume) {
                                    CallController resumeController = WebRtcClient.getController();
                                    boolean resume = pendingResume;
                                    PeerCall resumeCall = resumeController.peerCall;
                                    resumeCall.executor.execute(new ResumeTask(resumeCall, resume));
                                    pendingResume = false;
                                }
                            }
                        };

                // When the fetch is done the start runs at once; otherwise fetchTurnCredentials
                // runs it later.
                if (remoteReady) {
                    peerReadyOperation.run();
                    pendingAction = null;
                } else {
                    pendingAction = peerReadyOperation;
                }
                peerReady = true;
                emitEvent(CallEvent.PEER_READY);
            }
        }
    }

    public void handleAccept(String conversationId, XmppConnectionService service, final Jid jid, final String sessionId) {
        // Needs the current session, a non-null JID and a bare address matching the counterpart.
        // acceptedPeer is then the target for the forwarded ordinal-6 signal in onSessionState.
        if (isCurrentSession(sessionId) && jid != null && TextUtils.equals(callSession.getCounterpart(), jid.bareAddress)) {
            MultiDeviceState devices = multiDevice;
            devices.acceptedPeer = jid;
            service.setAcceptedPeer(devices.acceptedPeer, sessionId);
            service
                    .sendCallAccept(conversationId, jid, sessionId);
        }
    }

    /**
     * Answers an incoming call: the record turns answered, and the AnswerTask waits for the TURN
     * servers just as the peer-ready start does.
     */
    public void onAnswer(final SessionState sessionState) {
        ChatMessage currentCall = callSession;
        if (currentCall == null) return;

        currentCall.setStatus(0);
        updateMessage(currentCall);
        emitEvent(CallEvent.CALL_ACCEPTED);

        boolean remoteReady = this.remoteReady;

        Runnable acceptedOperation =
                () -> {
                    if (this.callSession != null) {
                        PeerCall peerCall = WebRtcClient.getController().peerCall;
                        String sessionId = sessionState.message;
                        peerCall.executor.execute(new AnswerTask(peerCall, sessionId, sessionState));
                    }
                };

        if (remoteReady) {
            acceptedOperation.run();
            pendingAction = null;
        } else {
            pendingAction = acceptedOperation;
        }

        audioRouter.stopSounds();
        audioRouter.requestAudioFocus();
        audioRouter.routeAudio(true, speakerWasOn);

        // Set last, after the audio routing.
        callState = CallState.ACCEPTED;
    }

    public void setMediaStatus(MediaStatus mediaStatus) {
        WebRtcClient.getController().callUpdateRequests.onNext(mediaStatus);
    }

    public void hangup(CallResult result) {
        // With no call this does nothing, so a second hangup after release is a no-op.
        if (callSession != null) {
            // Only a timeout shows a missed-call notification here; remote hangups do so in
            // onRemoteHangup.
            if (result == CallResult.TIMEOUT) {
                Context context = this.context;
                Conversation request = callRequest;
                NotificationHelper.showMissedCall(context, request.accountId, request.contactJidString, conversationId);
            }
            sendHangup(callSession.getServerId(), result);
            finishCall();
            // An answered call (status 0) plays the end sound and releases when it completes; an
            // unanswered call releases at once.
            if (callSession.getStatus() == 0) {
                audioRouter.playSound(R.raw.call_ended, false, new AudioRouter.SoundListener() {
                    @Override
                    public void onCompleted() {
                        CallManager.this.releaseCall();
                    }

                    @Override
                    public void onPrepared() {
                    }

                    @Override
                    public void onPlaying() {
                    }
                });
            } else {
                releaseCall();
            }
        }
    }

    public void onRemoteHangup(String sessionId, String reason) {
        // The busy toast and the missed-call notification do not depend on sessionId, so they
        // appear even when it is null or names another session.
        boolean busy = "busy".equals(reason);

        if (busy) {
            Toast.makeText(this.context, R.string.call_other_party_busy, Toast.LENGTH_LONG).show();
        } else {
            final BaseMessage currentCall = callSession;
            // The missed-call notification is shown only for an incoming call (mediaType 0) that
            // was never answered (status 5).
            if (currentCall != null && currentCall.getMediaType() == 0 && currentCall.getStatus() == 5) {
                Context context = this.context;
                Conversation request = callRequest;
                NotificationHelper.showMissedCall(context, request.accountId, request.contactJidString, conversationId);
            }
        }

        // Teardown happens only when sessionId names the current call; an answered call plays the
        // busy or the ended sound before releasing.
        if (sessionId != null) {
            ChatMessage currentCall = callSession;
            if (currentCall != null && sessionId.equals(currentCall.getServerId())) {
                finishCall();

                if (callSession.getStatus() == 0) {
                    this.audioRouter.playSound(
                            busy
                                    ? R.raw.call_busy
                                    : R.raw.call_ended,
                            false,
                            new AudioRouter.SoundListener() {
                                @Override
                                public void onCompleted() {
                                    CallManager.this.releaseCall();
                                }

                                @Override
                                public void onPrepared() {
                                }

                                @Override
                                public void onPlaying() {
                                }
                            });
                } else {
                    releaseCall();
                }
            }
        }
    }

    public boolean isCurrentSession(String sessionId) {
        ChatMessage currentCall = callSession;
        // TextUtils.equals treats two nulls as equal, so a null id matches a live call whose
        // server id is still null.
        return (currentCall != null) && (TextUtils.equals(sessionId, currentCall.getServerId()));
    }

    public static SessionDescription toSessionDescription(JingleElement.SdpData data) {
        SessionDescription res = null;
        // Returns null when the type or description is missing, or when fromCanonicalForm rejects
        // the type; for example "offer" becomes OFFER.
        if (data != null && data.type != null && data.description != null) {
            try {
                res = new SessionDescription(SessionDescription.Type.fromCanonicalForm(data.type), data.description);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    public static List<IceCandidate> toIceCandidates(final List<JingleElement.RtcCandidateData> candidates) {
        List<IceCandidate> result = new ArrayList<>();
        // Returns an empty list for null or empty input; a candidate whose construction throws is
        // skipped, and the others are kept.
        if (candidates != null && candidates.size() > 0) {
            for (JingleElement.RtcCandidateData e : candidates) {
                try {
                    result.add(new IceCandidate(e.sdpMid, e.sdpMLineIndex, e.sdp));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return result;
    }

    public final void emitEvent(CallEvent event) {
        // A Subject must not receive onNext from several threads at once, so events should be
        // emitted from one thread at a time.
        eventSubject.onNext(event);
    }

    public final void insertMessage(ChatMessage message) {
        final io.reactivex.disposables.Disposable disposable =
                AppDatabase.Companion.getMessageDao().saveMessage(message).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(() -> {}, error -> showError(error));
        disposables.add(disposable);
    }

    public void acquireWakeLock() {
        // Waiters on the old latch are released first, then a fresh one-count latch is installed
        // before the keep-alive job is queued under job id 1001.
        KeepAliveService.Companion.releaseWaiters();
        KeepAliveService.Companion.setLatch(new CountDownLatch(1));
        SecuriumApplication application = SecuriumApplication.instance;
        Intent intent = new Intent();
        JobIntentService.enqueueWork(application, new ComponentName(application, KeepAliveService.class), 1001, intent);
        try {
            // The lock is created once and reused; acquire has no timeout, so it is held until
            // releaseWakeLock, and failures are swallowed.
            if (wakeLock == null) {
                PowerManager pm =
                        (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                wakeLock =
                        pm.newWakeLock(
                                PowerManager.PARTIAL_WAKE_LOCK,
                                "com.example.app:VOIPCall");
                wakeLock.setReferenceCounted(false);
            }
            wakeLock.acquire();
        } catch (Exception e) {
            String errorMessage = "Failed to aquire wakelock: " + e.getLocalizedMessage();
        }
    }

    public void putDisplayName(String sid, DisplayName displayName) {
        displayNames.put(sid, displayName);
        hangup((CallResult) null);
    }

    /** The same instance as INSTANCE, under the name other callers use. */
    public static volatile CallManager instance;
    /** The call events, under the names the chat and call screens subscribe to. */
    public Subject<CallEvent> stateChanges;
    public Subject<CallEvent> callStates;
    /** The Jingle session of the current call, parked while the XMPP service reconnects. */
    public JingleSession pendingSession;
    /** Camera the call screen shows (null until chosen), and the speaker state it restores. */
    public Boolean frontCamera;
    public boolean speakerOn;

    public static CallManager getInstance() {
        // Returns null until a CallManager has been constructed.
        return INSTANCE;
    }

    /**
     * A mute chosen on the call screen before the first media packet: kept in pendingMute and
     * applied when media starts (WebRtcClient).
     */
    public boolean mediaPending;
    public boolean pendingMute;

    public boolean isMuted() {
        // Reads the mute state from the media tracks, not from pendingMute.
        return WebRtcClient.getController().peerCall.mediaTracks.isMuted();
    }

    /** Whether the call sends the camera (media flag 16). */
    public boolean isLocalVideoOn() {
        return PeerCall.hasFlag(WebRtcClient.getController().peerCall.getMediaFlags(), 16);
    }

    /** Answers the ringing incoming call with the caller's offer (notification or call screen). */
    public static void onOfferAccepted(SessionState offer) {
        INSTANCE.onAnswer(offer);
    }

    /** Ends the call from the notification or the call screen. */
    public static void onCallEnded(CallResult result) {
        INSTANCE.hangup(result);
    }

    /**
     * Places the outgoing call prepared by startCall(conversation, title, 1, sessionId): the
     * devices of peer are asked whether they are ready (onPeerReady answers), and the TURN
     * credentials are fetched meanwhile; the first ready device gets the offer.
     */
    public void call(Jid peer) {
        // pendingPeer is set before the ready check goes out, so early answers pass the
        // onPeerReady filter. Answers arriving before the TURN fetch ends are parked in
        // pendingAction.
        multiDevice.pendingPeer = peer;
        acquireWakeLock();
        fetchTurnCredentials();
        sendReadyCheck(peer);
    }

    /**
     * startCall under the chat screen's name. For an outgoing call the conversation's JID becomes
     * the peer whose devices' ready answers are taken, so answers to ready checks sent right after
     * this count even before call() runs.
     */
    public void prepare(Conversation request, String title, int direction, String sessionId) {
        startCall(request, title, direction, sessionId);
        // hasCall stays false when startCall returned early for an invalid direction, unless a
        // call already existed.
        if (direction == 1 && hasCall()) {
            multiDevice.pendingPeer = request.getJid();
        }
    }

    public boolean isCurrentCall(String sessionId) {
        return isCurrentSession(sessionId);
    }

    public boolean isActive() {
        return isCallActive();
    }

    public boolean isCallInProgress() {
        return hasCall();
    }

    public boolean isInCall() {
        return hasCall();
    }

    /** A call is going on, so screens show the in-call colours. */
    public boolean isEscalated() {
        // Same result as isActive and isCallActive: true between startCall and finishCall.
        return isCallActive();
    }

    public void setContact(Contact contact) {
        setCallRecord(contact);
    }

    public Contact getContact() {
        return getCallRecord();
    }

    public void saveAccount(Account account) {
        setAccount(account);
    }

    public void observeCallEvents() {
        subscribeToEvents();
    }

    public void startKeepAlive() {
        acquireWakeLock();
    }

    public void postCallEvent(CallEvent event) {
        emitEvent(event);
    }

    public void sendMessage(MediaStatus mediaStatus) {
        setMediaStatus(mediaStatus);
    }

    public void onHangupReceived(String sessionId, String reason) {
        onRemoteHangup(sessionId, reason);
    }

    public void acceptCall(CallSession session) {
        onCallAccepted(session);
    }

    public void broadcastHangup(String sessionId, CallResult result) {
        sendHangup(sessionId, result);
    }

    public void saveCall(ChatMessage message) {
        insertMessage(message);
    }

    public void ringing(String sessionId, DisplayName displayName) {
        putDisplayName(sessionId, displayName);
    }

    /** A call-resume request or resume push from the peer: answered like an accept. */
    public void resumeCall(String accountId, XmppConnectionService service, Jid jid, String sessionId) {
        // Names a conversation id but passes it through as accountId.
        handleAccept(accountId, service, jid, sessionId);
    }

    public void onRemoteAccepted(String accountId, XmppConnectionService service, Jid jid, String sessionId) {
        handleAccept(accountId, service, jid, sessionId);
    }

    /**
     * The peer acknowledged our answer (or updated answer) for the current session: the call
     * moves to STABLE.
     */
    public void cancelRingingFor(String sessionId) {
        if (isCurrentSession(sessionId)) {
            PeerCall peerCall = WebRtcClient.getController().peerCall;
            // Queues the two-argument ConfirmCallTask, without the CallSession that onCallAccepted
            // passes.
            peerCall.executor.execute(new ConfirmCallTask(peerCall, sessionId));
        }
    }

    public static class DefaultDisplayName extends DisplayName {
        @Override
        public String getDisplayName(Context context) {
            // Ignores its context and reads the localized default name from LocaleHelper's
            // resources.
            return LocaleHelper.resources.getString(R.string.default_contact_name);
        }
    }

    public static class FixedDisplayName extends DisplayName {
        public String name;

        public FixedDisplayName(String name) {
            this.name = name;
        }

        @Override
        public String getDisplayName(Context context) {
            // Returns the stored name as given, which may be null.
            return name;
        }
    }

    public abstract static class DisplayName {
        /**
         * Receives a Context so implementations can resolve localized names.
         */
        public abstract String getDisplayName(Context context);
    }

    /**
     * Per-call device-selection state; it is an inner class so it can set the enclosing manager's
     * peerInfo, and releaseCall resets every field.
     */
    public class MultiDeviceState {
        /**
         * JID whose devices' ready answers are accepted; set by call() and prepare().
         */
        public Jid pendingPeer;
        public Jid acceptedPeer;
        /**
         * The ordinal-2 session signal, replayed to each device as it registers.
         */
        public SessionState pendingSignal;
        /**
         * Once true, onPeerReady stops registering new devices.
         */
        public boolean accepted;
        /**
         * Weight of the accepted device, passed to the JingleInfo; 1.2 until a device answers.
         */
        public float gain = 1.2f;
        /**
         * Keyed by JID resource, so one entry exists per device of the peer.
         */
        public final Map<String, PeerEntry> peers = new HashMap<>();

        /**
         * A targeted hangup to one full address, with the answered-on-another-device reason.
         */
        public final void sendHangupToOthers(String sessionId, Jid destination) {
            BroadcastHelper broadcaster = BroadcastHelper.instance;
            String to = destination.fullAddress;
            String reason = CallResult.ANSWERED_ON_ANOTHER_DEVICE.toString();
            Intent intent = new Intent("com.tordevia.swiss.securium.I_HANGUP");
            intent.putExtra("sid", sessionId);
            intent.putExtra("to", to);
            intent.putExtra("reason", reason);
            broadcaster.sendBroadcast(intent);
        }

        public void handleAcceptedElsewhere(CallSession session) {
            final String sessionId = session.message;
            // The answering device is identified by the resource of the session's JID.
            final String peerKey = session.accountInfo.resource;
            final PeerEntry entry = peers.get(peerKey);

            if (entry == null) {
                CallManager.INSTANCE.hangup((CallResult) null);
            } else {
                acceptedPeer = entry.peer;
                gain = entry.weight;
                CallManager.this.peerInfo = new JingleInfo(gain);
                accepted = true;
                // Every other registered device gets a hangup. Example: with phone and laptop
                // registered, a phone answer sends the laptop a hangup.
                for (final String otherKey : peers.keySet()) {
                    if (otherKey != null && otherKey.equals(peerKey)) {
                        continue;
                    }
                    sendHangupToOthers(sessionId, peers.get(otherKey).peer);
                }
            }
        }

        public final void sendSignalToPeer(Jid jid) {
            // Does nothing until a signal has been stored or when no device is given.
            if (pendingSignal != null && jid != null) {
                WebRtcClient.getController().signalingEvents.onNext(new CallSession(pendingSignal, jid));
            }
        }

        public class PeerEntry {
            public Jid peer;
            /**
             * Taken from the weight reported in onPeerReady; it becomes gain if this device
             * answers.
             */
            public float weight;

            public PeerEntry(Jid peer, float weight) {
                this.peer = peer;
                this.weight = weight;
            }
        }
    }

    /**
     * Emitted in call order: PEER_READY on the first ready device, CALL_ACCEPTED on answer,
     * CALL_PAUSED/CALL_RESUMED around holds, CALL_HANGUP in finishCall and CALL_RELEASED last.
     */
    public enum CallEvent {
        PEER_READY,
        CALL_ACCEPTED,
        CALL_HANGUP,
        CALL_PAUSED,
        CALL_RESUMED,
        FIRST_MEDIA_PACKET_RECEIVED,
        CALL_RELEASED,
    }

    /**
     * Compared against FINISHING to suppress the connection-lost sound and to report whether a
     * call is active.
     */
    public enum CallState {
        INITIAL,
        OFFERED,
        TURN_CREDS_OBTAINED,
        ACCEPTED,
        FINISHING,
    }
}
