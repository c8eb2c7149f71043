/*
 * Holds one Jingle call session (sid, addresses, outgoing flag, owning manager and XMPP service),
 * builds Jingle IQs from these fields and sends them. For an outgoing session a HangupReceiver
 * turns the hang-up and on-hold broadcasts for its sid into session-terminate or session-info IQs.
 * Replies come back through ackListener or the listeners built in acceptSession and sendInfo,
 * which stop ringing on success or hand the reply to ackListener, where it can end the session.
 * The static setOnHold and sendAnswer apply the peer's hold and accept to CallManager;
 * JingleManager posts them to its handler.
 */
package app.call.jingle;

import com.tordevia.swiss.securium.R;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tordevia.swiss.securium.model.room.Account;
import com.tordevia.swiss.securium.xmpp.service.XmppConnectionService;

import app.broadcast.BroadcastHelper;
import app.call.PeerCall;
import app.call.SessionState;
import app.call.jingle.element.CallUpdateElement;
import app.call.jingle.element.JingleElement;
import app.call.jingle.element.ReasonElement;
import app.call.jingle.element.RtcOnHold;
import app.call.jingle.element.VoiceContent;
import app.jingle.session.Jid;
import app.presence.CallManager;
import app.webrtc.WebRtcClient;
import app.webrtc.session.CallSession;
import app.xml.XmlElement;
import app.xmpp.listeners.IqResultListener;
import app.xmpp.stanza.IqStanza;

import java.util.List;

public class JingleSession {

    /**
     * Reacts only to broadcasts whose "sid" extra equals this session's sid, so receivers of
     * several sessions can be registered at once.
     */
    public class HangupReceiver extends BroadcastReceiver {
        private HangupReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String sid = intent.getStringExtra("sid");
            if (sid != null && sid.equals(JingleSession.this.sessionId)) {
                // The hold request sends session-info with the "onhold" extra, which defaults to
                // false when absent.
                if ("com.tordevia.swiss.securium.I_ON_HOLD".equals(intent.getAction())) {
                    boolean onhold = intent.getBooleanExtra("onhold", false);
                    JingleSession jingleSession = JingleSession.this;
                    JingleElement requestHold = jingleSession.createIq("session-info");
                    requestHold.customElement = new RtcOnHold(onhold);
                    jingleSession.connectionService.sendIqWithCallback(jingleSession.accountJid, requestHold, jingleSession.ackListener);
                } else if ("com.tordevia.swiss.securium.I_HANGUP".equals(intent.getAction())) {
                    // An unknown or missing reason becomes SUCCESS; ANSWERED_ON_ANOTHER_DEVICE
                    // terminates only when the "to" extra equals the responder's full JID, and
                    // TextUtils.equals also counts two nulls as equal.
                    CallResult reason = CallResult.fromString(intent.getStringExtra("reason"));
                    if (reason == null) {
                        reason = CallResult.SUCCESS;
                    }
                    if (reason == CallResult.ANSWERED_ON_ANOTHER_DEVICE) {
                        if (TextUtils.equals(JingleSession.this.responder.fullJid, intent.getStringExtra("to"))) {
                            JingleSession.terminate(JingleSession.this, reason);
                        }
                    } else {
                        JingleSession.terminate(JingleSession.this, reason);
                    }
                }
            }
        }
    }

    public String sessionId;
    public Jid peer;
    public Jid responder;
    public Jid initiator;
    /**
     * Decides whether a broadcast receiver is registered and how ackListener treats replies.
     */
    public boolean outgoing;
    public String accountJid;
    public JingleManager manager;
    public XmppConnectionService connectionService;
    public HangupReceiver hangupReceiver;

    /**
     * sid and peer are only assigned when non-null; outgoing must be right when this runs, because
     * registerReceiver at the end checks it.
     */
    public JingleSession(JingleManager manager, boolean outgoing, String sid, Jid peer) {
        this.manager = manager;
        this.connectionService = manager.service;
        this.outgoing = outgoing;
        if (sid != null) {
            this.sessionId = sid;
        }
        if (peer != null) {
            this.peer = peer;
        }
        this.registerReceiver();
    }

    /**
     * Nothing happens without a call session or when its status is 5. Going on hold stores the
     * speaker state, pauses WebRTC, plays the on-hold sound and posts CALL_PAUSED; coming off hold
     * resumes the call only if the local side has not also put it on hold.
     */
    public static void setOnHold(boolean onHold) {
        CallManager callManager = CallManager.INSTANCE;
        if (callManager.callSession != null) {
            if (callManager.callSession.getStatus() != 5) {
                callManager.remoteHold = onHold;
                if (onHold) {
                    callManager.speakerWasOn = callManager.audioRouter.isSpeakerOn();
                    WebRtcClient.getInstance().setPaused(true);
                    callManager.audioRouter.play(R.raw.call_on_hold, true, null);
                    callManager.postCallEvent(CallManager.CallEvent.CALL_PAUSED);
                } else if (!callManager.localHold) {
                    callManager.resumeCall();
                }
            }
        }
    }

    /**
     * The argument is handed to ErrorRunnable as its session id, with the ERROR result's text as
     * the reason; the session leaves the list right away while the hang-up runs later on the
     * handler.
     */
    public final void sendError(String error) {
        ErrorRunnable errorRunnable = new ErrorRunnable(error, CallResult.ERROR.toString());
        CallManager.handler.post(errorRunnable);
        this.manager.removeSession(this);
    }

    /**
     * initiator must be non-null, since its fullJid becomes the initiator attribute; the IQ goes
     * from initiator to responder and carries this session's sid.
     */
    public final JingleElement createIq(String type) {
        JingleElement iq = new JingleElement();
        iq.jingle.setAttribute("action", type);
        iq.setFrom(this.initiator);
        iq.setTo(this.responder);
        iq.jingle.setAttribute("sid", this.sessionId);
        iq.jingle.setAttribute("initiator", this.initiator.fullJid);
        return iq;
    }

    /**
     * Any earlier receiver is unregistered first, so calling this again, as adoptPendingSession
     * does, replaces the registration instead of adding a second one.
     */
    public final void registerReceiver() {
        if (this.outgoing) {
            unregisterReceiver();
            this.hangupReceiver = new HangupReceiver();
            BroadcastHelper.instance.registerReceivers(new String[]{"com.tordevia.swiss.securium.I_HANGUP", "com.tordevia.swiss.securium.I_ON_HOLD"}, this.hangupReceiver);
        }
    }

    /**
     * Lets go of the session locally (no session-terminate is sent), as the XMPP service does when
     * it shuts down; a parked session registers again through JingleManager.adoptPendingSession.
     */
    public void close() {
        unregisterReceiver();
    }

    public void unregisterReceiver() {
        if (this.outgoing) {
            BroadcastHelper.instance.unregisterReceiver(this.hangupReceiver);
        }
    }

    /**
     * The reason element holds one child named callResult.toString(), the shape JingleManager
     * reads back as the reason text; the session is removed right after sending, without waiting
     * for the reply.
     */
    public static void terminate(JingleSession outgoingSession, CallResult callResult) {
        JingleElement terminateIq = outgoingSession.createIq("session-terminate");
        ReasonElement reasonElement = new ReasonElement();
        String reason = callResult.toString();
        reasonElement.content = null;
        XmlElement reasonChild = new XmlElement(reason);
        reasonElement.children.add(reasonChild);
        terminateIq.reasonElement = reasonElement;
        outgoingSession.connectionService.sendIqWithCallback(outgoingSession.accountJid, terminateIq, outgoingSession.ackListener);
        outgoingSession.manager.removeSession(outgoingSession);
    }

    /**
     * For an incoming session, or a reply that is not a JingleElement, only a reply of type -1
     * removes the session; for an outgoing session any JingleElement reply goes to sendError with
     * that reply's sid.
     */
    public IqResultListener ackListener = new IqResultListener() {
        @Override
        public void onIqResult(Account account, IqStanza iq) {
            if (!outgoing || !(iq instanceof JingleElement)) {
                if (iq.getType() == -1) {
                    manager.removeSession(JingleSession.this);
                }
            } else {
                sendError(((JingleElement) iq).getSessionId());
            }
        }
    };

    /**
     * Builds a SENDING_ANSWER CallSession from the remote SDP, candidates and initiator, and hands
     * it to CallManager.acceptCall.
     */
    public static void sendAnswer(String sid, JingleElement.SdpData sdp, List candidates, Jid initiator) {
        CallSession callSession = new CallSession(PeerCall.CallState.SENDING_ANSWER, sid, CallManager.toSessionDescription(sdp), CallManager.toIceCandidates(candidates), initiator);
        CallManager.INSTANCE.acceptCall(callSession);
    }

    /**
     * Only the session whose sid equals state.message sends session-accept; a reply of type 1
     * stops ringing for that sid, any other reply goes to ackListener.
     */
    public void acceptSession(SessionState state) {
        if (state.message != null && state.message.equals(this.sessionId)) {
            JingleElement iq = createIq("session-accept");
            iq.setVersion("1.2");
            iq.customElement = new VoiceContent(state);
            IqResultListener iqResultListener = (account, responseIq) -> {
                if (responseIq.getType() == 1) {
                    CallManager.INSTANCE.cancelRingingFor(state.message);
                } else {
                    this.ackListener.onIqResult(account, responseIq);
                }
            };
            this.connectionService.sendIqWithCallback(this.accountJid, iq, iqResultListener);
        }
    }

    public void sendInfo(SessionState state) {
        JingleElement iq = createIq("session-info");
        iq.customElement = new CallUpdateElement(state);
        IqResultListener ackListener = this.ackListener;
        // An updated answer uses the same reply handling as acceptSession; other states use
        // ackListener directly.
        if (state.state == PeerCall.CallState.SENDING_UPDATED_ANSWER) {
            ackListener = (account, iq1) -> {
                if (iq1.getType() == 1) {
                    CallManager.INSTANCE.cancelRingingFor(state.message);
                } else {
                    this.ackListener.onIqResult(account, iq1);
                }
            };
        }
        this.connectionService.sendIqWithCallback(this.accountJid, iq, ackListener);
    }
}
