package app.crypto.state;

import android.text.TextUtils;

import com.tordevia.swiss.securium.database.AppDatabase;
import com.tordevia.swiss.securium.xmpp.service.XmppConnectionService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.db.conversation.ConversationDao;
import app.xmpp.service.ChatServiceRegistry;
import app.xmpp.stanza.IqStanza;
import chat.message.model.ChatConversation;
import chat.message.model.Conversation;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import net.java.otr4j.OtrEngineHost;
import net.java.otr4j.OtrEngineListener;
import net.java.otr4j.OtrException;
import net.java.otr4j.session.Session;
import net.java.otr4j.session.SessionID;
import net.java.otr4j.session.SessionImpl;
import net.java.otr4j.session.SessionStatus;

/**
 * The OTR session hub (the chat screen knows it as OtrManager): one otr4j session per account and
 * contact, the encryption state and SMP state of each, and the listeners told of every change.
 * Sessions run on the OtrEngineHost that the connection side registers for each account.
 */
public class AvatarFetcher implements OtrEngineListener, app.crypto.OtrSession.Listener {

    /**
     * Two names for one object.
     */
    public static final AvatarFetcher INSTANCE = new AvatarFetcher();
    public static final AvatarFetcher instance = INSTANCE;

    public static final String PROTOCOL = "xmpp";

    public final Map<String, OtrEngineHost> hosts = new HashMap<>();
    public final Map<String, Session> sessions = new HashMap<>();
    public final Map<String, String> conversationIds = new HashMap<>();
    public final Map<String, StatusEvent> sessionStates = new HashMap<>();
    public final Map<String, SmpMessage> smpStates = new HashMap<>();
    /**
     * Kept when a session stops, so a new session with the contact starts verified. Only
     * endAndForget and a failed SMP check remove it.
     */
    public final Map<String, Boolean> verified = new HashMap<>();
    /** The contact screens (addListener): each gets the state of its contact's request. */
    public final List<SmpListener> listeners = new CopyOnWriteArrayList<>();
    /** The connection side and the chat screens (addSmpListener): told of session and SMP changes. */
    public final List<SmpListener> smpListeners = new CopyOnWriteArrayList<>();
    /**
     * The request each contact screen waits for, read by position: NONE and I_ASKED close the
     * screen (the names are saved), THEY_ASKED leaves it free, I_ANSWERED blocks it meanwhile.
     */
    public final Map<String, SmpMessage> contactStates = new HashMap<>();

    /**
     * Starting, ending and answering send OTR messages, which look up the account in the database:
     * they run here, off the screen's thread, one after another.
     */
    public final java.util.concurrent.ExecutorService worker = java.util.concurrent.Executors.newSingleThreadExecutor();

    public String keyOf(Conversation conversation) {
        return keyOf(conversation.accountId, conversation.getJid().getBareJid());
    }

    public String keyOf(String accountId, String jid) {
        // splitKey cuts at the first '/', so an account id must not contain one.
        return accountId + "/" + jid;
    }

    public synchronized void registerHost(String accountId, OtrEngineHost host) {
        // A second registration replaces the host; sessions already made keep the old one.
        hosts.put(accountId, host);
    }

    /** The resource each session talks to; the session's user is the contact's bare jid. */
    public static final Map<SessionID, SessionInfo> sessionInfos = new java.util.concurrent.ConcurrentHashMap<>();

    public static class SessionInfo {
        public final String resource;

        public SessionInfo(String resource) {
            this.resource = resource;
        }
    }

    public static String resourceOf(SessionID sessionID) {
        SessionInfo info = sessionInfos.get(sessionID);
        // A session without an entry gives an empty resource, not null.
        return info == null ? "" : info.resource;
    }

    private SessionID sessionIdOf(Conversation conversation, String resource) {
        // The user id is the bare jid; the resource lives only in sessionInfos.
        SessionID sessionID = new SessionID(conversation.accountId, conversation.getJid().getBareJid(), PROTOCOL);
        sessionInfos.put(sessionID, new SessionInfo(resource));
        return sessionID;
    }

    /**
     * The account's OTR host, registered as its connection is made. An account without an OTR key
     * gets a DSA key pair, kept in the account's keys and stored.
     */
    public void registerAccount(com.tordevia.swiss.securium.model.room.Account account) {
        org.json.JSONObject keys = account.keys;
        // A key pair is made only when none is stored, so existing keys are kept.
        if (keys == null || !keys.has("otr_x")) {
            try {
                java.security.KeyPairGenerator generator = java.security.KeyPairGenerator.getInstance("DSA");
                generator.initialize(1024);
                java.security.KeyPair pair = generator.generateKeyPair();
                java.security.KeyFactory factory = java.security.KeyFactory.getInstance("DSA");
                // The keys go into the account before the database write, so the host below has
                // them even if the write fails.
                account.storeOtrKeys(factory.getKeySpec(pair.getPublic(), java.security.spec.DSAPublicKeySpec.class),
                        factory.getKeySpec(pair.getPrivate(), java.security.spec.DSAPrivateKeySpec.class));
                // Stored off the caller's thread; a failure is only logged.
                io.reactivex.Completable.fromRunnable(() -> com.tordevia.swiss.securium.database.AppDatabase.Companion
                        .getAccountDao().update(account)).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .subscribe(() -> { }, Throwable::printStackTrace);
            } catch (java.security.GeneralSecurityException e) {
                e.printStackTrace();
            }
        }
        registerHost(account.accountId, new app.crypto.OtrSession(account, this));
    }

    public void addListener(SmpListener listener) {
        listeners.add(listener);
    }

    public void removeListener(SmpListener listener) {
        listeners.remove(listener);
    }

    public void addSmpListener(SmpListener listener) {
        smpListeners.add(listener);
    }

    public void removeSmpListener(SmpListener listener) {
        smpListeners.remove(listener);
    }

    /** The state of the contact's request; free when none runs. */
    public synchronized SmpMessage getState(String key) {
        SmpMessage state = contactStates.get(key);
        // No stored state reads as THEY_ASKED, which leaves the screen free.
        return state != null ? state : new SmpMessage(SmpAction.THEY_ASKED, (String) null);
    }

    /** Stores a running request (the others end it) and tells the contact screens, on the main thread. */
    public void publishContactState(String accountId, String jid, SmpAction action) {
        SmpMessage state = new SmpMessage(action, (String) null);
        // Only I_ANSWERED is kept. Any other action clears the entry, so getState falls back to
        // free.
        synchronized (this) {
            if (action == SmpAction.I_ANSWERED) {
                contactStates.put(keyOf(accountId, jid), state);
            } else {
                contactStates.remove(keyOf(accountId, jid));
            }
        }
        // Called outside the lock. The list is copy-on-write, so adding or removing during the
        // loop is allowed.
        for (SmpListener listener : listeners) {
            listener.onSmpMessage(accountId, jid, state);
        }
    }

    /** Reads the account's roster again; the contact screen is blocked until it is in. */
    public void fetch(String accountId, String jid) {
        publishContactState(accountId, jid, SmpAction.I_ANSWERED);
        ChatServiceRegistry.getListener().refreshRoster(accountId)
                .onErrorComplete()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> publishContactState(accountId, jid, SmpAction.THEY_ASKED));
    }

    /**
     * Saves the contact's name in the roster on the server (RFC 6121 roster set; the roster push
     * stores it) and the name its chat shows here; the screen closes once both are stored.
     */
    public void saveName(String accountId, String jid, String contactName, String globalName) {
        IqStanza set = new IqStanza(0);
        set.query().setAttribute("xmlns", "jabber:iq:roster");
        set.query().addChild("item").setAttribute("jid", jid).setAttribute("name", globalName);
        // Blocked before sending. The outcome decides the rest: NONE closes the screen, and
        // THEY_ASKED frees it for another try.
        publishContactState(accountId, jid, SmpAction.I_ANSWERED);
        XmppConnectionService service = (XmppConnectionService) ChatServiceRegistry.getListener();
        service.sendIqForJid(accountId, set).ignoreElement()
                .andThen(Completable.fromAction(() -> {
                    ConversationDao conversations = AppDatabase.Companion.getCallDao();
                    Conversation chat = conversations.find(accountId, jid);
                    if (chat != null) {
                        // An empty name is stored as null.
                        chat.customName = TextUtils.isEmpty(contactName) ? null : contactName;
                        conversations.update(chat);
                    }
                }))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> publishContactState(accountId, jid, SmpAction.NONE),
                        error -> publishContactState(accountId, jid, SmpAction.THEY_ASKED));
    }

    public synchronized StatusEvent getSessionState(String key) {
        return sessionStates.get(key);
    }

    public synchronized SmpMessage getSmpState(String key) {
        return smpStates.get(key);
    }

    public boolean isEncrypted(Conversation conversation) {
        StatusEvent state = getSessionState(keyOf(conversation));
        // No state yet counts as not encrypted.
        return state != null && state.isEncrypted();
    }

    /** Starts the OTR handshake with the contact's given resource. */
    public void startSession(Conversation conversation, String resource) {
        String key = keyOf(conversation);
        OtrEngineHost host;
        synchronized (this) {
            host = hosts.get(conversation.accountId);
        }
        // A missing host is published as UNENCRYPTED with the cause, not thrown.
        if (host == null) {
            publishState(key, new StatusEvent(SessionState.UNENCRYPTED,
                    new IllegalStateException("No OTR session host for account " + conversation.accountId)));
            return;
        }
        SessionID sessionID = sessionIdOf(conversation, resource);
        Session session = new SessionImpl(sessionID, host);
        session.addOtrEngineListener(this);
        synchronized (this) {
            // The replaced session stops reporting here, so its late events cannot overwrite the
            // new state.
            Session old = sessions.put(key, session);
            if (old != null) {
                old.removeOtrEngineListener(this);
            }
            conversationIds.put(key, conversation.cid);
        }
        // Published before the handshake is queued, so the screen shows IN_PROGRESS at once.
        publishState(key, new StatusEvent(SessionState.IN_PROGRESS, null));
        worker.execute(() -> {
            try {
                session.startSession();
            } catch (OtrException e) {
                publishState(key, new StatusEvent(SessionState.UNENCRYPTED, e));
            }
        });
    }

    public void stopSession(Conversation conversation) {
        String key = keyOf(conversation);
        Session session;
        synchronized (this) {
            // Removed before endSession runs, so status callbacks during the end find no session
            // and are dropped.
            session = sessions.remove(key);
            smpStates.remove(key);
        }
        if (session == null) {
            // Even without a session the state is reset to UNENCRYPTED.
            publishState(key, new StatusEvent(SessionState.UNENCRYPTED, null));
            return;
        }
        session.removeOtrEngineListener(this);
        publishState(key, new StatusEvent(SessionState.UNENCRYPTED, null));
        worker.execute(() -> {
            try {
                session.endSession();
            } catch (OtrException e) {
                publishState(key, new StatusEvent(SessionState.UNENCRYPTED, e));
            }
        });
    }

    /** Refreshes the session of the account's conversation, when one exists. */
    public void resumeSession(String accountId, String conversationId) {
        Session session = null;
        synchronized (this) {
            for (Map.Entry<String, String> entry : conversationIds.entrySet()) {
                // Matches the account prefix and the stored conversation id; a later match
                // replaces an earlier one.
                if (entry.getKey().startsWith(accountId + "/") && entry.getValue().equals(conversationId)) {
                    session = sessions.get(entry.getKey());
                }
            }
        }
        if (session != null) {
            try {
                // Runs on the caller's thread, not on the worker.
                session.refreshSession();
            } catch (OtrException e) {
                e.printStackTrace();
            }
        }
    }

    /** Answers the peer's SMP question; a match makes the session verified. */
    public void answerSmp(Conversation conversation, String question, String answer) throws OtrException {
        String key = keyOf(conversation);
        Session session;
        synchronized (this) {
            session = sessions.get(key);
        }
        if (session == null) {
            // Unlike start and stop, a missing session is thrown to the caller.
            throw new OtrException(new IllegalStateException("No OTR session"));
        }
        // Published before the reply is queued.
        publishSmp(key, new SmpMessage(SmpAction.I_ANSWERED, question));
        worker.execute(() -> {
            try {
                session.respondSmp(question, answer);
            } catch (OtrException e) {
                StatusEvent current = getSessionState(key);
                // A failed reply keeps the current state and attaches the error; the state is
                // UNENCRYPTED when none is known.
                publishState(key, new StatusEvent(current != null ? current.getStatus() : SessionState.UNENCRYPTED, e));
            }
        });
    }

    /** The host reports the peer's SMP question here. */
    public void onSmp(SessionID sessionID, String question) {
        publishSmp(keyOf(sessionID), new SmpMessage(SmpAction.THEY_ASKED, question));
    }

    /** The host reports an SMP outcome here: verified, or one of the failures. */
    public void onSmpResult(SessionID sessionID, SmpResult result, int code) {
        String key = keyOf(sessionID);
        // Only VERIFIED changes the session state. Every outcome ends the SMP state with NONE.
        if (result == SmpResult.VERIFIED) {
            synchronized (this) {
                verified.put(key, true);
            }
            publishState(key, new StatusEvent(SessionState.ESTABLISHED_VERIFIED, null));
        }
        publishSmp(key, new SmpMessage(SmpAction.NONE, result, null, code, null));
    }

    /** otr4j's SMP error: the exchange broke off (code: the TLV type it failed on). */
    public void onSessionStatus(SessionID sessionID, int code) {
        onSmpResult(sessionID, SmpResult.ERROR, code);
    }

    /** The SMP exchange ended with secrets that differ. */
    public void onOtrMessage(SessionID sessionID, String fingerprint) {
        synchronized (this) {
            // A failed check withdraws earlier trust in the contact.
            verified.remove(keyOf(sessionID));
        }
        onSmpResult(sessionID, SmpResult.FAILED, 0);
    }

    /** The SMP exchange ended with the same secret on both sides. */
    public void onSecureTransition(SessionID sessionID, String fingerprint, boolean approved) {
        onSmpResult(sessionID, SmpResult.VERIFIED, 0);
    }

    public void onSmpAborted(SessionID sessionID) {
        onSmpResult(sessionID, SmpResult.ABORTED, 0);
    }

    @Override
    public void sessionStatusChanged(SessionID sessionID) {
        String key = keyOf(sessionID);
        Session session;
        boolean isVerified;
        synchronized (this) {
            session = sessions.get(key);
            // Both are read under one lock, so they agree.
            isVerified = Boolean.TRUE.equals(verified.get(key));
        }
        // Events of sessions no longer in the map are dropped.
        if (session == null) {
            return;
        }
        SessionStatus status = session.getSessionStatus();
        SessionState state;
        if (status == SessionStatus.ENCRYPTED) {
            // Every status but ENCRYPTED, FINISHED included, maps to UNENCRYPTED.
            state = isVerified ? SessionState.ESTABLISHED_VERIFIED : SessionState.ESTABLISHED_UNVERIFIED;
        } else {
            state = SessionState.UNENCRYPTED;
        }
        publishState(key, new StatusEvent(state, null));
    }

    @Override
    public void multipleInstancesDetected(SessionID sessionID) {
    }

    @Override
    public void outgoingSessionChanged(SessionID sessionID) {
    }

    /** The session key of an otr4j session: account and the contact's bare jid. */
    public String keyOf(SessionID sessionID) {
        String user = sessionID.getUserID();
        int slash = user.indexOf('/');
        return keyOf(sessionID.getAccountID(), slash < 0 ? user : user.substring(0, slash));
    }

    public void publishState(String key, StatusEvent event) {
        // Stored before the listeners run, so getSessionState inside a callback sees the new
        // state.
        synchronized (this) {
            sessionStates.put(key, event);
        }
        String[] parts = splitKey(key);
        for (SmpListener listener : smpListeners) {
            listener.onStatusEvent(parts[0], parts[1], event);
        }
    }

    public void publishSmp(String key, SmpMessage message) {
        synchronized (this) {
            smpStates.put(key, message);
        }
        String[] parts = splitKey(key);
        for (SmpListener listener : smpListeners) {
            listener.onSmpMessage(parts[0], parts[1], message);
        }
    }

    /** Account id and contact jid of a key. */
    public static String[] splitKey(String key) {
        int slash = key.indexOf('/');
        // Cuts at the first '/', so a jid's own resource stays in the second part. A key without
        // '/' throws.
        return new String[]{key.substring(0, slash), key.substring(slash + 1)};
    }

    public synchronized Session sessionFor(String key) {
        return sessions.get(key);
    }

    /** Any session of the account: they all run on the account's own key pair. */
    public synchronized Session anySessionOf(String accountId) {
        // HashMap order: which matching session comes back is not fixed.
        for (Map.Entry<String, Session> entry : sessions.entrySet()) {
            if (entry.getKey().startsWith(accountId + "/")) {
                return entry.getValue();
            }
        }
        return null;
    }

    /** Stops a running SMP verification. */
    public void abortSmp(Conversation conversation) throws OtrException {
        String key = keyOf(conversation);
        Session session = sessionFor(key);
        if (session != null) {
            // If otr4j throws here, the exception reaches the caller and ABORTED is not published.
            session.abortSmp();
        }
        // Published even without a session, so the screen leaves its SMP state.
        publishSmp(key, new SmpMessage(SmpAction.NONE, SmpResult.ABORTED));
    }

    /** The user trusts the contact's fingerprint: an encrypted session becomes verified. */
    public void trust(Conversation conversation) {
        String key = keyOf(conversation);
        synchronized (this) {
            verified.put(key, true);
        }
        StatusEvent state = getSessionState(key);
        // Trust is stored either way. A session that is not encrypted yet picks it up once it
        // becomes encrypted.
        if (state != null && state.isEncrypted()) {
            publishState(key, new StatusEvent(SessionState.ESTABLISHED_VERIFIED, null));
        }
    }

    // The connection side (XmppConnectionService, MessageStanzaHandler) calls these.

    public final List<OtrEventMarker> stateListeners = new CopyOnWriteArrayList<>();

    /** An outgoing text made ready for an encrypted session: the resource it goes to and the OTR payload. */
    public static class PreparedMessage {
        public final String key;
        public final String payload;

        public PreparedMessage(String key, String payload) {
            this.key = key;
            this.payload = payload;
        }
    }

    public void addStateListener(OtrEventMarker listener) {
        stateListeners.add(listener);
    }

    public void removeStateListener(OtrEventMarker listener) {
        stateListeners.remove(listener);
    }

    public OtrEventMarker getEventMarker() {
        // Only the first registered listener counts; the result is null when there is none.
        return stateListeners.isEmpty() ? null : stateListeners.get(0);
    }

    /** Ends and forgets every session of the account (logout, account switch). */
    public void clearAccount(String accountId) {
        List<String> keys = new java.util.ArrayList<>();
        synchronized (this) {
            // Collected first, because endAndForget removes from sessions and would break this
            // iteration.
            for (String key : sessions.keySet()) {
                if (key.startsWith(accountId + "/")) {
                    keys.add(key);
                }
            }
        }
        for (String key : keys) {
            endAndForget(key);
        }
    }

    public void clearAll() {
        List<String> keys;
        synchronized (this) {
            // A copy of the keys, for the same reason as in clearAccount.
            keys = new java.util.ArrayList<>(sessions.keySet());
        }
        for (String key : keys) {
            endAndForget(key);
        }
    }

    /** A contact that goes offline takes its session with it. */
    public void onContactPresence(String accountId, String bareJid, String status, boolean online) {
        // Coming online changes nothing here.
        if (!online) {
            String key = keyOf(accountId, bareJid);
            if (sessionFor(key) != null) {
                endAndForget(key);
            }
        }
    }

    /** Null when the conversation has no encrypted session; the text then goes out as it is. */
    public PreparedMessage prepareMessage(Conversation conversation, String text) throws OtrException {
        String key = keyOf(conversation);
        Session session = sessionFor(key);
        // A session still in its handshake also yields null.
        if (session == null || session.getSessionStatus() != SessionStatus.ENCRYPTED) {
            return null;
        }
        String[] parts = session.transformSending(text);
        // otr4j may split a message into fragments; here they are joined into one payload.
        return new PreparedMessage(resourceOf(session.getSessionID()), String.join("", parts));
    }

    /** The peer could not read an encrypted message: the session is ended and the error shown. */
    public void handleError(Conversation conversation, String resource, Exception error) {
        String key = keyOf(conversation);
        Session session;
        synchronized (this) {
            // No end message is sent, and SMP state and trust are kept.
            session = sessions.remove(key);
        }
        if (session != null) {
            session.removeOtrEngineListener(this);
        }
        publishState(key, new StatusEvent(SessionState.UNENCRYPTED, error));
    }

    /**
     * The plain text of an incoming message from the contact's resource; null for OTR protocol
     * messages. A session is set up for the resource when the peer starts one.
     */
    public String decrypt(Conversation conversation, String resource, String body) throws java.util.concurrent.ExecutionException, OtrException, InterruptedException {
        String key = keyOf(conversation);
        Session session = sessionFor(key);
        if (session == null) {
            OtrEngineHost host;
            synchronized (this) {
                host = hosts.get(conversation.accountId);
            }
            if (host == null) {
                // With no host for the account, the body is returned unchanged.
                return body;
            }
            // The peer's message may open a session; it is set up with this resource.
            session = new SessionImpl(sessionIdOf(conversation, resource), host);
            session.addOtrEngineListener(this);
            synchronized (this) {
                sessions.put(key, session);
                conversationIds.put(key, conversation.cid);
            }
        }
        try {
            return session.transformReceiving(body);
        } catch (OtrException e) {
            // The otr4j error reaches callers wrapped in ExecutionException.
            throw new java.util.concurrent.ExecutionException(e);
        }
    }

    /** A pending encrypted message prepared again for sending: the OTR payload and the resource. */
    public static class AvatarResult {
        public final String path;
        public final String mimeType;

        public AvatarResult(String path, String mimeType) {
            this.path = path;
            this.mimeType = mimeType;
        }

        public String getPath() {
            return path;
        }

        public String getMimeType() {
            return mimeType;
        }
    }

    /** As prepareMessage, for PendingMessageSender's resend of encrypted messages. */
    public AvatarResult fetch(Conversation conversation, String text) throws OtrException {
        PreparedMessage prepared = prepareMessage(conversation, text);
        return prepared != null ? new AvatarResult(prepared.payload, prepared.key) : null;
    }

    private void endAndForget(String key) {
        Session session;
        synchronized (this) {
            session = sessions.remove(key);
            smpStates.remove(key);
            conversationIds.remove(key);
            // Trust is dropped too, unlike in stopSession.
            verified.remove(key);
        }
        if (session != null) {
            session.removeOtrEngineListener(this);
            // Ended on the worker. Errors are only logged, because the state is reset below
            // anyway.
            worker.execute(() -> {
                try {
                    session.endSession();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
        // Published even when no session existed.
        publishState(key, new StatusEvent(SessionState.UNENCRYPTED, null));
    }

    /** Conversation kinds as the chat lists store them. */
    public static final class Type {
        public static final int GROUP = 1;

        public static boolean isGroup(ChatConversation conversation) {
            return conversation.type == GROUP;
        }
    }
}
