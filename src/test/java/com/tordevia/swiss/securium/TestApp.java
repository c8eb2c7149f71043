package com.tordevia.swiss.securium;

import android.content.Context;
import android.content.Intent;

import com.tordevia.swiss.securium.model.room.Account;
import com.tordevia.swiss.securium.xmpp.TestProsody;
import com.tordevia.swiss.securium.xmpp.XmppConnection;
import com.tordevia.swiss.securium.xmpp.service.XmppConnectionService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import app.jingle.session.Jid;
import app.presence.AccountManager2;
import backend.PortalServer;

/** What the tests share: work off the main thread, waiting, and a user logged in as the app keeps one. */
public final class TestApp {
    private TestApp() {
    }

    /** Room and the token calls refuse the main thread and post their results to it: run beside it. */
    public static <T> T offMain(Callable<T> call) throws Exception {
        // The call runs on its own thread. Room and the token calls refuse the main thread.
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        long deadline = System.currentTimeMillis() + 15000;
        while (!task.isDone()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("no result in time");
            }
            // The test thread keeps idling the main looper so results the call posts there can
            // run, and the call can finish. Waits at most 15 s.
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        // The task is already done, so get returns at once. If the call threw, its exception is
        // rethrown wrapped in an ExecutionException.
        return task.get(1, TimeUnit.SECONDS);
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Checks every 50 ms for up to 15 s, idling the main looper between checks. An exception from
     * the condition ends the wait.
     */
    public static void waitFor(Condition condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("not reached in time");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    public interface Steps {
        void run() throws Exception;
    }

    /** What other threads throw uncaught while the steps run (a device closes the app for each). */
    public static java.util.List<Throwable> uncaughtDuring(Steps steps) throws Exception {
        // A copy-on-write list, because the handler adds from whichever thread fails.
        java.util.List<Throwable> uncaught = new java.util.concurrent.CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> uncaught.add(error));
        try {
            steps.run();
        } finally {
            // The previous handler is restored even when the steps throw.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        return uncaught;
    }

    /**
     * The state a finished login leaves: the prosody user's account stored as the active one and
     * current (AccountManager2.applyAccount), the XMPP port pointing at the test server.
     */
    public static Account logIn(TestProsody prosody, String user) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // commit(), not apply(), so the port is written before applyAccount reads it.
        context.getSharedPreferences("SettingsHolder", Context.MODE_PRIVATE).edit()
                .putString("XMPP_PORT", Integer.toString(prosody.port)).commit();
        // The password user + "-secret" matches the users TestAuthHost knows.
        Account account = new Account(Jid.parse(user + "@" + TestProsody.DOMAIN), user + "-secret", "test", user);
        offMain(() -> {
            AccountManager2.getInstance().applyAccount(account);
            return null;
        });
        return account;
    }

    /** Android hands the service's binder to the activities that bind it. */
    public static void bindService(XmppConnectionService service) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XmppConnectionService.class);
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .setComponentNameAndServiceForBindService(intent.getComponent(), service.onBind(intent));
    }

    /**
     * Android destroys the service once nothing binds it: its connections close with it, and the next test's service
     * is the only one the app's singletons (the OTR hub's sender, the service registry) know.
     */
    public static void stopService() {
        app.xmpp.service.ChatService service = app.xmpp.service.ChatServiceRegistry.getListener();
        // Only the app's XMPP service is destroyed. Any other listener, or none, is left as it is.
        if (service instanceof XmppConnectionService) {
            ((XmppConnectionService) service).onDestroy();
        }
    }

    /** The conversation's chat screen, as the chat list opens it. */
    public static ActivityController<ChatActivity> openChat(String accountId, String conversationId) {
        return Robolectric.buildActivity(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("account_id", accountId).putExtra("conversation_id", conversationId)).setup();
    }

    /** The app's XMPP service, created as Android creates it, once it has the account online. */
    public static ServiceController<XmppConnectionService> startService(Account account) throws Exception {
        ServiceController<XmppConnectionService> controller = Robolectric.buildService(XmppConnectionService.class,
                        new Intent(RuntimeEnvironment.getApplication(), XmppConnectionService.class)).create();
        ShadowLooper.idleMainLooper();
        // Waits up to 15 s for the account to come online before handing the service over.
        waitFor(() -> controller.get().getConnectionStatus(account.accountId) == XmppConnection.ConnectionState.ONLINE);
        return controller;
    }

    /** Starts a stand-in on its fixed port (443 as the app's URLs have it); another run on this machine may hold it a while. */
    public static <T> T onItsPort(Callable<T> start) throws Exception {
        long deadline = System.currentTimeMillis() + 60000;
        // Only a BindException is retried, every 200 ms for up to 60 s. After that the last one is
        // rethrown; any other failure ends at once.
        while (true) {
            try {
                return start.call();
            } catch (java.net.BindException busy) {
                if (System.currentTimeMillis() > deadline) {
                    throw busy;
                }
                Thread.sleep(200);
            }
        }
    }

    /**
     * The test product's avatar service and invite portal (the stand-in PortalServer) on the address the test hosts
     * file gives test.service.example and test.portal.example, with the tests' one certificate (TestTls).
     */
    public static PortalServer startPortal() throws Exception {
        javax.net.ssl.SSLContext tls = TestTls.server();
        // The host name is resolved at call time through the test hosts file.
        return onItsPort(() -> new PortalServer(new java.net.InetSocketAddress(java.net.InetAddress.getByName("test.portal.example"), 443), tls));
    }

    public static final String TOKEN = "session-token";

    /** The session a finished login leaves for the account: a valid access token (TOKEN) the services accept. */
    public static void giveToken(Account account) throws Exception {
        offMain(() -> {
            app.presence.AccountSyncManager sync = AccountManager2.getInstance().systemAccounts;
            app.account.token.SharedAccount record = new app.account.token.SharedAccount(sync.buildSyncRequest(account, true));
            record.password = account.getPassword();
            record.accessToken = TOKEN;
            // The refresh token is "session-token-refresh".
            record.refreshToken = TOKEN + "-refresh";
            // Expires 3600000 ms, one hour, after the call.
            record.tokenExpiresAt = new java.util.Date(System.currentTimeMillis() + 3600000L);
            // the store keeps the first record an account gets and lives on in the singleton: read this
            // test's device (its account manager) anew first
            sync.syncClient.accountStore.accounts = null;
            sync.syncClient.accountStore.init(RuntimeEnvironment.getApplication());
            sync.syncClient.accountStore.addAccountRecord(record);
            return null;
        });
    }
}
