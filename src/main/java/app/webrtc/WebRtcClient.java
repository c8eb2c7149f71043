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

import q.c.f0.a;
import q.c.f0.b;

public class WebRtcClient extends CallController {
    public static volatile WebRtcClient instance;
    public a<SessionState> sessions = new a<>();
    public b<CallSession> sessionEvents = new b<>();
    public b<MediaStatus> events = new b<>();

    public WebRtcClient(Context context) {
        super(context);
        lifecycle.foreground
                .b(q.c.z.a.a.a())
                .a(q.c.z.a.a.a())
                .b(received -> {
                    if (received) {
                        CallManager callManager = CallManager.INSTANCE;
                        ChatMessage callMessage = callManager.callMessage;
                        // Report the first media packet only once per call
                        if (callMessage != null && !callManager.mediaStarted) {
                            callManager.mediaStarted = true;
                            callMessage.markConnected();
                            callManager.updateCallMessage(callManager.callMessage);
                            callManager.onCallEvent(CallManager.CallEvent.FIRST_MEDIA_PACKET_RECEIVED);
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
        String env = account.productID;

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

        PeerConnection.IceServer turnIceServer = PeerConnection.IceServer
                .builder(turnServer)
                .setUsername(turnCredentials.username)
                .setPassword(turnCredentials.password)
                .setTlsCertPolicy(PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE)
                .createIceServer();

        PeerCall peerCall = getInstance().controller;
        List<PeerConnection.IceServer> turnServers = Collections.singletonList(turnIceServer);
        peerCall.extraIceServers.clear();
        peerCall.extraIceServers.addAll(turnServers);
    }

    public void setIceServers(Account account) {
        String env = account.productID;
        String login = account.jid.localPart;
        String password = account.password;

        String stunServer;
        int stunPort = SettingsHolder.getGlobalInstance().getStunPort();
        if (stunPort > 0) {
            stunServer = String.format(Locale.ENGLISH, "stun:%s.voip.example:%d", env, stunPort);
        } else {
            stunServer = String.format(Locale.ENGLISH, "stun:%s.voip.example:3478", env);
        }

        PeerConnection.IceServer stunIceServer = new PeerConnection.IceServer(stunServer);

        PeerCall peerCall = getInstance().controller;
        List<PeerConnection.IceServer> stunServers = Collections.singletonList(stunIceServer);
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

    @Override
    public void onStateChanged(SessionState state) {
        CallManager.INSTANCE.onSignal(state);
    }
}
