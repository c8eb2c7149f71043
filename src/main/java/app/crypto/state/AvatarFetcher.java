package app.crypto.state;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import chat.message.model.ChatConversation;
import chat.message.model.Conversation;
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
public class AvatarFetcher implements OtrEngineListener {

    public static final AvatarFetcher INSTANCE = new AvatarFetcher();
    public static final AvatarFetcher instance = INSTANCE;

    public static final String PROTOCOL = "xmpp";

    public final Map<String, OtrEngineHost> hosts = new HashMap<>();
    public final Map<String, Session> sessions = new HashMap<>();
    public final Map<String, String> conversationIds = new HashMap<>();
    public final Map<String, StatusEvent> sessionStates = new HashMap<>();
    public final Map<String, SmpMessage> smpStates = new HashMap<>();
    public final Map<String, Boolean> verified = new HashMap<>();
    public final List<SmpListener> listeners = new CopyOnWriteArrayList<>();

    public String keyOf(Conversation conversation) {
        return keyOf(conversation.accountId, conversation.getJid().getBareJid());
    }

    public String keyOf(String accountId, String jid) {
        return accountId + "/" + jid;
    }

    public synchronized void registerHost(String accountId, OtrEngineHost host) {
        hosts.put(accountId, host);
    }

    public void addListener(SmpListener listener) {
        listeners.add(listener);
    }

    public void removeListener(SmpListener listener) {
        listeners.remove(listener);
    }

    public synchronized StatusEvent getSessionState(String key) {
        return sessionStates.get(key);
    }

    public synchronized SmpMessage getSmpState(String key) {
        return smpStates.get(key);
    }

    public boolean isEncrypted(Conversation conversation) {
        StatusEvent state = getSessionState(keyOf(conversation));
        return state != null && state.isEncrypted();
    }

    /** Starts the OTR handshake with the contact's given resource. */
    public void startSession(Conversation conversation, String resource) {
        String key = keyOf(conversation);
        OtrEngineHost host;
        synchronized (this) {
            host = hosts.get(conversation.accountId);
        }
        if (host == null) {
            publishState(key, new StatusEvent(SessionState.UNENCRYPTED,
                    new IllegalStateException("No OTR session host for account " + conversation.accountId)));
            return;
        }
        SessionID sessionID = new SessionID(conversation.accountId,
                conversation.getJid().getBareJid() + "/" + resource, PROTOCOL);
        Session session = new SessionImpl(sessionID, host);
        session.addOtrEngineListener(this);
        synchronized (this) {
            Session old = sessions.put(key, session);
            if (old != null) {
                old.removeOtrEngineListener(this);
            }
            conversationIds.put(key, conversation.cid);
        }
        publishState(key, new StatusEvent(SessionState.IN_PROGRESS, null));
        try {
            session.startSession();
        } catch (OtrException e) {
            publishState(key, new StatusEvent(SessionState.UNENCRYPTED, e));
        }
    }

    public void stopSession(Conversation conversation) {
        String key = keyOf(conversation);
        Session session;
        synchronized (this) {
            session = sessions.remove(key);
            smpStates.remove(key);
        }
        if (session != null) {
            try {
                session.endSession();
            } catch (OtrException e) {
                publishState(key, new StatusEvent(SessionState.UNENCRYPTED, e));
                return;
            } finally {
                session.removeOtrEngineListener(this);
            }
        }
        publishState(key, new StatusEvent(SessionState.UNENCRYPTED, null));
    }

    /** Refreshes the session of the account's conversation, when one exists. */
    public void resumeSession(String accountId, String conversationId) {
        Session session = null;
        synchronized (this) {
            for (Map.Entry<String, String> entry : conversationIds.entrySet()) {
                if (entry.getKey().startsWith(accountId + "/") && entry.getValue().equals(conversationId)) {
                    session = sessions.get(entry.getKey());
                }
            }
        }
        if (session != null) {
            try {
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
            throw new OtrException(new IllegalStateException("No OTR session"));
        }
        session.respondSmp(question, answer);
        publishSmp(key, new SmpMessage(SmpAction.I_ANSWERED, question));
    }

    /** The host reports the peer's SMP question here. */
    public void onSmp(SessionID sessionID, String question) {
        publishSmp(keyOf(sessionID), new SmpMessage(SmpAction.THEY_ASKED, question));
    }

    /** The host reports an SMP outcome here: verified, or one of the failures. */
    public void onSmpResult(SessionID sessionID, SmpResult result, int code) {
        String key = keyOf(sessionID);
        if (result == SmpResult.VERIFIED) {
            synchronized (this) {
                verified.put(key, true);
            }
            publishState(key, new StatusEvent(SessionState.ESTABLISHED_VERIFIED, null));
        }
        publishSmp(key, new SmpMessage(SmpAction.NONE, result, null, code, null));
    }

    @Override
    public void sessionStatusChanged(SessionID sessionID) {
        String key = keyOf(sessionID);
        Session session;
        boolean isVerified;
        synchronized (this) {
            session = sessions.get(key);
            isVerified = Boolean.TRUE.equals(verified.get(key));
        }
        if (session == null) {
            return;
        }
        SessionStatus status = session.getSessionStatus();
        SessionState state;
        if (status == SessionStatus.ENCRYPTED) {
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
        synchronized (this) {
            sessionStates.put(key, event);
        }
        String[] parts = splitKey(key);
        for (SmpListener listener : listeners) {
            listener.onStatusEvent(parts[1], parts[0], event);
        }
    }

    public void publishSmp(String key, SmpMessage message) {
        synchronized (this) {
            smpStates.put(key, message);
        }
        String[] parts = splitKey(key);
        for (SmpListener listener : listeners) {
            listener.onSmpMessage(parts[1], parts[0], message);
        }
    }

    /** Account id and contact jid of a key. */
    public static String[] splitKey(String key) {
        int slash = key.indexOf('/');
        return new String[]{key.substring(0, slash), key.substring(slash + 1)};
    }

    public synchronized Session sessionFor(String key) {
        return sessions.get(key);
    }

    /** Any session of the account: they all run on the account's own key pair. */
    public synchronized Session anySessionOf(String accountId) {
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
            session.abortSmp();
        }
        publishSmp(key, new SmpMessage(SmpAction.NONE, SmpResult.ABORTED));
    }

    /** The user trusts the contact's fingerprint: an encrypted session becomes verified. */
    public void trust(Conversation conversation) {
        String key = keyOf(conversation);
        synchronized (this) {
            verified.put(key, true);
        }
        StatusEvent state = getSessionState(key);
        if (state != null && state.isEncrypted()) {
            publishState(key, new StatusEvent(SessionState.ESTABLISHED_VERIFIED, null));
        }
    }

    /** Conversation kinds as the chat lists store them. */
    public static final class Type {
        public static final int GROUP = 1;

        public static boolean isGroup(ChatConversation conversation) {
            return conversation.type == GROUP;
        }
    }
}
