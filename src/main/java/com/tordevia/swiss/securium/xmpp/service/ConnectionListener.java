/*
 * Runs the steps that follow a connection coming up, all against the XmppConnectionService passed
 * in, whose fields it reads and resets. Unless the manager's connection for the account is in
 * push-token deletion mode, it marks the roster state ready, fetches the roster when needed, sends
 * presence and the push token, and has the service refresh its connection state. It then delivers
 * a waiting ready notice and re-marks an ongoing call.
 */
package com.tordevia.swiss.securium.xmpp.service;

import com.tordevia.swiss.securium.application.SecuriumApplication;
import com.tordevia.swiss.securium.model.room.Account;
import com.tordevia.swiss.securium.xmpp.XmppConnection;

import app.alerts.AvatarLoader;
import app.otr.PresenceStatus;
import chat.message.model.BaseMessage;
import chat.message.model.ChatMessage;
import app.presence.CallManager;
import app.presence.ChatStateStore;
import app.jingle.session.Jid;
import app.xmpp.listeners.Listener;
import app.xmpp.service.EmptyAction;

public class ConnectionListener implements Listener {
    public final XmppConnectionService service;

    public ConnectionListener(XmppConnectionService service) {
        this.service = service;
    }

    @Override
    public void onConnected(Account account) {
        XmppConnection connection = service.connectionManager.findConnection(account);
        if (connection != null && connection.mode == XmppConnection.Mode.DELETE_PUSH_TOKEN) return;
        service.connectivityState.ready = true;
        ChatStateStore.getInstance().stopSync();

        if (service.connectivityState.needsRosterFetch()) {
            service.subscriptions.add(service.fetchRoster(account, false)
                    .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(EmptyAction.INSTANCE,
                            t -> new StringBuilder("failed to fetch roster: ").append(t.getLocalizedMessage()).toString()));
        }

        AvatarLoader.instance.setCurrentAccount(account);

        // ACTIVE goes out first; if the app state maps to another presence, say AWAY, a second one
        // follows so the latest presence matches the app.
        service.updateAccountState(account, PresenceStatus.ACTIVE);
        PresenceStatus status = SecuriumApplication.instance.appState.getState().toPresence();
        if (status != PresenceStatus.ACTIVE) {
            service.updateAccountState(account, status);
        }

        service.refreshConnectionState();
        service.sendFcmToken();

        // Cleared right after sending, so the next connect does not send the same notice again.
        Jid pendingReadyJid = service.pendingReadyJid;
        if (pendingReadyJid != null) {
            service.sendReadyNotice(account, pendingReadyJid);
            service.pendingReadyJid = null;
        }

        service.rosterSync.adoptPendingSession();

        // A call marker needs both the call's server id and its counterpart; without either
        // nothing is sent.
        ChatMessage callMessage = CallManager.INSTANCE.callSession;
        String id = callMessage != null ? callMessage.getServerId() : null;
        BaseMessage callBase = CallManager.INSTANCE.callSession;
        String to = callBase != null ? callBase.counterpart : null;

        if (id != null && to != null) {
            service.sendStanza(account, service.messageFactory.createCallMarker(to, id));
        }

        service.notifier.clearPending();
    }
}
