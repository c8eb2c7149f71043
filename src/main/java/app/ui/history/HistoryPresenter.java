package app.ui.history;

import android.app.Activity;

import d.a.a.a.s0.LocaleHelper;
import chat.message.model.Conversation;
import app.presence.CallManager;
import app.presence.ChatStateStore;
import app.messenger.client.core.ui.BasePresenter;
import app.xmpp.service.ChatService;
import app.xmpp.service.ChatServiceRegistry;

import com.tordevia.swiss.securium.MainActivity;
import com.tordevia.swiss.securium.R;
import com.tordevia.swiss.securium.database.AppDatabase;
import com.tordevia.swiss.securium.model.room.Account;
import com.tordevia.swiss.securium.xmpp.XmppException;

import java.util.concurrent.TimeUnit;

import q.c.c0.e.a.d_2;

/**
 * Loads history for the current account and follows fetch and call state.
 */
public class HistoryPresenter extends BasePresenter<HistoryMvpView> {

    public Account account;
    public String searchQuery;
    public boolean showAll;

    public boolean callActive;

    @Override
    public void onAccountLoaded(Account account, Throwable error) {
        // The account has to be set before reloadHistory, which reads account.accountId.
        this.account = account;
        reloadHistory();
        // Errors in the fetch state stream are dropped, so the stream cannot show an error.
        addSubscription("history_state", ChatStateStore.getInstance().stateSubject.a(q.c.z.a.a.a()).a(
                fetchState -> view.showFetchingState(fetchState),
                IgnoreErrorConsumer.INSTANCE,
                NoOpRunnable.INSTANCE
        ));
        addSubscription("call_state", CallManager.INSTANCE.eventSubject.a(q.c.z.a.a.a()).b(event -> refreshCallState()));
        // Initial check, because the subscription only reacts to later events.
        refreshCallState();
    }

    /**
     * Reusing the same keys presumably replaces the earlier subscriptions, so search and toggle
     * changes do not stack queries.
     */
    public final void reloadHistory() {
        addSubscription("history", AppDatabase.Companion.getInstance()
                .queryHistory(account.accountId, searchQuery, showAll)
                .a(200L, TimeUnit.MILLISECONDS)
                .a(q.c.z.a.a.a())
                .a(data -> view.showHistory(data))
        );
        addSubscription("update_name_cache", ChatStateStore.getInstance().typingNotifier.changes
                .a(q.c.z.a.a.a())
                .b(v -> view.updateNameCache()));
    }

    public final void refreshCallState() {
        // The view is called only when the active state really changes.
        boolean oldVisibility = callActive;
        callActive = CallManager.INSTANCE.isActive();
        if (oldVisibility != callActive) {
            view.showGotoCallButton(callActive);
        }
    }

    public void sendMessage(Conversation conversation) {
        ChatService service = ChatServiceRegistry.getListener();
        q.c.b completable;

        // Type 1 conversations need a connected service; other types skip the server step.
        if (conversation.type == 1) {
            if (service == null || !service.isJidConnected(conversation.accountId)) {
                // A missing or disconnected service fails with an account message that reaches
                // showError.
                completable = q.c.b.a(new XmppException(LocaleHelper.resources.getString(R.string.account_is_missing)));

            } else {
                completable = service.loadHistory(conversation)
                        .a((q.c.b0.a) () -> service.deleteConversation(conversation));
            }
        } else {
            completable = d.i.a.c.u.j_2.a(d_2.a);
        }

        q.c.a0.c subscription = completable
                .a(AppDatabase.Companion.getInstance().saveConversation(conversation))
                .b(q.c.e0.b.b())
                .a(q.c.z.a.a.a())
                .a(NoOpAction.INSTANCE, throwable -> view.showError(throwable));
        // Kept in disposables, so it is cleared together with the presenter.
        disposables.c(subscription);
    }

    public void openMain(Activity activity) {
        if (activity instanceof MainActivity)
            ((MainActivity) activity).showEmptyChat();
    }

}
