/*
 * Translates between WebRTC call signalling and Jingle IQ stanzas sent over XMPP. The constructor
 * subscribes to the WebRTC client's signalling events and call-update requests on one shared
 * single-thread scheduler. A local offer becomes a new outgoing session plus a session-initiate;
 * answers, renegotiations and update requests are sent through the sessions in the sessions list.
 * handleIq takes incoming Jingle IQs: a session-initiate creates a session and may post
 * incoming-call setup to CallManager's handler, while other actions are matched to a held session
 * and acknowledged, or answered with an unknown-session error. sendFile is a separate path that
 * uploads a queued file and posts its info line as a chat message.
 */
package app.call.jingle;

import android.telephony.TelephonyManager;

import com.tordevia.swiss.securium.R;
import com.tordevia.swiss.securium.database.AppDatabase;
import com.tordevia.swiss.securium.model.room.Account;
import com.tordevia.swiss.securium.xmpp.service.XmppConnectionService;

import app.alerts.NotificationHelper;
import app.call.CallController;
import app.call.PeerCall;
import app.call.SessionState;
import app.call.UpdatedAnswerTask;
import app.call.jingle.element.CallUpdateRequest;
import app.call.jingle.element.JingleElement;
import app.call.jingle.element.VoiceContent;
import app.jingle.session.Jid;
import d.a.a.a.s0.LocaleHelper;
import m.a0.l_2;
import app.presence.AccountManager2;
import app.presence.CallManager;
import app.settings2.SettingsHolder;
import app.webrtc.WebRtcClient;
import app.xml.XmlElement;
import app.xmpp.service.ServiceHolder;
import app.xmpp.stanza.IqStanza;
import app.db.conversation.ConversationDao;
import chat.message.model.ChatMessage;
import chat.message.model.Contact;
import chat.message.model.Conversation;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

public class JingleManager extends ServiceHolder {
    /**
     * Copy-on-write because the list is read on the scheduler thread and changed by handleIq,
     * removeSession, adoptPendingSession and updateResponder from other callers; each for-each
     * loop walks a snapshot, so removing a session inside a loop does not throw
     * ConcurrentModificationException.
     */
    public List<JingleSession> sessions = new CopyOnWriteArrayList<>();
    public Disposable offerSubscription;
    public Disposable infoSubscription;
    /** The same two subscriptions, under the names the XMPP service disposes of them by. */
    public Disposable receiveDisposable;
    public Disposable sendDisposable;

    public JingleManager(XmppConnectionService service) {
        super(service);
        // Both subscriptions observe on this one executor, so signalling events and call-update
        // requests are handled one at a time in arrival order and do not run concurrently with
        // each other.
        Scheduler scheduler = Schedulers.from(Executors.newSingleThreadExecutor());
        offerSubscription = WebRtcClient.getInstance().signalingEvents.observeOn(scheduler)
                .subscribe(sessionState -> {
                    try {
                        // SENDING_OFFER starts an outgoing call; a session is only created when
                        // there is a current account and the service reports it connected,
                        // otherwise the offer's message goes to CallManager.ringing instead.
                        if (sessionState.state == PeerCall.CallState.SENDING_OFFER) {
                            Account account = AccountManager2.getInstance().getCurrentAccount();
                            if (account != null && this.service.isAccountConnected(account)) {
                                // Passing true makes the session outgoing, so its constructor
                                // registers the hang-up/on-hold receiver; it is added to the list
                                // before the IQ is sent, so a reply handled by handleIq can
                                // already find it.
                                JingleSession jingleSession = new JingleSession(this, true, sessionState.message, sessionState.accountInfo);
                                sessions.add(jingleSession);
                                ConversationDao conversationDao = AppDatabase.Companion.getCallDao();
                                Jid peer = sessionState.accountInfo;
                                // Looks up the conversation with the callee for this account,
                                // creating it if absent, keyed by the peer's node and bare JID.
                                Conversation conversation = conversationDao.getOrCreateConversation(peer.node, account.getId(), peer.bareJid, false);
                                new ChatMessage(conversation, "", 0);
                                // initiator and responder must be set before createIq, which
                                // writes them as from/to and reads initiator.fullJid; the local
                                // account is the initiator and the callee is both peer and
                                // responder.
                                jingleSession.accountJid = account.getId();
                                jingleSession.initiator = account.getJid();
                                jingleSession.peer = sessionState.accountInfo;
                                jingleSession.responder = jingleSession.peer;
                                // The sid in this IQ is the one the constructor took from
                                // sessionState.message; VoiceContent is built from the whole
                                // session state.
                                JingleElement initiateIq = jingleSession.createIq("session-initiate");
                                initiateIq.customElement = new VoiceContent(sessionState);
                                initiateIq.setVersion("1.2");
                                // The reply is handled by the session's ackListener, which can
                                // remove the session again.
                                jingleSession.connectionService.sendIqWithCallback(jingleSession.accountJid, initiateIq, jingleSession.ackListener);
                            } else {
                                CallManager.INSTANCE.ringing(sessionState.message, new CallManager.DefaultDisplayName());
                            }
                        } else if (sessionState.state == PeerCall.CallState.SENDING_ANSWER) {
                            // Answers go to every held session, but acceptSession itself ignores
                            // each session whose sid differs from sessionState.message.
                            for (JingleSession session : sessions) {
                                session.acceptSession(sessionState);
                            }
                        } else if (sessionState.state == PeerCall.CallState.SENDING_UPDATED_OFFER) {
                            // Updated offers and answers are sent by sendInfo to each held session
                            // as it stands.
                            for (JingleSession session : sessions) {
                                session.sendInfo(sessionState);
                            }
                        } else if (sessionState.state == PeerCall.CallState.SENDING_UPDATED_ANSWER) {
                            for (JingleSession session : sessions) {
                                session.sendInfo(sessionState);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
        infoSubscription = WebRtcClient.getInstance().callUpdateRequests.observeOn(scheduler)
                .subscribe(callUpdate -> {
                    // Each call-update request becomes a session-info IQ to every held session,
                    // carrying a CallUpdateRequest built from the enabled flag.
                    for (JingleSession session : sessions) {
                        JingleElement infoElement = session.createIq("session-info");
                        if (callUpdate != null) {
                            infoElement.customElement = new CallUpdateRequest(callUpdate.enabled);
                        }
                        session.connectionService.sendIqWithCallback(session.accountJid, infoElement, session.ackListener);
                    }
                });
        // The alias fields hold the same Disposable objects, so disposing through either name ends
        // the same subscription.
        receiveDisposable = offerSubscription;
        sendDisposable = infoSubscription;
    }

    /**
     * The receiver is unregistered before removal, so hang-up and hold broadcasts stop reaching a
     * session once it has left the list.
     */
    public void removeSession(JingleSession jingleSession) {
        if (jingleSession != null) {
            jingleSession.unregisterReceiver();
        }
        this.sessions.remove(jingleSession);
    }

    /**
     * Entry point for an incoming Jingle IQ of the given account; the action attribute is compared
     * case-insensitively.
     */
    public void handleIq(Account account, final JingleElement element) {
        if ("session-initiate".equalsIgnoreCase(element.jingle.getAttribute("action"))) {
            // The new session's outgoing flag is element.hasRtcData, so only an initiate carrying
            // RTC data gets a hang-up receiver and the immediate reply below.
            JingleSession jingleSession = new JingleSession(this, element.hasRtcData, null, null);
            // For an incoming initiate the sender is stored as both initiator and responder, and
            // the local account JID as peer; createIq uses initiator and responder for every later
            // IQ of this session.
            jingleSession.responder = element.getFrom();
            jingleSession.accountJid = account.getId();
            jingleSession.initiator = element.getFrom();
            jingleSession.peer = account.getJid();
            jingleSession.sessionId = element.getSessionId();
            jingleSession.sessionId = element.getSessionId();
            if (jingleSession.outgoing) {
                // createReply(1) is the form handleIq uses further down for a successful action,
                // so the initiate is acknowledged at once.
                IqStanza result = element.createReply(1);
                jingleSession.connectionService.sendIqForAccountWithCallback(account, result, null);
            }
            sessions.add(jingleSession);
            // The conversation and contact lookups run here on the calling thread; the Runnable
            // posted to CallManager's handler only captures their results and the element's
            // values.
            if (element.hasRtcData) {
                String sessionId = element.getSessionId();
                JingleElement.SdpData sdpData = element.sdpInfo;
                List candidates = element.candidates;
                float gain = element.versionNumber;
                Conversation conversation = AppDatabase.Companion.getCallDao().getOrCreateConversation(element.getFrom().node, account.getId(), element.getFrom().bareJid, false);
                Contact contact = AppDatabase.Companion.getSessionDao().findContact(account.getId(), element.getFrom().bareJid);
                Runnable offerRunnable = () -> {
                    SessionState offer = new SessionState(PeerCall.CallState.SENDING_OFFER, sessionId, CallManager.toSessionDescription(sdpData), CallManager.toIceCandidates(candidates));
                    CallManager callManager = CallManager.INSTANCE;
                    Jid initiator = element.getFrom().toBareJid();
                    // Busy check: if a call session already exists or TelephonyManager reports a
                    // state other than 0 (CALL_STATE_IDLE), the offer is hung up as BUSY, a
                    // missed-call entry with the offer's sid as server id is saved and notified,
                    // and no call is started.
                    if (callManager.callSession != null || ((TelephonyManager) callManager.context.getSystemService("phone")).getCallState() != 0) {
                        callManager.broadcastHangup(offer.message, CallResult.BUSY);
                        String sessionId1 = offer.message;
                        ChatMessage missedEvent = new ChatMessage(conversation, 5, 0);
                        missedEvent.setServerId(sessionId1);
                        missedEvent.refreshDuration();
                        callManager.saveCall(missedEvent);
                        //Notification
                        NotificationHelper.showMissedCall(callManager.context, conversation.accountId, conversation.contactJidString, callManager.conversationId);
                        return;
                    }
                    String contactName;
                    // Because && binds tighter than ||, the protected-contact label (with
                    // mediaReady true) is chosen when the contact is marked anonymous or whenever
                    // the global isVibrationEnabled setting is on, even with no contact row;
                    // otherwise the contact's name, or the raw contact JID when there is no
                    // contact, is shown with mediaReady false.
                    if (contact != null && contact.isAnonymousCall || SettingsHolder.getGlobalInstance().isVibrationEnabled()) {
                        contactName = LocaleHelper.resources.getString(R.string.protected_contact);
                        callManager.mediaReady = true;
                    } else if (contact != null) {
                        contactName = contact.getName();
                        callManager.mediaReady = false;
                    } else {
                        contactName = conversation.contactJidString;
                        callManager.mediaReady = false;
                    }
                    // The call is started before the offer is pushed into the WebRTC client's
                    // sessions stream; the accepted peer recorded for multi-device handling is the
                    // sender's bare JID.
                    callManager.startCall(conversation, contactName, 0, offer.message);
                    WebRtcClient.getInstance().sessions.onNext(offer);
                    CallManager.MultiDeviceState multiDeviceState = callManager.multiDevice;
                    multiDeviceState.acceptedPeer = initiator;
                    multiDeviceState.gain = gain;
                    callManager.peerInfo = new JingleInfo(gain);
                    callManager.callState = CallManager.CallState.OFFERED;
                    callManager.fetchTurnCredentials();
                };
                // Posting moves every CallManager state change for this offer onto its handler's
                // thread.
                CallManager.handler.post(offerRunnable);
            }
        } else {
            // A session matches when the account id and sid are equal and l_2.a(responder, sender,
            // false) holds; the first match gets the single reply and the method returns.
            for (JingleSession session : sessions) {
                if (account.getId().equals(session.accountJid) &&
                        session.sessionId.equals(element.getSessionId()) && l_2.a(session.responder, element.getFrom(), false)) {
                    boolean success = false;
                    // On session-terminate, only an outgoing session posts the hang-up and leaves
                    // the list; the reason text is the name of the reason element's single child,
                    // e.g. a reason holding one child busy gives "busy", while zero or several
                    // children give null.
                    if ("session-terminate".equalsIgnoreCase(element.jingle.getAttribute("action"))) {
                        XmlElement reason = element.reasonElement;
                        if (session.outgoing) {
                            String sessionId = element.getSessionId();
                            String reasonText = (reason != null && reason.children != null && reason.children.size() == 1) ? reason.children.get(0).getName() : null;
                            TerminateRunnable terminateRunnable = new TerminateRunnable(sessionId, reasonText);
                            CallManager.handler.post(terminateRunnable);
                            session.manager.removeSession(session);
                        }
                        success = true;
                    } else if ("session-accept".equalsIgnoreCase(element.jingle.getAttribute("action"))) {
                        // On session-accept, an outgoing session posts sendAnswer to the handler,
                        // which builds a CallSession from the remote SDP and candidates and passes
                        // it to CallManager.acceptCall.
                        if (session.outgoing) {
                            String sessionId = element.getSessionId();
                            JingleElement.SdpData sdp = element.sdpInfo;
                            List candidates = element.candidates;
                            Jid initiator = element.getFrom();
                            Runnable answerRunnable = () -> JingleSession.sendAnswer(sessionId, sdp, candidates, initiator);
                            CallManager.handler.post(answerRunnable);
                        }
                        success = true;
                    } else if ("session-info".equalsIgnoreCase(element.jingle.getAttribute("action")) && element.getSessionId() != null) {
                        if (element.callUpdateRequested) {
                            CallController controller = WebRtcClient.getInstance();
                            String sessionId = element.getSessionId();
                            // The ICE restart flag is passed to performUpdateCall as 1 or 0, and
                            // the work runs on the PeerCall's own executor, not on this thread.
                            int iceRestart = element.iceRestart ? 1 : 0;
                            PeerCall peerCall = controller.peerCall;
                            peerCall.executor.execute(() -> PeerCall.performUpdateCall(peerCall, sessionId, iceRestart, 0));
                        } else if (element.callUpdateStarted) {
                            SessionDescription sessionDescription = CallManager.toSessionDescription(element.sdpInfo);
                            List<IceCandidate> candidates = CallManager.toIceCandidates(element.candidates);
                            // An updated offer without a parsable session description is
                            // acknowledged but not applied; the same holds for an updated answer
                            // below.
                            if (sessionDescription != null) {
                                CallController controller = WebRtcClient.getInstance();
                                SessionState updatedOffer = new SessionState(PeerCall.CallState.SENDING_UPDATED_OFFER, element.getSessionId(), sessionDescription, candidates);
                                PeerCall peerCall = controller.peerCall;
                                String sessionId = updatedOffer.message;
                                peerCall.executor.execute(() -> PeerCall.applyRemoteDescription(peerCall, sessionId, updatedOffer));
                            }
                        } else if (element.callUpdateAccepted) {
                            SessionDescription sessionDescription = CallManager.toSessionDescription(element.sdpInfo);
                            List<IceCandidate> candidates = CallManager.toIceCandidates(element.candidates);
                            if (sessionDescription != null) {
                                CallController controller = WebRtcClient.getInstance();
                                SessionState updatedAnswer = new SessionState(PeerCall.CallState.SENDING_UPDATED_ANSWER, element.getSessionId(), sessionDescription, candidates);
                                PeerCall peerCall = controller.peerCall;
                                String sessionId = updatedAnswer.message;
                                peerCall.executor.execute(new UpdatedAnswerTask(peerCall, sessionId, updatedAnswer));
                            }
                        } else if (element.hasOnHold) {
                            boolean onHold = element.onHoldValue;
                            Runnable onHoldRunnable = () -> JingleSession.setOnHold(onHold);
                            CallManager.handler.post(onHoldRunnable);
                        }
                        success = true;
                    } else {
                        // Any other action leaves success false, so the sender receives the
                        // createReply(-1) form.
                        String str = "packet arrived in connection. action was ";
                        StringBuilder sb = new StringBuilder();
                        sb.append(str);
                        sb.append(element.jingle.getAttribute("action"));
                        sb.toString();
                    }
                    // Replies go through the session's connection service for its account id, with
                    // no result listener.
                    IqStanza result = success ? element.createReply(1) : element.createReply(-1);
                    session.connectionService.sendIqWithCallback(session.accountJid, result, null);
                    return;
                }
            }
            // No held session matched: the error reply has its content cleared and a cancel-type
            // error holding item-not-found (XMPP stanza errors) and unknown-session (Jingle
            // errors), and is sent through this manager's service, since there is no session to
            // send through.
            IqStanza error = element.createReply(-1);
            error.content = null;
            XmlElement errorElement = new XmlElement("error");
            error.children.add(errorElement);
            errorElement.setAttribute("type", "cancel");
            errorElement.addChild("item-not-found", "urn:ietf:params:xml:ns:xmpp-stanzas");
            errorElement.addChild("unknown-session", "urn:xmpp:jingle:errors:1");
            this.service.sendIqForAccountWithCallback(account, error, null);
        }
    }

    /**
     * Takes over the session parked in CallManager.pendingSession, leaving that field set; the
     * session's receiver is registered again only if it is outgoing.
     */
    public void adoptPendingSession() {
        JingleSession jingleSession = CallManager.INSTANCE.pendingSession;
        if (jingleSession != null) {
            XmppConnectionService service = this.service;
            // manager and connectionService are replaced first, because later IQs are sent through
            // connectionService and removal goes through manager.
            jingleSession.manager = this;
            jingleSession.connectionService = service;
            jingleSession.registerReceiver();
            sessions.add(jingleSession);
        }
    }

    /**
     * Replaces the responder of the first session with this sid whose stored responder has the
     * same bare JID, e.g. node@domain becoming node@domain/res once the full address is known; a
     * null argument or no match changes nothing.
     */
    public void updateResponder(Jid responder, String sid) {
        if (responder != null && sid != null) {
            for (JingleSession session : sessions) {
                if (sid.equals(session.sessionId) && session.responder.bareJid.equals(responder.bareJid)) {
                    session.responder = responder;
                    return;
                }
            }
        }
    }

    /**
     * Sends a file that was queued for sharing while offline: it is uploaded to the file service
     * (status check, token, upload, as the chat screen does) and its info line ("name\nsize\nfileId: id")
     * goes as a message into the current account's conversation with the JID. Nothing is sent
     * when the file or the conversation is missing or a step fails.
     */
    public void sendFile(final Jid to, final String path) {
        final XmppConnectionService service = this.service;
        // A missing recipient, path or current account ends the method before any network request.
        if (to == null || path == null || service.currentAccount == null) {
            return;
        }
        final java.io.File file = new java.io.File(path);
        if (!file.isFile()) {
            return;
        }
        final String accountId = service.currentAccount.accountId;
        // Each step runs only after the previous Single succeeds; an error at any step skips the
        // rest and reaches the printStackTrace handler.
        final app.net.api.BackendApi api = app.net.api.ApiClient.getInstance().createApi();
        api.checkStatus()
                .flatMap(status -> {
                    // A status other than "success" is turned into an error here, so no token is
                    // requested.
                    if (!"success".equals(status.status)) {
                        throw new IllegalStateException("file service unavailable: " + status.status);
                    }
                    return api.authenticate(new app.net.model.TokenResponse(1));
                })
                .flatMap(token -> api.uploadFile("Bearer " + token.token,
                        okhttp3.MultipartBody.Part.createFormData("file2transfer", file.getName(),
                                okhttp3.RequestBody.create(okhttp3.MediaType.parse("*/*"), file))))
                .flatMapCompletable(info -> {
                    // The conversation is looked up by account id and the recipient's bare JID and
                    // is not created, so a missing one completes without a message.
                    Conversation conversation = AppDatabase.Companion.getCallDao().find(accountId, to.toBareJid().toString());
                    if (conversation == null) {
                        return io.reactivex.Completable.complete();
                    }
                    int size = info.size;
                    // Decimal units with integer division: 1000 gives "1000 B", 1500 gives "1 KB",
                    // 999999 gives "999 KB" and 2500000 gives "2 MB".
                    String sizeText = 1000 >= size ? size + " B"
                            : (1000 >= size / 1000 ? size / 1000 + " KB" : size / 1000000 + " MB");
                    return service.sendMessageBody(conversation, info.fileName + "\n" + sizeText + "\nfileId: " + info.fileId);
                })
                .subscribeOn(Schedulers.io())
                .subscribe(() -> { }, Throwable::printStackTrace);
    }
}
