/*
 * Drives WebRTC calls as a single shared controller, feeding ICE server lists into the underlying
 * PeerCall and bridging its events to CallManager. The constructor watches the stats monitor's
 * receiving signal on the main thread. On the first media of a call, it applies any pending mute
 * and stamps the call message's start time. setIceServers installs one STUN and one TURN entry
 * built from account credentials, while setTurnServer replaces only the TURN entry with issued
 * credentials. The remaining methods are thin wrappers over the parent controller, and each
 * session state change is forwarded to CallManager.
 */
package app.webrtc;

import android.content.Context;

import com.tordevia.swiss.securium.model.room.Account;

import app.call.CallController;
import app.call.MediaStatus;
import app.call.PeerCall;
import app.call.SessionState;
import chat.message.model.ChatMessage;
import app.presence.CallManager;
import app.settings2.SettingsHolder;
import app.turn.TurnCredentials;
import app.webrtc.session.CallSession;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.webrtc.PeerConnection;

import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

public class WebRtcClient extends app.voip.controller.VoipCallController {
    /**
     * Read by getInstance, which throws until this is set; volatile makes a write from one thread
     * visible to the others.
     */
    public static volatile WebRtcClient instance;
    /**
     * BehaviorSubject replays its latest value to new subscribers; the two PublishSubjects below
     * deliver only events emitted after subscription.
     */
    public BehaviorSubject<SessionState> sessions = BehaviorSubject.create();
    public PublishSubject<CallSession> signalingEvents = PublishSubject.create();
    public PublishSubject<MediaStatus> callUpdateRequests = PublishSubject.create();

    public WebRtcClient(Context context) {
        super(context);
        controller.statsMonitor.receivingSubject
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(received -> {
                    // False emissions are ignored, so media stopping does not reset any call state
                    // here.
                    if (received) {
                        CallManager callManager = CallManager.INSTANCE;
                        ChatMessage callMessage = callManager.callSession;
                        // Report the first media packet only once per call
                        if (callMessage != null && !callManager.mediaStarted) {
                            callManager.mediaStarted = true;
                            callManager.wasConnected = true;
                            // A mute requested before media flowed is held in pendingMute and
                            // applied now, then the pending flag is cleared.
                            if (callManager.mediaPending) {
                                callManager.mediaPending = false;
                                setMuted(callManager.pendingMute);
                            }
                            callMessage.markStartTime();
                            callManager.updateMessage(callManager.callSession);
                            callManager.emitEvent(CallManager.CallEvent.FIRST_MEDIA_PACKET_RECEIVED);
                        }
                    }
                });
    }

    public static WebRtcClient getInstance() {
        if (instance == null) {
            throw new RuntimeException("WebRtcClient not initialized. Please call WebRtcClient.init(Context c) first");
        }

        return instance;
    }

    public void setTurnServer(Account account, TurnCredentials turnCredentials) {
        String env = account.getProductID();

        String turnPrefix = "turn";
        // TLS is the default: the URI scheme is turns unless TURN_OVER_SSL is stored as false.
        if (SettingsHolder.getGlobalInstance().prefs.getBoolean("TURN_OVER_SSL", true)) {
            turnPrefix = "turns";
        }

        String turnServer;
        int turnPort = SettingsHolder.getGlobalInstance().getTurnPort();
        // A port of zero or less leaves the port out, so 5349 gives a URI ending in :5349 while 0
        // gives one with no port.
        if (turnPort > 0) {
            turnServer = String.format(Locale.ENGLISH, "%s:%s.voip.example:%d", turnPrefix, env, turnPort);
        } else {
            turnServer = String.format(Locale.ENGLISH, "%s:%s.voip.example", turnPrefix, env);
        }

        PeerConnection.IceServer turnIceServer = PeerConnection.IceServer
                .builder(turnServer)
                .setUsername(turnCredentials.username)
                .setPassword(turnCredentials.password)
                .setTlsCertPolicy(PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE)
                .createIceServer();

        // Writes to the singleton's controller, which need not be this object's. Clearing first
        // leaves exactly one TURN entry. setIceServers also rewrites this list, so whichever runs
        // last decides the TURN credentials.
        PeerCall peerCall = getInstance().controller;
        List<PeerConnection.IceServer> turnServers = Collections.singletonList(turnIceServer);
        peerCall.extraIceServers.clear();
        peerCall.extraIceServers.addAll(turnServers);
    }

    public void setIceServers(Account account) {
        String env = account.getProductID();
        String login = account.getJid().localPart;
        String password = account.getPassword();

        String stunServer;
        int stunPort = SettingsHolder.getGlobalInstance().getStunPort();
        // Unlike TURN, a non-positive STUN port falls back to 3478 instead of being left out.
        if (stunPort > 0) {
            stunServer = String.format(Locale.ENGLISH, "stun:%s.voip.example:%d", env, stunPort);
        } else {
            stunServer = String.format(Locale.ENGLISH, "stun:%s.voip.example:3478", env);
        }

        PeerConnection.IceServer stunIceServer = new PeerConnection.IceServer(stunServer);

        PeerCall peerCall = getInstance().controller;
        List<PeerConnection.IceServer> stunServers = Collections.singletonList(stunIceServer);
        // STUN servers go in iceServers and TURN servers in extraIceServers; each list is cleared
        // and refilled with one entry.
        peerCall.iceServers.clear();
        peerCall.iceServers.addAll(stunServers);


        String turnPrefix = "turn";
        if (SettingsHolder.getGlobalInstance().prefs.getBoolean("TURN_OVER_SSL", true)) {
            turnPrefix = "turns";
        }

        String turnServer;
        int turnPort = SettingsHolder.getGlobalInstance().getTurnPort();
        if (turnPort > 0) {
            turnServer = String.format(Locale.ENGLISH, "%s:%s.voip.example:%d", turnPrefix, env, turnPort);
        } else {
            turnServer = String.format(Locale.ENGLISH, "%s:%s.voip.example", turnPrefix, env);
        }

        // Here the whole login:password pair is the TURN username and the password is a literal
        // asterisk, unlike the issued credentials used by setTurnServer.
        PeerConnection.IceServer turnIceServer = PeerConnection.IceServer
                .builder(turnServer)
                .setUsername(login + ':' + password)
                .setPassword("*")
                .setTlsCertPolicy(PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE)
                .createIceServer();

        PeerCall turnPeerCall = getInstance().controller;
        List<PeerConnection.IceServer> turnServers = Collections.singletonList(turnIceServer);
        turnPeerCall.extraIceServers.clear();
        turnPeerCall.extraIceServers.addAll(turnServers);
    }

    /** The controller CallManager drives: the one instance. */
    public static WebRtcClient getController() {
        return getInstance();
    }

    /**
     * Hold (local or remote) pauses the local media; resuming brings back what the call's media
     * flags allow.
     */
    public void setOnHold(boolean onHold) {
        setPaused(onHold);
    }

    /** Rolls the given session back to idle and closes the peer connection. */
    public void endSession(String sessionId) {
        postMessage(sessionId);
    }

    /** Call-stats polling on or off (the CALL_STATS_ENABLED setting). */
    public void setEnabledReporting(boolean enabled) {
        setEnabledFlag(enabled);
    }

    /** Adds and removes local media (4 microphone, 16 camera) by renegotiating the call. */
    public void setVideoFlags(int addedFlags, int removedFlags) {
        updateStreamFlags(addedFlags, removedFlags);
    }

    @Override
    public void onStateChanged(SessionState state) {
        // Each state change goes straight to the CallManager singleton.
        CallManager.INSTANCE.onSessionState(state);
    }
}
