/*
 * Runs the XMPP client as an Android service that owns the connection manager and one instance
 * each of the stanza handlers, factories and feature managers, each built with a reference back to
 * it. The UI reaches it as a ChatService through the local binder. Outgoing stanzas find their
 * connection by account id and are written on one single-thread executor, so writes keep their
 * submission order; Rx wrappers turn replies into Single or Completable results. Status changes go
 * through statusListener, post-connect work through ConnectionListener, and broadcast app-state
 * and call events flip the shared RosterState flags that gate presence, rooms and archive sync.
 */
package com.tordevia.swiss.securium.xmpp.service;

import com.tordevia.swiss.securium.R;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.tordevia.swiss.securium.InitialActivity;
import com.tordevia.swiss.securium.application.SecuriumApplication;
import com.tordevia.swiss.securium.database.AppDatabase;
import com.tordevia.swiss.securium.model.room.Account;
import com.tordevia.swiss.securium.xmpp.XmppConnection;
import com.tordevia.swiss.securium.xmpp.XmppException;

import app.alerts.AvatarLoader;
import app.alerts.DeviceId;
import app.alerts.NotificationHelper;
import app.broadcast.BroadcastHelper;
import app.crypto.state.AvatarFetcher;
import app.crypto.state.SmpListener;
import app.crypto.state.SmpMessage;
import app.crypto.state.StatusEvent;
import d.a.a.a.s0.LocaleHelper;
import app.otr.Conference;
import app.otr.PresenceStatus;
import chat.message.model.BaseMessage;
import chat.message.model.ChatMessage;
import chat.message.model.Contact;
import chat.message.model.Conversation;
import io.reactivex.Completable;
import app.presence.CallManager;
import app.presence.ChatStateStore;
import app.presence.AccountManager2;
import app.presence.PresenceCache;
import app.presence.ShareController;
import app.session.SessionStatus;
import app.settings2.SettingsHolder;
import app.xml.XmlElement;
import messaging.archive.MessageArchiver;
import app.xmpp.bookmarks.BookmarkManager;
import app.call.carbon.CarbonForwarder;
import app.xmpp.editing.MessageEditor;
import app.xmpp.factory.IqFactory;
import app.xmpp.factory.MessageFactory;
import app.xmpp.factory.PresenceBuilder;
import app.xmpp.handler.IqHandler;
import app.xmpp.handler.MessageStanzaHandler;
import app.xmpp.handler.PresenceStanzaHandler;
import app.jingle.session.Jid;
import app.call.jingle.JingleManager;
import app.call.jingle.JingleSession;
import app.xmpp.listeners.ConnectionResultListener;
import app.xmpp.listeners.Flag;
import app.xmpp.listeners.IqResultListener;
import app.xmpp.listeners.Listener;
import app.xmpp.listeners.AccountStringListener;
import app.xmpp.listeners.PresenceListener;
import app.xmpp.listeners.StanzaListener;
import app.call.async.ConferenceManager;
import app.xmpp.pending.PendingMessageSender;
import app.xmpp.presence.PresenceManager;
import app.xmpp.service.ChatService;
import app.xmpp.service.ChatServiceRegistry;
import app.xmpp.service.ErrorIgnoringConsumer;
import app.xmpp.service.NoOpAction;
import app.xmpp.service.XmppConnectionManager;
import app.xmpp.roster.RosterState;
import app.xmpp.stanza.IqStanza;
import app.xmpp.stanza.MessageStanza;
import app.xmpp.stanza.PresenceStanza;
import app.xmpp.sm.SmRequest;
import app.xmpp.vcard.VCardManager;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import m.a0.l_2;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;

public class XmppConnectionService extends Service implements ChatService, SmpListener {
    /**
     * Static so the status stream outlives any one service instance; being a BehaviorSubject, it
     * hands its latest LoginResult to each new subscriber.
     */
    public static final StateHolder stateHolder = new StateHolder();
    /**
     * Bound to the main looper; login, logout, the final connect in onStartCommand and the
     * push-token connection all run their work here.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created with no looper argument, so it uses the looper of the thread that first initialises
     * this class; it only carries the idle timeout of an incoming call push.
     */
    public static Handler timeoutHandler = new Handler();
    /**
     * Set by login and cleared by logout, both on the main handler; while it is null, most
     * account-driven methods return without doing anything.
     */
    public Account currentAccount;
    /**
     * Created lazily when a call puts the service in the foreground, and not reference-counted, so
     * one release undoes any number of acquires.
     */
    public PowerManager.WakeLock wakeLock;
    /**
     * Stored by onTaskRemoved and read once by onDestroy, which clears it again.
     */
    public Intent lastTaskIntent;
    public StateReceiver stateReceiver;
    /**
     * The caller still waiting for a ready notice; set by a call push or handleCall and cleared
     * once a notice is sent after connecting or gets a reply whose iq type is not -1.
     */
    public Jid pendingReadyJid;
    public BookmarkManager rosterManager;
    public PresenceManager presenceManager;
    public ConferenceManager chatManager;
    public SecureRandom secureRandom;
    public PowerManager powerManager;
    /**
     * Shared flags: connected follows the app state (true after became_active or
     * became_background, false after became_inactive), sending is true while a call runs, and
     * ready is set on connect and cleared once the profile fetch starts.
     */
    public RosterState connectivityState = new RosterState();
    public CarbonForwarder notifier = new CarbonForwarder(this);
    public boolean foregroundStarted = false;
    /**
     * One thread, so stanza writes, database work and the broadcast handlers run one at a time in
     * the order they were queued.
     */
    public Executor executor = Executors.newSingleThreadExecutor();
    public final IBinder binder = new LocalBinder();
    public PresenceStanzaHandler presenceHandler = new PresenceStanzaHandler(this);
    public MessageStanzaHandler messageHandler = new MessageStanzaHandler(this);
    public IqHandler iqHandler = new IqHandler(this);
    public MessageFactory messageFactory = new MessageFactory(this);
    public PresenceBuilder presenceBuilder = new PresenceBuilder(this);
    public JingleManager rosterSync = new JingleManager(this);
    public MessageArchiver archiveFetcher = new MessageArchiver(this);
    public PendingMessageSender deliveryHandler = new PendingMessageSender(this);
    public MessageEditor receiptHandler = new MessageEditor(this);
    public VCardManager vcardHandler = new VCardManager(this);
    public IqFactory iqFactory = new IqFactory(this);
    public IdleTimer idleTimer = new IdleTimer();
    public XmppConnectionManager connectionManager = new XmppConnectionManager(this);
    public io.reactivex.disposables.CompositeDisposable subscriptions = new io.reactivex.disposables.CompositeDisposable();
    public PresenceListener presenceListener = new PresenceListener() {};
    /**
     * Runs for every status a connection reports. The state goes onto the account object at once,
     * while the database write runs on the io scheduler with errors ignored.
     */
    public ConnectionResultListener statusListener = (account, result) -> {
        account.connectionState = result;
        subscriptions.add(Completable.fromRunnable(() -> {
            AppDatabase.Companion.getAccountDao().updateConnectionState(result, account.accountId);
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(NoOpAction.INSTANCE, ErrorIgnoringConsumer.INSTANCE));
        // Any online status ends the loading indicator that fetchRoster turns on.
        if (isAccountConnected(account)) {
            ChatStateStore.getInstance().setLoading(false);
        }
        // ONLINE flushes messages queued while the account was offline, before the reconnect
        // bookkeeping below runs.
        if (result == XmppConnection.ConnectionState.ONLINE) {
            deliveryHandler.sendPendingMessages(account);
        }
        // OFFLINE drops the account's cached avatar state, pending notifications and conversation
        // state, so nothing stale is shown until the next connect.
        if (result == XmppConnection.ConnectionState.OFFLINE) {
            AvatarFetcher.instance.clearAccount(account.accountId);
            this.notifier.clearPending();
            ChatStateStore.getInstance().clearConversation(account.accountId);
        }
        // Keeping the account connected: a connection that came online resets the backoff (and
        // keeps alive in the background); a failure of the connection the manager still holds is
        // retried with backoff. A refused password is told to the login screen instead.
        XmppConnection current = connectionManager.findConnection(account);
        if (result == XmppConnection.ConnectionState.ONLINE) {
            connectAccount2(account);
        } else if (result == XmppConnection.ConnectionState.UNAUTHORIZED) {
            publishStatus(new ChatService.LoginResult(ChatService.LoginResult.Status.ERROR_UNAUTHORIZED, null));
        } else if (result != XmppConnection.ConnectionState.CONNECTING && current != null && current.getState() == result) {
            disconnectAccount2(account);
        }
    };
    /**
     * Despite its name this is the post-connect listener; it is attached to every connection made
     * by createConnection and to the push-token connection.
     */
    public Listener failureListener = new ConnectionListener(this);
    public AccountStringListener messageStatusListener = new AccountStringListener() {
        @Override
        public void onAccountString(Account a, String id) {
            // Removing the mapping means each one is used once. Example: an ack for "abc" with a
            // stored mapping abc to xyz looks up the row under xyz; without a mapping it looks up
            // abc.
            String mappedId = XmppConnectionService.this.receiptHandler.pendingStanzaIds.remove(id);
            String queryId = mappedId != null ? mappedId : id;
            BaseMessage msg = AppDatabase.Companion.getMessageDao().findByStanzaId(a.accountId, queryId);
            if (msg != null) {
                int status = msg.status;
                // Statuses 1 and 9 both become 2 on ack; 12, 13 and 14 map to 2, 7 and 8; any
                // other status is left as stored (writing the row read here back would undo an
                // edit or delete saved meanwhile).
                if (status != 1 && status != 9) {
                    switch (status) {
                        case 12:
                            msg.status = 2;
                            break;
                        case 13:
                            msg.status = 7;
                            break;
                        case 14:
                            msg.status = 8;
                            break;
                        default:
                            return;
                    }
                } else {
                    msg.status = 2;
                }
                // Reached only for the statuses mapped above, because any other status returns
                // from the switch before the write.
                AppDatabase.Companion.getMessageDao().update(msg);
            }
        }
    };

    /**
     * Gives UI code the login-result stream without holding a service instance.
     */
    public static io.reactivex.subjects.BehaviorSubject<ChatService.LoginResult> getStatusSubject() {
        return stateHolder.statusSubject;
    }

    /**
     * The conversation's account id is the key the connection manager looks the connection up by.
     */
    public Single<IqStanza> sendIqForAccount(final Conversation conversation, final IqStanza stanza) {
        return this.sendIqForJid(conversation.accountId, stanza);
    }

    @Override
    public void sendReceipt(final Conversation conversation, final ChatMessage message) {
        MessageStanza receiptMessage = this.getMessageFactory().createMarker(message.counterpart, message.uuid, "displayed", "urn:xmpp:chat-markers:0");
        long timestamp = message.timestamp;
        String uuid = message.conversationId;
        // The database update runs only once the sent listener fires, and is queued onto the
        // executor again rather than run inside that callback.
        sendStanzaWithCallbacks(conversation.accountId, receiptMessage, (Flag) (_account, _stanza) -> executor.execute(() -> {
            try {
                AppDatabase.Companion.getMessageDao().markDisplayed(uuid, timestamp);
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
        }), null);
    }

    /**
     * A null conversation counts as not connected; otherwise the account must be ONLINE.
     */
    public boolean isConversationConnected(Conversation conversation) {
        if (conversation == null) {
            return false;
        }
        return this.isJidConnected(conversation.accountId);
    }

    /**
     * Each connection made here shares the service's one handler instance per stanza kind and its
     * listeners, so all accounts feed the same status and post-connect logic.
     */
    public XmppConnection createConnection(Account account) {
        XmppConnection connection = new XmppConnection(account, this, XmppConnection.Mode.DEFAULT);
        connection.addStatusListener(statusListener);
        connection.addConnectedListener(failureListener);
        connection.presenceHandler = presenceHandler;
        connection.messageHandler = messageHandler;
        connection.iqHandler = iqHandler;
        connection.ackListener = messageStatusListener;
        AvatarFetcher.instance.registerAccount(account);
        return connection;
    }

    /**
     * Sends a ready request with a localized body from the current account; with no current
     * account the request is dropped.
     */
    public void sendStatusMessage(String to) {
        if (currentAccount != null) {
            MessageStanza messageStanza = this.messageFactory.createReadyRequest(to, this.getString(R.string.ready_request_body));
            this.sendStanza(currentAccount, messageStanza);
        }
    }

    public PresenceManager getPresenceManager() {
        return this.presenceManager;
    }

    public MessageFactory getMessageFactory() {
        return this.messageFactory;
    }

    public ConferenceManager getChatManager() {
        return this.chatManager;
    }

    public PowerManager getPowerManager() {
        return this.powerManager;
    }

    /**
     * Read fresh on each call from the application context's default preferences, so changes made
     * elsewhere are seen at once.
     */
    public final SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
    }

    public PresenceBuilder getPresenceBuilder() {
        return this.presenceBuilder;
    }

    public SecureRandom getSecureRandom() {
        return this.secureRandom;
    }

    /**
     * Leaves the foreground state alone while a call runs; otherwise stopForeground(true) also
     * removes the notification.
     */
    public final void stopForegroundIfIdle() {
        if (CallManager.INSTANCE.hasCall()) return;
        stopForeground(true);
        foregroundStarted = false;
    }

    /**
     * Defaults to false until onStartCommand has stored true.
     */
    public boolean isIndicateReceived() {
        return this.getPreferences().getBoolean("indicate_received", false);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public void onCreate() {
        // Registers the service first, so code that looks it up in the registry finds it during
        // the rest of start-up.
        DeviceId.checkSdkVersion();
        ChatServiceRegistry.Holder.INSTANCE.setService(this);
        this.secureRandom = new SecureRandom();
        this.powerManager = (PowerManager) this.getSystemService("power");
        SharedPreferences prefs = getPreferences();
        // Unless the user keeps the foreground service, any foreground state is dropped as long as
        // no call runs.
        if (!prefs.getBoolean("keep_foreground_service", false)) {
            stopForegroundIfIdle();
        }

        this.stateReceiver = new StateReceiver();
        // Each of these actions is handled in StateReceiver; the receiver is unregistered in
        // onDestroy.
        BroadcastHelper.instance.registerReceivers(new String[] { "became_active", "became_inactive",
                        "became_background", "com.tordevia.swiss.securium.I_CHECK_READY_STATE",
                        "com.tordevia.swiss.securium.CALL_START",
                        "com.tordevia.swiss.securium.CALL_HANGUP"}
                , this.stateReceiver);
        this.rosterManager = new BookmarkManager(this);
        this.presenceManager = new PresenceManager(this);
        this.chatManager = new ConferenceManager(this);
        // The notifier follows account state changes and the service itself receives SMP messages;
        // both are removed again in onDestroy.
        AvatarFetcher.instance.addStateListener(this.notifier);
        AvatarFetcher.instance.addSmpListener(this);
        // Starts subscribers from a success result before any connection reports otherwise.
        publishStatus(ChatService.LoginResult.success());

        this.subscriptions = new io.reactivex.disposables.CompositeDisposable();

        // login and logout both post to the main handler, so the account switch and connect run
        // only after onCreate has returned.
        Account currentAccount = AccountManager2.getInstance().getCurrentAccount();
        if (currentAccount != null && !TextUtils.isEmpty(currentAccount.accountId)) {
            login(currentAccount);
        } else {
            logout();
        }

        // Read here but written on the executor, so they stay ordered with broadcast handlers that
        // change the same flags; any app state but INACTIVE counts as connected.
        boolean connected = SecuriumApplication.instance.appState.getState() != SessionStatus.INACTIVE;
        boolean isSending = CallManager.INSTANCE.hasCall();
        executor.execute(() -> {
            RosterState state = this.connectivityState;
            state.connected = connected;
            state.sending = isSending;
        });
    }

    @Override
    public void onDestroy() {
        // Only when the task was removed before this destroy. The posted block closes every call
        // session, keeping the current call's one in CallManager.pendingSession, then disconnects
        // and clears message and missed-call notifications.
        if (lastTaskIntent != null) {
            boolean keepForeground = this.getPreferences().getBoolean("keep_foreground_service", false);
            if (!keepForeground) {
                mainHandler.post(() -> {
                    JingleManager manager = this.rosterSync;
                    for (JingleSession session : manager.sessions) {
                        if (CallManager.INSTANCE.isCurrentCall(session.sessionId)) {
                            CallManager.INSTANCE.pendingSession = session;
                        }
                        session.close();
                    }
                    manager.sessions.clear();
                    connectionManager.disconnect();
                    NotificationHelper.hideNewMessageNotifications();
                    NotificationHelper.cancelMissedCallNotification();
                });
            }
            super.onTaskRemoved(lastTaskIntent);
            lastTaskIntent = null;
        }
        // Unregisters first, so no caller reaches this instance while it tears down.
        ChatServiceRegistry.Holder.INSTANCE.setService((ChatService) null);
        JingleManager manager = this.rosterSync;
        // Ends the call code's receive and send subscriptions before the connection goes away.
        manager.receiveDisposable.dispose();
        manager.sendDisposable.dispose();
        BroadcastHelper.instance.unregisterReceiver(this.stateReceiver);
        idleTimer.cancel();
        AvatarFetcher.instance.removeSmpListener(this);
        AvatarFetcher.instance.removeStateListener(this.notifier);
        connectionManager.disconnect();
        subscriptions.dispose();
        // Released only when held; with reference counting off one release is enough.
        PowerManager.WakeLock lock = wakeLock;
        if (lock != null && lock.isHeld()) {
            wakeLock.release();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A running call with no foreground notification yet gets an ongoing one and a held wake
        // lock, before any action below is looked at.
        if (CallManager.INSTANCE.hasCall() && !foregroundStarted) {
            Context context = getApplicationContext();
            NotificationManager notificationManager = (NotificationManager) context
                                                         .getSystemService(Context.NOTIFICATION_SERVICE);
            // The current time in milliseconds, cast to int, serves as the pending intent's
            // request code; FLAG_UPDATE_CURRENT updates the extras of a matching intent.
            int requestCode = (int) System.currentTimeMillis();
            Intent showMessagesIntent = new Intent(context, InitialActivity.class);
            showMessagesIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NO_USER_ACTION);

            PendingIntent displayIntent = PendingIntent.getActivity(context, requestCode,
                    showMessagesIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            androidx.core.app.NotificationCompat.Builder notification = new androidx.core.app.NotificationCompat.Builder(context);
            notification.setPriority(1);
            notification.setAutoCancel(false);
            notification.setOngoing(true);
            notification.setSmallIcon(R.drawable.ic_notification_call);
            String title = LocaleHelper.resources.getString(R.string.call_in_progress);
            notification.setContentText(title);
            notification.setContentIntent(displayIntent);
            // The notification is given its channel before startForeground posts it.
            NotificationHelper.createNotificationChannels(context, notificationManager, notification,
                    "ch.tordevia.securium.swiss.voip_new_channel");
            // Every foreground notification here uses id 2, so a later one replaces the earlier
            // one instead of adding a second.
            this.startForeground(2, notification.build());
            this.foregroundStarted = true;
            if (wakeLock == null) {
                wakeLock = getPowerManager().newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.tordevia.swiss.securium:XmppWakelock");
                wakeLock.setReferenceCounted(false);
            }
            // Acquired without a timeout, so it stays held until the call hangs up or onDestroy
            // releases it.
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        }

        if (intent != null && intent.getAction() != null) {
            // Shutdown and logout run the same teardown as onDestroy and return at once, skipping
            // the connect below.
            if (intent.getAction().equals(Intent.ACTION_SHUTDOWN)
                    || "logout".equals(intent.getAction())) {
                mainHandler.post(() -> {
                    JingleManager manager = this.rosterSync;
                    for (JingleSession session : manager.sessions) {
                        if (CallManager.INSTANCE.isCurrentCall(session.sessionId)) {
                            CallManager.INSTANCE.pendingSession = session;
                        }
                        session.close();
                    }
                    manager.sessions.clear();
                    connectionManager.disconnect();
                    NotificationHelper.hideNewMessageNotifications();
                    NotificationHelper.cancelMissedCallNotification();
                });
                return Service.START_NOT_STICKY;
            }
            if ("com.tordevia.swiss.securium.INCOMING_CALL_PUSH".equals(intent.getAction())) {
                // The caller is remembered as pendingReadyJid either way; the notice goes out now
                // only if the push names the current account and it is ONLINE, otherwise
                // ConnectionListener sends it after the next connect.
                String accountName = intent.getStringExtra("account");
                String from = intent.getStringExtra("from");
                if (from != null) {
                    String message = "trySendReady(): " + accountName + " " + from + " " + currentAccount;
                    Jid readyJid = pendingReadyJid = Jid.fromString(from);
                    Account account = currentAccount;
                    if (account != null && accountName.equals(account.accountId) && isAccountConnected(currentAccount)) {
                        sendReadyNotice(currentAccount, readyJid);
                    }
                }
                // Restarts a 30-second timeout. Example: a push arrives at 0 s and no call starts;
                // at 30 s timeoutTask releases the call wake lock and drops the foreground state.
                // This branch then falls through to the connect at the end.
                IdleTimer idleTimer = this.idleTimer;
                if (!foregroundStarted) {
                    CallManager.INSTANCE.startKeepAlive();
                    idleTimer.cancel();
                    Notification foregroundNotification = NotificationHelper
                                                                   .buildCallNotification(this,
                                                                           getString(R.string.incoming_call_push_title),
                                                                           getString(R.string.incoming_call_push_text), 0);
                    startForegroundNotification(2, foregroundNotification);

                    timeoutHandler.postDelayed(idleTimer.timeoutTask, 30000L);
                }
            } else if ("com.tordevia.swiss.securium.INCOMING_CALL_RESUME_PUSH".equals(intent.getAction())) {
                String accountName = intent.getStringExtra("account");
                String from = intent.getStringExtra("from");
                String sessionId = intent.getStringExtra("sessionId");

                // Acts only when both extras are present and the session id is the current call's;
                // any other resume push is ignored.
                if (accountName != null && from != null && CallManager.INSTANCE.isCurrentCall(sessionId)) {
                    CallManager.INSTANCE.onRemoteAccepted(accountName, this, Jid.fromString(from), sessionId);
                }
            } else {
                if ("start_foreground_service".equals(intent.getAction())) {
                    Notification notification = NotificationHelper.
                                                                  buildCallNotification(this,
                                                                          intent.getStringExtra("foreground_service_title"),
                                                                          intent.getStringExtra("foreground_service_message"),
                                                                          intent.getIntExtra("foreground_service_call_type", 0));

                    // During a call its own notification stays; this one is posted only when no
                    // call runs, and the service returns without connecting.
                    if (!CallManager.INSTANCE.hasCall()) {
                        startForeground(2, notification);
                        foregroundStarted = true;
                    }
                    return START_NOT_STICKY;
                }
                if ("stop_foreground_service".equals(intent.getAction())) {
                    stopForegroundIfIdle();
                    return START_NOT_STICKY;
                }
            }
        }
        // commit writes synchronously, so isIndicateReceived returns true as soon as this call
        // returns.
        this.getPreferences().edit().putBoolean("indicate_received", true).commit();
        // The connect is posted to the main thread and happens only when an account is current and
        // l_2.a(this) returns true.
        mainHandler.post(() -> {
            if (currentAccount != null && l_2.a(this)) {
                this.connectionManager.connect(currentAccount);
            }
        });
        // START_NOT_STICKY: if the system stops the process, the service is not restarted until a
        // new start request arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        lastTaskIntent = rootIntent;
    }

    public void onBecomeInactive() {
        // Cleared even with no current account, so the flag matches the app whether or not anyone
        // is logged in.
        connectivityState.connected = false;
        if (currentAccount == null) return;
        PresenceCache.instance.clearAll();
        AppDatabase.Companion.getSessionDao().resetPresence(currentAccount.accountId);
        AvatarFetcher.instance.clearAll();
        ChatStateStore.getInstance().clearConversation(currentAccount.accountId);

        // The ping starts only without a call; onCallStart stops it and onCallHangup restarts it.
        if (!CallManager.INSTANCE.hasCall()) {
            connectionManager.startPing();
        }
        // Inactive presence and leaving rooms need a live connection; offline, only the local
        // caches above are cleared.
        if (this.isAccountConnected(currentAccount)) {
            updateAccountState(currentAccount, PresenceStatus.INACTIVE);
            if (currentAccount != null) {
                getChatManager().leaveRooms(currentAccount);
            }
        }
    }

    public void onCallHangup() {
        RosterState state = this.connectivityState;
        // Call over: the wake lock goes, the ping resumes if the app is not active, and any
        // pending idle timeout is cancelled.
        state.sending = false;
        PowerManager.WakeLock lock = wakeLock;
        if (lock != null && lock.isHeld()) {
            lock.release();
        }
        if (!state.connected) {
            this.connectionManager.startPing();
        }
        this.idleTimer.cancel();
    }

    public void onCallStart() {
        // Acquires only if onStartCommand already created the lock; the ping stops and the idle
        // timeout is cancelled so it cannot drop the foreground state during the call.
        connectivityState.sending = true;
        PowerManager.WakeLock lock = wakeLock;
        if (lock != null && !lock.isHeld()) {
            lock.acquire();
        }
        this.connectionManager.stopPing();
        this.idleTimer.cancel();
    }

    public final void sendFcmToken() {
        // A missing or empty stored token sends nothing; otherwise it goes out inside a presence
        // stanza.
        String currentToken = SettingsHolder.getInstance(this).prefs.getString("FCM_TOKEN", "");
        if (!TextUtils.isEmpty(currentToken)) {
            this.updatePushToken(currentToken);
        }
    }

    /**
     * Each step is gated by the connected flag, so in the background only bare presence is kept.
     * The profile fetch runs once per connect: ready is set on connect and cleared the first time
     * the app is active with no call. Example: connecting in the background keeps ready true until
     * onAppActive calls this method.
     */
    public final void refreshConnectionState() {
        Account account = this.currentAccount;
        if (account == null) {
            return;
        }
        XmppConnection connection = this.connectionManager.findConnection(account);
        if (connectivityState.connected && connection != null) {
            connection.sendActive();
        }

        if (connectivityState.connected) {
            this.presenceManager.update(currentAccount);
            this.presenceManager.publish(currentAccount);
        }
        RosterState state = this.connectivityState;
        boolean updateProfile = state.ready && state.connected && !state.isSending();

        if (updateProfile) {
            state.ready = false;
        }
        if (updateProfile) {
            vcardHandler.fetchNickname(this.currentAccount, (fetchedAccount, nickname) -> {
                AppDatabase.Companion.getAccountDao().updateNickname(nickname, currentAccount.accountId);
            });
        }

        if (connectivityState.connected) {
            rosterManager.fetchBookmarks(currentAccount);
            rosterManager.subscribeToBookmarks(currentAccount);
            getChatManager().joinRooms(currentAccount);

            // Shares waiting for a connection are sent as files now; the list is cleared
            // afterwards so a later refresh does not send them again.
            ArrayList<ShareController.ShareTarget> targets = ShareController.instance.getShareTargets();
            if (targets != null) {
                for (ShareController.ShareTarget target : targets) {
                    sendFile(target.jid, target.path);
                }
                ShareController.instance.getShareTargets().clear();
            }
        }

        // Archive sync waits while a call runs; the next refresh after the call picks it up.
        if (connectivityState.connected && !connectivityState.isSending()) {
            this.archiveFetcher.syncAccount(this.currentAccount);
        }
    }

    public void attachToApplication() {
        SecuriumApplication.instance.serviceConnector.attach(this);
    }

    /**
     * Returns the key of the first discovered entry that lists the MUC feature but neither the
     * gateway nor siacs:no:muc feature, or null when there is no connection or no match. When
     * several entries qualify, the map's iteration order decides.
     */
    public String findMucServer(Account account) {
        XmppConnection connection = this.connectionManager.findConnection(account);
        String server = null;
        if (connection != null) {
            new ArrayList<>();
            Iterator<Map.Entry<String, List<String>>> iterator = connection.discoveredFeatures.entrySet().iterator();
            Map.Entry<String, List<String>> entry;
            List<String> features;
            do {
                if (!iterator.hasNext()) {
                    return server;
                }
                entry = iterator.next();
                features = entry.getValue();
            } while (!features.contains("http://jabber.org/protocol/muc") || features.contains("jabber:iq:gateway")
                    || features.contains("siacs:no:muc"));
            server = entry.getKey();
        }
        return server;
    }

    public void connectAccount2(Account account) {
        // Hands the account to the manager's reset, which statusListener calls on each ONLINE
        // status.
        connectionManager.resetAccount(account);
    }

    public void disconnectAccount2(Account account) {
        // Hands the account to the manager's reconnect scheduling, which statusListener calls when
        // the held connection fails.
        connectionManager.scheduleReconnect(account);
    }

    public void sendStanzaToContact(Conversation conversation, MessageStanza messageStanza) {
        this.sendStanzaTo(conversation.accountId, messageStanza);
    }

    @Override
    public void editMessage(Conversation conversation, ChatMessage message) {
        this.receiptHandler.editMessage(conversation, message);
    }

    public IqFactory getIqFactory() {
        return this.iqFactory;
    }

    @Override
    public void login(Account account) {
        // Both steps run on the main thread, so a login and a later logout take effect in the
        // order they were called.
        mainHandler.post(() -> {
            this.currentAccount = account;
            connectionManager.connect(account);
        });
    }

    public BookmarkManager getRosterManager() {
        return this.rosterManager;
    }

    @Override
    public boolean isAccountConnected(Account account) {
        // A null account counts as not connected.
        if (account == null) return false;
        return this.isJidConnected(account.accountId);
    }

    @Override
    public void updatePushToken(String fcmToken) {
        // The token goes out in a presence carrying the presence the app state maps to; with no
        // current account nothing is sent.
        Account account = this.currentAccount;
        if (account != null) {
            this.sendPresenceStatus(account, SecuriumApplication.instance.appState.getState().toPresence(), fcmToken);
        }
    }

    public void refreshPresence(Account account) {
        this.getPresenceManager().update(account);
    }

    public void sendIqForAccountWithCallback(final Account account, final IqStanza stanza, final IqResultListener callback) {
        this.sendIqWithCallback(account.accountId, stanza, callback);
    }

    public void sendStanza(Account account, MessageStanza message) {
        this.sendStanzaTo(account.accountId, message);
    }

    @Override
    public Completable deletePushToken(Account account) {
        // Uses its own connection in DELETE_PUSH_TOKEN mode, started outside the connection
        // manager. Ordinal 2 keeps waiting, ordinal 3 sends a LOGOUT presence and disconnects 500
        // ms later, and any other status disconnects and completes at once.
        io.reactivex.CompletableOnSubscribe source = emitter -> mainHandler.post(() -> {
            XmppConnection xmppConnection = new XmppConnection(account, this, XmppConnection.Mode.DELETE_PUSH_TOKEN);
            xmppConnection.statusCallback = (connectedAccount, status) -> {
                mainHandler.post(() -> {
                    if (!emitter.isDisposed()) {
                        // Status positions 2 and 3 of XmppConnection.ConnectionState are handled specially
                        int ordinal = status.ordinal();
                        if (ordinal != 2) {
                            if (ordinal != 3) {
                                xmppConnection.disconnect(true);
                                emitter.onComplete();
                            } else {
                                updateAccountState(account, PresenceStatus.LOGOUT);
                                mainHandler.postDelayed(() -> {
                                    xmppConnection.disconnect(true);
                                    emitter.onComplete();
                                }, 500L);
                            }
                        }
                    }
                });
                // Each status also reaches the shared statusListener, so the account's stored
                // state and the UI follow this connection too.
                statusListener.onConnectionResult(connectedAccount, status);
            };
            xmppConnection.connectedListener = failureListener;
            // The connection's thread starts before CONNECTING is set, and that status is reported
            // through the callback above.
            xmppConnection.thread.start();
            xmppConnection.setStatus(XmppConnection.ConnectionState.CONNECTING);
        });
        io.reactivex.internal.functions.ObjectHelper.requireNonNull(source, "source is null");
        return Completable.create(source);
    }

    @Override
    public boolean isLeavingRooms() {
        return this.getChatManager().getLeaving();
    }

    public static void stopForegroundService(XmppConnectionService service) {
        service.stopForegroundIfIdle();
    }

    public final void startForegroundNotification(int id, Notification notification) {
        // Skipped during a call so the call notification stays in place.
        if (CallManager.INSTANCE.hasCall()) return;
        this.startForeground(id, notification);
        foregroundStarted = true;
    }

    @Override
    public void requestAck() {
        Account account = this.currentAccount;
        if (account != null) {
            try {
                XmppConnection connection = connectionManager.findConnection(account);
                if (connection != null) {
                    // Writes the request, built from the connection's received-stanza count,
                    // straight from the calling thread rather than via the executor; failures are
                    // only printed.
                    connection.tagWriter.write(new SmRequest(connection.stanzasReceived));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void deleteMessage(Conversation conversation, ChatMessage message) {
        this.receiptHandler.deleteMessage(conversation, message);
    }

    public boolean isConfirmMessages() {
        return this.getPreferences().getBoolean("confirm_messages", true);
    }

    /**
     * No connection reads as OFFLINE, which is why isJidConnected is false for unknown ids.
     */
    public XmppConnection.ConnectionState getConnectionStatus(String jid) {
        XmppConnection connection = connectionManager.findConnectionByJid(jid);
        if (connection == null) {
            return XmppConnection.ConnectionState.OFFLINE;
        }
        return connection.getStatus();
    }

    /**
     * Dropped without notice when no connection exists; the connection's state is not checked.
     */
    public void sendStanzaTo(String jid, MessageStanza message) {
        XmppConnection connection = connectionManager.findConnectionByJid(jid);
        if (connection != null) {
            executor.execute(() -> connection.sendStanza(message, null, null));
        }
    }

    public void onContactPresence(Account account, Contact contact, String status, Contact.Status availability) {
        // The notifier learns of the change first; AvatarFetcher is told only whether the contact
        // is ONLINE, with any other status counting as offline.
        this.notifier.onContactChanged(account, contact);
        boolean online = availability == Contact.Status.ONLINE;
        AvatarFetcher.instance.onContactPresence(contact.accountId, contact.jid.bare, status, online);
    }

    @Override
    public Completable refreshRoster(String accountId) {
        Account account = currentAccount;
        // Only the current account can refresh; any other id fails with the localized
        // not-connected message.
        if (account != null && accountId.equals(account.accountId)) {
            return fetchRoster(currentAccount, true);
        }
        String message = LocaleHelper.resources.getString(R.string.error_not_connected);
        return Completable.error(new XmppException(message));
    }

    @Override
    public Completable removeBookmark(Conversation conv) {
        // The bookmark is built from the conversation and dropped from the pending list first;
        // then the server list is loaded, the bookmark is removed and the list is published, and
        // the result value is discarded.
        BookmarkManager rosterManager = getRosterManager();
        Conference room = rosterManager.createBookmark(conv);
        String accountFinal = conv.accountId;
        rosterManager.removePendingBookmark(accountFinal, room);
        return rosterManager.loadBookmarks(accountFinal).flatMap(bookmarks ->
                rosterManager.removeBookmarkAndPublish(room, accountFinal, bookmarks)).ignoreElement();
    }

    @Override
    public void sendMessage(Conversation conversation, ChatMessage message) {
        // Sent only over an ONLINE connection; otherwise the message is dropped here and nothing
        // is queued.
        XmppConnection connection = connectionManager.findConnectionForConversation(conversation);
        if (connection != null && connection.getStatus() == XmppConnection.ConnectionState.ONLINE) {
            int type = message.mediaType;
            MessageStanza stanza;
            // Types 0 and 6 are text, type 7 goes through l_2.a, any other type yields a null
            // stanza that is not sent.
            if (type != 0 && type != 6) {
                if (type == 7) {
                    stanza = l_2.a(conversation, message, isIndicateReceived(), false);
                } else {
                    stanza = null;
                }
            } else if (!AvatarFetcher.instance.isEncrypted(conversation)) {
                stanza = this.messageFactory.createMessage(conversation, message, false);
                stanza.setBody(message.text);
            } else {
                try {
                    AvatarFetcher.PreparedMessage prepared = AvatarFetcher.instance.prepareMessage(conversation, message.text);
                    if (prepared != null) {
                        MessageFactory factory = this.messageFactory;
                        String key = prepared.key;
                        stanza = factory.createEncryptedMessage(conversation, message, prepared.payload, key, false);
                    } else {
                        stanza = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    stanza = null;
                }
            }
            if (stanza == null) {
                return;
            }
            MessageStanza finalStanza = stanza;
            // Queued on the executor with the stanza fixed now, so later changes to the local
            // variable cannot affect it.
            executor.execute(() -> connection.sendStanza(finalStanza, null, null));
        }
    }

    @Override
    public void setArchived(Conversation conv, boolean archived) {
        // Sent without a state check, like any sendStanzaTo call.
        MessageStanza message = this.getMessageFactory().createArchived(conv, archived);
        sendStanzaTo(conv.accountId, message);
    }

    public Completable fetchRoster(Account account, boolean reload) {
        // Asks with the stored roster version; a null or empty version becomes "", which asks for
        // the full roster.
        IqStanza request = new IqStanza(2);
        String version = account.rosterVersion;
        if (TextUtils.isEmpty(version)) {
            version = "";
        }
        if (!"".equals(version)) {
            String message = account.getJid().bare + ": fetching roster version " + version;
        } else {
            String message = account.getJid().bare + ": fetching roster";
        }
        request.query().setAttribute("xmlns", "jabber:iq:roster");
        request.query().setAttribute("ver", version);
        // Loading is turned on before the request and off when the reply has been handled.
        ChatStateStore.getInstance().setLoading(true);
        return sendIqForJid(account.accountId, request).subscribeOn(io.reactivex.schedulers.Schedulers.io()).flatMapCompletable(result -> {
            XmlElement query = result.findChild("query");
            // A reply without a query element leaves the stored roster as it is and does not mark
            // the roster fetched; a reload also clears the account's avatar cache before
            // processing.
            if (query != null) {
                if (reload) {
                    AvatarLoader.instance.clearAccountCache(account);
                }
                iqHandler.processRoster(account, query);
                SettingsHolder.getGlobalInstance().setAlreadyFetchedRoster(true);
            }
            ChatStateStore.getInstance().setLoading(false);
            refreshPresence(account);
            return Completable.complete();
        });
    }

    @Override
    public void logout() {
        // Runs on the main thread, so it is ordered with login.
        mainHandler.post(() -> {
            currentAccount = null;
            connectionManager.disconnect();
        });
    }

    public void sendFile(Jid jid, String path) {
        rosterSync.sendFile(jid, path);
    }

    public void updateAccountState(Account account, PresenceStatus status) {
        // Only LOGOUT carries the stored FCM token, or "" when none is stored; every other status
        // sends no token.
        if (status == PresenceStatus.LOGOUT) {
            sendPresenceStatus(account, status, SettingsHolder.getInstance(this).prefs.getString("FCM_TOKEN", ""));
        } else {
            sendPresenceStatus(account, status, null);
        }
    }

    public void sendPresenceStatus(Account account, PresenceStatus status, String token) {
        // A null account sends nothing.
        if (account == null) {
            return;
        }
        sendPresence(account, getPresenceBuilder().build(status, token));
    }

    public void updateMessageStatus(Account account, String id, int status) {
        BaseMessage message = AppDatabase.Companion.getMessageDao().findByStanzaId(account.accountId, id);
        // Writes only when the status actually changes, so a repeated status costs no database
        // update.
        if (message != null && message.status != status) {
            message.status = status;
            AppDatabase.Companion.getMessageDao().update(message);
        }
    }

    public void sendStanzaWithCallbacks(String jid, MessageStanza message, Flag sentListener, StanzaListener responseListener) {
        // Without a connection nothing is sent and neither listener is called.
        XmppConnection connection = connectionManager.findConnectionByJid(jid);
        if (connection != null) {
            executor.execute(() -> connection.sendStanza(message, sentListener, responseListener));
        }
    }

    public Completable sendStanzaAwaitingResult(String jid, MessageStanza message) {
        io.reactivex.CompletableOnSubscribe source = emitter -> {
            XmppConnection connection = connectionManager.findConnectionByJid(jid);
            if (connection != null && connection.getStatus() == XmppConnection.ConnectionState.ONLINE) {
                // The reply decides the outcome. Message type 4 fails with the error's text child,
                // or "Unknown error" if that is missing or empty; any other reply, null included,
                // completes.
                StanzaListener responseListener = (account, response) -> {
                    // message type 4 is an error reply
                    if (response != null && response.getMessageType() == 4) {
                        String errorText = null;
                        XmlElement error = response.findChild("error");
                        if (error != null) {
                            XmlElement errorElement = response.findChild("error");
                            if (errorElement.findChild("text") != null) {
                                errorText = errorElement.findChild("text").content;
                            }
                        }
                        String text = TextUtils.isEmpty(errorText) ? "Unknown error" : errorText;
                        XmppException exception = new XmppException(text);
                        emitter.onError(exception);
                    } else {
                        emitter.onComplete();
                    }
                };
                executor.execute(() -> connection.sendStanza(message, null, responseListener));
                return;
            }
            // No connection, or one that is not ONLINE, fails at once with the localized
            // not-connected message.
            String text = LocaleHelper.resources.getString(R.string.error_not_connected);
            XmppException exception = new XmppException(text);
            emitter.onError(exception);
        };
        io.reactivex.internal.functions.ObjectHelper.requireNonNull(source, "source is null");
        Completable completable = Completable.create(source).subscribeOn(io.reactivex.schedulers.Schedulers.io());
        TimeUnit unit = TimeUnit.MILLISECONDS;
        Scheduler scheduler = io.reactivex.schedulers.Schedulers.computation();
        io.reactivex.internal.functions.ObjectHelper.requireNonNull(unit, "unit is null");
        io.reactivex.internal.functions.ObjectHelper.requireNonNull(scheduler, "scheduler is null");
        // After the reply, a 500 ms timer on the computation scheduler runs, so the result
        // completes at least 500 ms after the server answers.
        return completable.andThen(Completable.timer(500L, unit, scheduler));
    }

    public void sendPresence(Account account, PresenceStanza presence) {
        // Looks the connection up by account object, unlike the jid-keyed senders.
        XmppConnection connection = connectionManager.findConnection(account);
        if (connection != null) {
            executor.execute(() -> connection.sendStanza(presence, null, null));
        }
    }

    public void sendPresenceToContact(Conversation conversation, PresenceStanza presence) {
        // Looks the connection up through the conversation.
        XmppConnection connection = connectionManager.findConnectionForConversation(conversation);
        if (connection != null) {
            executor.execute(() -> connection.sendStanza(presence, null, null));
        }
    }

    public Single<IqStanza> sendIqForJid(String jid, IqStanza stanza) {
        // Succeeds only on iq type 1. Otherwise the error text is the error element's own content,
        // then its text child, then "Unknown error". If the manager has no connection, the
        // callback never runs and only the 15-second timeout ends the Single.
        return Single.create((SingleOnSubscribe<IqStanza>) emitter -> {
            sendIqWithCallback(jid, stanza, (account, response) -> {
                // iq type 1 is a result
                if (response != null && response.getIqType() == 1) {
                    emitter.onSuccess(response);
                } else {
                    String errorText = null;
                    if (response != null && response.findChild("error") != null) {
                        XmlElement error = response.findChild("error");
                        errorText = error.content;
                        if (TextUtils.isEmpty(errorText) && error.findChild("text") != null) {
                            errorText = error.findChild("text").content;
                        }
                    }
                    String text = TextUtils.isEmpty(errorText) ? "Unknown error" : errorText;
                    XmppException exception = new XmppException(text);
                    emitter.onError(exception);
                }
            });
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).timeout(15000L, TimeUnit.MILLISECONDS);
    }

    public void sendIqWithCallback(String jid, IqStanza stanza, IqResultListener callback) {
        XmppConnection connection = connectionManager.findConnectionByJid(jid);
        if (connection != null) {
            // The callback may be null, as removeUser and sendCallResumeReady pass it; it is
            // handed on unchanged.
            executor.execute(() -> connection.sendIq(stanza, callback));
        }
    }

    public void sendReadyNotice(Account account, Jid to) {
        if (account != null && to != null) {
            // Sent to the caller's full jid with a ready child at version "1.2". Any reply whose
            // iq type is not -1 clears pendingReadyJid, so no later connect sends it again.
            IqStanza request = new IqStanza(0);
            request.setAttribute("to", to.full);
            request.addChild("ready", "ch.securium.swiss").setAttribute("version", "1.2");
            sendIqForAccountWithCallback(account, request, (resultAccount, result) -> {
                if (result != null && result.getIqType() != -1) {
                    pendingReadyJid = null;
                }
            });
        }
    }

    public void sendCallResumeReady(String accountId, Jid to, String sessionId) {
        // Skipped when the account is not ONLINE; no callback is kept.
        if (!isJidConnected(accountId)) {
            return;
        }
        IqStanza request = new IqStanza(0);
        request.setTo(to);
        request.addChild("call-resume-ready", "ch.securium.swiss").setAttribute("session-id", sessionId);
        sendIqWithCallback(accountId, request, null);
    }

    @Override
    public Single<Conversation> createRoom(String accountId, List<String> members) {
        ConferenceManager manager = getChatManager();
        // When not connected it returns the manager's error. Otherwise the account is loaded on
        // the io scheduler, the room is created and onRoomCreated runs on the new conversation.
        return !manager.service.isJidConnected(accountId) ? manager.notConnectedError()
                : AppDatabase.Companion.getAccountDao().getAccount(accountId).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(account -> manager.createRoom(members, account))
                .doOnSuccess((io.reactivex.functions.Consumer<Conversation>) ConferenceManager::onRoomCreated);
    }

    @Override
    public void leaveRoom(Conversation conversation) {
        this.getChatManager().leaveRoom(conversation);
    }

    @Override
    public Completable inviteMembers(Conversation conversation, List<String> members) {
        ConferenceManager manager = getChatManager();
        Completable result;
        // Not connected fails with the manager's error. Otherwise invitations go out, the members
        // are stored with the room, and listeners are notified only after both succeed.
        if (!manager.service.isConversationConnected(conversation)) {
            result = manager.notConnectedError().ignoreElement();
        } else {
            String accountId = conversation.accountId;
            result = AppDatabase.Companion.getAccountDao().getAccount(accountId).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .flatMap(account -> manager.sendInvitations(conversation, members, account))
                    .flatMapCompletable(room -> ConferenceManager.storeMembers(members, room))
                    .doOnComplete(() -> ConferenceManager.notifyMembersChanged(conversation));
        }
        return result;
    }

    @Override
    public Completable removeMember(Conversation conversation, Contact contact) {
        ConferenceManager manager = getChatManager();
        Completable result;
        if (!manager.service.isConversationConnected(conversation)) {
            result = manager.notConnectedError().ignoreElement();
        } else {
            // Sets the member's affiliation to "none" in an admin query to the room's bare jid;
            // the reply goes to onMemberRemoved, and the affiliation change is announced when that
            // completes.
            IqStanza request = new IqStanza(0);
            request.setTo(conversation.getJid().toBareJid());
            XmlElement query = request.addChild("query", "http://jabber.org/protocol/muc#admin");
            // Empties the query's content before the item is added as its only child.
            query.content = null;
            XmlElement item = new XmlElement("item");
            query.children.add(item);
            item.setAttribute("affiliation", "none");
            item.setAttribute("jid", contact.jid.bare);
            result = manager.service.sendIqForAccount(conversation, request)
                    .flatMapCompletable(response -> ConferenceManager.onMemberRemoved(conversation, contact, response))
                    .doOnComplete(() -> ConferenceManager.notifyAffiliationChanged(conversation));
        }
        return result;
    }

    @Override
    public Completable changeSubject(Conversation conv, String subject) {
        return getChatManager().changeSubject(conv, subject);
    }

    @Override
    public void refreshContact(Contact contact) {
        this.getPresenceManager().updateContact(contact.accountId);
    }

    public void onAppActive(PresenceStatus status) {
        // Set even with no current account, matching onBecomeInactive.
        connectivityState.connected = true;
        if (currentAccount == null) {
            return;
        }
        ChatStateStore.getInstance().stopSync();
        PresenceCache.instance.clearAll();
        AppDatabase.Companion.getSessionDao().resetPresence(currentAccount.accountId);
        connectionManager.stopPing();
        // Offline, presence and the refresh wait until ConnectionListener runs after the next
        // connect.
        if (isAccountConnected(currentAccount)) {
            updateAccountState(currentAccount, status);
            refreshConnectionState();
        }
    }

    public static void publishStatus(ChatService.LoginResult result) {
        stateHolder.statusSubject.onNext(result);
    }

    @Override
    public void onStatusEvent(String account, String counterpart, StatusEvent event) {
        executor.execute(() -> {
            Conversation cv = AppDatabase.Companion.getCallDao().find(account, counterpart);
            if (cv != null) {
                if (event != null && event.isEncrypted()) {
                    deliveryHandler.sendPendingIqs(cv);
                } else if (event == null) {
                    deliveryHandler.resetFailedEntries(cv);
                }
            }
        });
    }

    @Override
    public boolean isJidConnected(String jid) {
        // Only ONLINE counts; CONNECTING and every other state read as not connected.
        return this.getConnectionStatus(jid) == XmppConnection.ConnectionState.ONLINE;
    }

    @Override
    public void onSmpMessage(String account, String from, SmpMessage smpMsg) {}

    // ---- ChatService operations under the names the UI calls them by ----

    /** Withdraws the account's push token from the server (before the account is deleted). */
    @Override
    public Completable connectAccount(Account account) {
        return deletePushToken(account);
    }

    /** Switches the service to the account that became current. */
    @Override
    public void disconnectAccount(Account account) {
        login(account);
    }

    /** No account is current any more: the connection ends. */
    @Override
    public void clearSession() {
        logout();
    }

    /** Removes the contact from the current account's roster (RFC 6121 roster remove). */
    @Override
    public void removeUser(String jid) {
        // Nothing is sent without a current account or jid; the request has no callback, so the
        // caller gets no result.
        Account account = currentAccount;
        if (account == null || jid == null) {
            return;
        }
        IqStanza request = new IqStanza(0);
        request.query().setAttribute("xmlns", "jabber:iq:roster");
        // The jid is reduced to its bare form, and the item's subscription is set to "remove".
        request.query().addChild("item").setAttribute("jid", Jid.parse(jid).bareJid).setAttribute("subscription", "remove");
        sendIqForAccountWithCallback(account, request, null);
    }

    /** Leaving a group chat: its bookmark is removed first. */
    @Override
    public Completable loadHistory(Conversation conversation) {
        return removeBookmark(conversation);
    }

    /** Then the room itself is left. */
    @Override
    public void deleteConversation(Conversation conversation) {
        leaveRoom(conversation);
    }

    /** Fetches the vCard nickname of the current account and stores it. */
    @Override
    public Completable fetchVCard(String jid) {
        Account account = currentAccount;
        if (account == null || !isAccountConnected(account)) {
            return Completable.error(new XmppException(LocaleHelper.resources.getString(R.string.error_not_connected)));
        }
        // Completes when the nickname is stored for the account the reply names; without a reply
        // it fails after 15 seconds.
        return Completable.create(emitter -> vcardHandler.fetchNickname(account, (fetchedAccount, nickname) -> {
            AppDatabase.Companion.getAccountDao().updateNickname(nickname, fetchedAccount.accountId);
            emitter.onComplete();
        })).timeout(15000L, TimeUnit.MILLISECONDS);
    }

    /** Creates a group chat of the members on the account's server. */
    @Override
    public Single<chat.message.model.ChatConversation> fetchMembers(String accountId, List<String> members) {
        // A ChatConversation passes through as is; any other conversation is copied field by field
        // into a new one.
        return createRoom(accountId, members).map(c -> c instanceof chat.message.model.ChatConversation
                ? (chat.message.model.ChatConversation) c
                : new chat.message.model.ChatConversation(c.cid, c.name, c.accountId, c.contactJidString, c.unreadCount,
                        c.timeCreated, c.type, c.attributes, c.participants, c.extraParticipant, c.isMuted, c.customName,
                        c.timeModified, c.lastMessageText));
    }

    /** Sends a plain text message into the conversation and completes when the server took it. */
    @Override
    public Completable sendMessageBody(Conversation conversation, String text) {
        MessageStanza stanza = new MessageStanza();
        // Message type 3 when the conversation's type is 1, else 0. A random UUID gives each
        // stanza its own id, and the markable child lets the receiver send chat markers.
        stanza.setMessageType(conversation.type == 1 ? 3 : 0, null);
        stanza.setAttribute("to", conversation.getJid().bareJid);
        stanza.setAttribute("id", java.util.UUID.randomUUID().toString());
        stanza.setBody(text);
        stanza.addChild("markable", "urn:xmpp:chat-markers:0");
        return sendStanzaAwaitingResult(conversation.accountId, stanza);
    }

    /** Invites the contact into the group chat. */
    @Override
    public Completable sendMessage(Conversation conversation, Contact contact) {
        List<String> members = new ArrayList<>();
        members.add(contact.jid.bareJid);
        return inviteMembers(conversation, members);
    }

    @Override
    public void updateMessage(Conversation conversation, ChatMessage message) {
        editMessage(conversation, message);
    }

    @Override
    public boolean isLoggedIn() {
        // True only with a current account whose connection is ONLINE.
        return currentAccount != null && isAccountConnected(currentAccount);
    }

    /** The keep-alive tick while the app is in the background: asks the server for an ack. */
    @Override
    public void markAllRead() {
        requestAck();
    }

    /** The contact changed (favourite, say): its presence is asked for again. */
    @Override
    public void removeContact(Contact contact) {
        refreshContact(contact);
    }

    // ---- members the handlers, the group chat and the call code reach ----

    public ConferenceManager getMucManager() {
        return getChatManager();
    }

    public MessageFactory getStanzaBuilder() {
        return this.messageFactory;
    }

    public boolean shouldSendMarkers() {
        return isConfirmMessages();
    }

    public boolean isOnline(Account account) {
        return isAccountConnected(account);
    }

    public BookmarkManager getBookmarkManager() {
        return getRosterManager();
    }

    public app.xmpp.bookmarks.FavoritesManager getFavoritesManager() {
        return this.favoritesManager;
    }

    public app.xmpp.bookmarks.FavoritesManager favoritesManager = new app.xmpp.bookmarks.FavoritesManager(this);

    /** A call message arrived: the caller is told this side is ready, now or after the next connect. */
    public void handleCall(Account account, Jid from) {
        pendingReadyJid = from;
        if (isAccountConnected(account)) {
            sendReadyNotice(account, from);
        }
    }

    public void onPresenceChanged(Account account, Contact contact, String resource, Contact.Status status) {
        onContactPresence(account, contact, resource, status);
    }

    /** Sends a carbon-private message over the account's connection. */
    public void sendCarbon(Account account, MessageStanza message) {
        sendStanza(account, message);
    }

    public boolean isRoomJoined(Conversation conversation) {
        // Reads the joined flag of the room state the chat manager keeps for this conversation.
        return getChatManager().getRoomState(conversation).joined;
    }

    public void sendPacketToContact(Conversation conversation, app.xmpp.stanza.Stanza stanza) {
        // Without a connection nothing is sent.
        XmppConnection connection = connectionManager.findConnectionForConversation(conversation);
        if (connection != null) {
            executor.execute(() -> connection.sendStanza(stanza, null, null));
        }
    }

    /** Sends the stanza; a message completes when the server took it, anything else once sent. */
    public Completable sendStanza(String accountId, app.xmpp.stanza.Stanza stanza) {
        // Messages wait for the server's reply. Other stanzas fail at once when not ONLINE, and
        // otherwise complete on the executor right after being handed to the connection.
        if (stanza instanceof MessageStanza) {
            return sendStanzaAwaitingResult(accountId, (MessageStanza) stanza);
        }
        return Completable.create(emitter -> {
            XmppConnection connection = connectionManager.findConnectionByJid(accountId);
            if (connection == null || connection.getStatus() != XmppConnection.ConnectionState.ONLINE) {
                emitter.onError(new XmppException(LocaleHelper.resources.getString(R.string.error_not_connected)));
                return;
            }
            executor.execute(() -> {
                connection.sendStanza(stanza, null, null);
                emitter.onComplete();
            });
        });
    }

    public void sendIqPacket(String accountId, IqStanza stanza, IqResultListener callback) {
        sendIqWithCallback(accountId, stanza, callback);
    }

    /** The accepted call's peer answers under this session id. */
    public void setAcceptedPeer(Jid peer, String sid) {
        // The call code records this peer and session id as the responder.
        rosterSync.updateResponder(peer, sid);
    }

    public void sendCallAccept(String accountId, Jid to, String sid) {
        sendCallResumeReady(accountId, to, sid);
    }

    /**
     * Carries a connection state with an exception.
     */
    public static class StatusError extends Exception {
        public XmppConnection.ConnectionState status;

        public XmppConnection.ConnectionState getStatus() {
            return status;
        }
    }

    /**
     * Holds one Runnable, so cancel removes exactly the timeout posted for the incoming call push.
     */
    public class IdleTimer {
        public Runnable timeoutTask = () -> {
            CallManager.INSTANCE.releaseWakeLock();
            XmppConnectionService.stopForegroundService(XmppConnectionService.this);
        };

        public void cancel() {
            XmppConnectionService.timeoutHandler.removeCallbacks(timeoutTask);
        }
    }

    public static class StateHolder {
        /**
         * Starts with a success result, so early subscribers see success until a failure is
         * published.
         */
        public io.reactivex.subjects.BehaviorSubject<ChatService.LoginResult> statusSubject = io.reactivex.subjects.BehaviorSubject.createDefault(ChatService.LoginResult.success());
    }

    public class StateReceiver extends BroadcastReceiver {

        /**
         * Most actions run on the executor, so flag changes keep the order the broadcasts arrived
         * in. The ready check sends right away, since sendStatusMessage itself queues the write.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("became_active".equals(intent.getAction())) {
                executor.execute(() -> onAppActive(PresenceStatus.ACTIVE));
            } else if ("became_inactive".equals(intent.getAction())) {
                executor.execute(() -> onBecomeInactive());
            } else if ("became_background".equals(intent.getAction())) {
                executor.execute(() -> onAppActive(PresenceStatus.AWAY));
            } else if ("com.tordevia.swiss.securium.I_CHECK_READY_STATE".equals(intent.getAction())) {
                String to = intent.getStringExtra("to");
                if (to != null) {
                    sendStatusMessage(to);
                }
            } else if ("com.tordevia.swiss.securium.CALL_START".equals(intent.getAction())) {
                executor.execute(() -> onCallStart());
            } else if ("com.tordevia.swiss.securium.CALL_HANGUP".equals(intent.getAction())) {
                executor.execute(() -> onCallHangup());
            }
        }
    }

    public class LocalBinder extends Binder {
        /**
         * In-process binding only: callers get this instance back as a ChatService.
         */
        public ChatService getService() {
            return XmppConnectionService.this;
        }
    }
}
