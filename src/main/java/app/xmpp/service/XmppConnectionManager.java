/*
 * Manages the single XMPP connection the app holds, for one account at a time, together with its
 * timers and reconnect logic. connect replaces a connection that belongs to another account, or
 * that is neither connecting nor online, with a new one from the service. scheduleReconnect
 * retries with a doubling delay on the main-thread Handler, also asks XmppConnectionKeeper for a
 * wakeup, and gives up after five retries; resetAccount and disconnect clear the count. Every
 * method that reads or changes the connection or the timers synchronizes on lock, and the lookups
 * return the connection only when its account id matches.
 */
package app.xmpp.service;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tordevia.swiss.securium.application.SecuriumApplication;
import com.tordevia.swiss.securium.model.room.Account;
import com.tordevia.swiss.securium.xmpp.XmppConnection;
import com.tordevia.swiss.securium.xmpp.service.XmppConnectionService;

import app.settings2.SettingsHolder;
import app.xmpp.net.PingTimer;
import app.xmpp.net.TaskTimer;
import app.xmpp.net.XmppConnectionKeeper;
import chat.message.model.Conversation;

import java.util.Timer;

public class XmppConnectionManager implements TaskTimer.TaskListener
{
    /**
     * Reconnect attempts since the last reset; scheduleReconnect adds one per matching call, and
     * disconnect and resetAccount set it back to 0.
     */
    public int retryCount = 0;
    /**
     * Monitor guarding connection, retryCount and both timers. ReconnectTask.run holds it while
     * calling connect, which takes it again; this works because Java monitors are reentrant.
     */
    public final Object lock = new Object();

    /**
     * One-shot timer that calls back this manager five minutes after it is started
     */
    public TaskTimer pingTimer;

    /**
     * Periodic timer with a ten minute interval, used only while the app state is not connected
     */
    public PingTimer keepAliveTimer;

    /**
     * Runnable that reconnects the account it was scheduled for
     */
    public ReconnectTask reconnectTask;

    /**
     * Used to schedule the delayed reconnect task
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());



    /**
     * The only connection held, or null when none is open; within this class only connect sets it
     * and only closeConnection clears it.
     */
    public XmppConnection connection ;
    public XmppConnectionService service;

    /**
     * The reconnect task starts with no account; scheduleReconnect sets one before posting it.
     */
    public XmppConnectionManager(XmppConnectionService service)
    {
        this.pingTimer = new TaskTimer();
        this.keepAliveTimer = new PingTimer();
        this.reconnectTask = new ReconnectTask( null );
        this.service = service;
    }

    public void connect(Account account)
    {
        synchronized (this.lock) {
            XmppConnection connection = this.connection;
            if (connection != null && connection.account.accountId.equals(account.accountId)) {
                XmppConnection.ConnectionState state = connection.getState();
                // an account that is already connecting or online is left alone
                if (state == XmppConnection.ConnectionState.CONNECTING || state == XmppConnection.ConnectionState.ONLINE) {
                    return;
                }
            }

            // The old connection, any queued reconnect and the keep-alive timer are cleared before
            // the new connection is created, so only one connection exists; the ping timer is left
            // as it is.
            this.closeConnection();
            this.cancelReconnect();
            this.stopKeepAlive();

            XmppConnection xmppConnection = this.service.createConnection(account);
            this.connection = xmppConnection;
            xmppConnection.timeoutHandler.start();
            xmppConnection.setState(XmppConnection.ConnectionState.CONNECTING);
            String message = "connected " + xmppConnection.account.getJid().full;
        }

    }

    /**
     * Does nothing when no connection is held; otherwise it closes the connection, resets the
     * retry count and stops the reconnect, ping and keep-alive.
     */
    public void disconnect()
    {
        synchronized (this.lock) {
            XmppConnection xmppConnection = this.connection;

            if(xmppConnection != null )
            {
                closeConnection();
                this.retryCount = 0;
                this.cancelReconnect();
                this.stopPing();
                this.stopKeepAlive();
            }

        }
    }

    /**
     * The disconnected-after-offline flag is written to global settings even when there is no
     * connection to close.
     */
    public void shutdown()
    {
        SettingsHolder.getGlobalInstance().setDisconnectedAfterOffline(true);
        disconnect();
    }

    /**
     * Acts only when the held connection belongs to the given account: it removes the queued
     * reconnect, resets retries to 0 and restarts the keep-alive. A null or different account is
     * ignored.
     */
    public void resetAccount(Account account)
    {
        synchronized (this.lock) {
            XmppConnection xmppConnection = this.connection;

            if(xmppConnection != null && account != null && xmppConnection.account.accountId.equals(account.accountId) )
            {
                this.cancelReconnect();
                this.retryCount = 0;
                this.startKeepAlive();
            }

        }
    }

    public void scheduleReconnect(Account account)
    {
        synchronized (this.lock)
        {
            XmppConnection xmppConnection = this.connection;

            if(xmppConnection != null && account != null && xmppConnection.account.accountId.equals(account.accountId))
            {
                retryCount++;
                // The sixth call without a reset gives up: it closes the connection and stops
                // every timer without posting another attempt.
                if( retryCount > 5 )
                {
                    closeConnection();
                    this.cancelReconnect();
                    this.stopPing();
                    this.stopKeepAlive();
                    return;
                }

                // the delay doubles with every attempt, starting at five seconds
                long timeout = 5000L * (1 << (retryCount - 1));

                // Retries 1 to 5 give delays of 5, 10, 20, 40 and 80 seconds. Any task already
                // queued is removed first, so only one reconnect is pending.
                this.cancelReconnect();

                // The same task object is reused for every attempt, so setting its account after
                // the removal above cannot redirect an earlier post.
                this.reconnectTask.setAccount(account);
                mainHandler.postDelayed(this.reconnectTask, timeout );
                // the keeper's alarm retries too where the handler sleeps with the device
                new XmppConnectionKeeper().scheduleWakeup(this.service);

                String message = "reconnecting in " + timeout /1000 + " seconds";
            }
        }

    }

    /**
     * Returns null for a null account; otherwise looks up by the account id.
     */
    public XmppConnection findConnection(Account account)
    {
        if(account == null)
        {
            return null;
        }

        return findConnectionByJid(account.accountId);
    }

    public XmppConnection getConnectionFor(Conversation conversation)
    {
        return findConnectionByJid(conversation.accountId);
    }

    /**
     * Returns the held connection only when its account id equals the argument; TextUtils.equals
     * also counts two nulls as equal.
     */
    public XmppConnection findConnectionByJid(String accountId)
    {
        synchronized (this.lock) {
            XmppConnection connection = this.connection;
            if (connection != null && TextUtils.equals(connection.account.accountId, accountId))
            {
                return connection;
            }

            return null;
        }
    }


    /**
     * Restarts the one-shot ping only while a connection exists. A new Timer is created each time
     * because a cancelled java.util.Timer cannot schedule further tasks.
     */
    public void startPing()
    {
        synchronized (this.lock) {
            XmppConnection xmppConnection = this.connection;

            if (xmppConnection != null) {
                TaskTimer pingTimer = this.pingTimer;
                pingTimer.stop();
                pingTimer.timer = new Timer();
                pingTimer.timer.schedule(pingTimer.new ExpiryTask(this), 300000L);
            }

        }
    }



    /**
     * Runs only while connectivityState reports not connected and a connection exists; it replaces
     * any running keep-alive with a PingTask that first fires after 600000 ms and then repeats
     * every 600000 ms.
     */
    public final void startKeepAlive()
    {
        synchronized (this.lock) {
            XmppConnection xmppConnection = this.connection;
            if (!this.service.connectivityState.connected && xmppConnection != null) {
                PingTimer keepAliveTimer = this.keepAliveTimer;
                keepAliveTimer.stop();
                keepAliveTimer.timer = new Timer();
                keepAliveTimer.timer.scheduleAtFixedRate(keepAliveTimer.new PingTask(null), 600000L, 600000L);
            }

        }
    }

    /**
     * Cancels and drops the ping Timer if one exists; calling it again when none exists does
     * nothing.
     */
    public void stopPing()
    {
        synchronized (this.lock) {
            TaskTimer pingTimer = this.pingTimer;
            Timer timer = pingTimer.timer;
            if (timer != null) {
                timer.cancel();
                pingTimer.timer = null;
            }

        }
    }

    public final void stopKeepAlive()
    {
        synchronized (this.lock) {
            // The keep-alive timer is cancelled only while connectivity is not connected; while
            // connectivityState reports connected, a timer started earlier keeps running.
            if (!this.service.connectivityState.connected) {
                PingTimer keepAliveTimer = this.keepAliveTimer;
                Timer timer = keepAliveTimer.timer;
                if (timer != null) {
                    timer.cancel();
                    keepAliveTimer.timer = null;
                }
            }

        }
    }

    /**
     * Closes the current connection and forgets it
     */
    public final void closeConnection()
    {
        synchronized (this.lock) {
            XmppConnection xmppConnection = this.connection;
            if (xmppConnection != null) {
                String message = "disconnected " + xmppConnection.account.getJid().full;
                // The connection is told to disconnect before the field is cleared, and after that
                // the lookups return null.
                xmppConnection.disconnect(true);
                this.connection = null;
            }

        }
    }

    /**
     * Removes any queued runs of the shared reconnect task from the main handler; nothing happens
     * when none is queued.
     */
    public final void cancelReconnect()
    {
        mainHandler.removeCallbacks( this.reconnectTask);
    }

    /**
     * Posted on mainHandler, so it runs on the main thread after the delay scheduleReconnect
     * chose.
     */
    public class ReconnectTask implements Runnable
    {
        public Account account;

        public ReconnectTask( Account account )
        {
            this.account = account;
        }

        public void setAccount( Account account )
        {
            this.account = account;
        }

        @Override
        public void run()
        {
            synchronized( lock )
            {
                XmppConnectionManager sm = XmppConnectionManager.this;

                XmppConnection xmppConnection = sm.connection;
                // Reconnects only if a connection for the same account is still held; after
                // disconnect or a give-up the field is null and the task does nothing. connect
                // then replaces the connection only when it is neither CONNECTING nor ONLINE.
                if( xmppConnection != null && xmppConnection.account.accountId.equals( account.accountId )  )
                {
                    sm.connect( account );
                }
            }
        }
    }

    /** As getConnectionFor. */
    public XmppConnection findConnectionForConversation(Conversation conversation)
    {
        return getConnectionFor(conversation);
    }
}
