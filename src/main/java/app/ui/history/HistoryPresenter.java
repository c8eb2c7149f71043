/*
 * Loads the history list for the current account and keeps the view updated. onAccountLoaded
 * stores the account, runs the first query and subscribes to fetch-state and call events on the
 * main thread. reloadHistory must not run before that, because it reads account.accountId.
 * searchQuery and showAll are set from the fragment and take effect on the next reload.
 */
package app.ui.history;

import android.app.Activity;

import d.a.a.a.s0.LocaleHelper;
import chat.message.model.Conversation;
import app.presence.CallManager;
import app.presence.ChatStateStore;
import app.base.BasePresenter;
import app.xmpp.service.ChatService;
import app.xmpp.service.ChatServiceRegistry;

import com.tordevia.swiss.securium.MainActivity;
import com.tordevia.swiss.securium.R;
import com.tordevia.swiss.securium.database.AppDatabase;
import com.tordevia.swiss.securium.model.room.Account;
import com.tordevia.swiss.securium.xmpp.XmppException;

import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class HistoryPresenter extends BasePresenter<HistoryMvpView> {

    public Account account;
    public String searchQuery;
    public boolean showAll;

    /**
     * Starts false, so the button is first shown only once a call becomes active.
     */
    public boolean callActive;

    @Override
    public void onAccountLoaded(Account account, Throwable error) {
        this.account = account;
        reloadHistory();
        // Errors and completion of the fetch-state stream are ignored.
        addSubscription("history_state", ChatStateStore.getInstance().stateSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(
                fetchState -> view.showFetchingState(fetchState),
                IgnoreErrorConsumer.INSTANCE,
                NoOpRunnable.INSTANCE
        ));
        addSubscription("call_state", CallManager.INSTANCE.eventSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(event -> refreshCallState()));
        refreshCallState();
    }

    public final void reloadHistory() {
        // Rebuilt on each reload with the current account, query and mode. debounce passes a
        // result only after 200 ms without a newer one, so rapid database changes yield one list
        // update.
        addSubscription("history", AppDatabase.Companion.getCallDao()
                .searchConversations(account.accountId, searchQuery, showAll)
                .debounce(200L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> view.showHistory(data))
        );
        addSubscription("update_name_cache", ChatStateStore.getInstance().typingNotifier.doneSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> view.updateNameCache()));
    }

    public final void refreshCallState() {
        // The view hears only of changes: false to true shows the button, while true to true does
        // nothing.
        boolean oldVisibility = callActive;
        callActive = CallManager.INSTANCE.isActive();
        if (oldVisibility != callActive) {
            view.showGotoCallButton(callActive);
        }
    }

    public void sendMessage(Conversation conversation) {
        ChatService service = ChatServiceRegistry.getListener();
        io.reactivex.Completable completable;

        // Type 1 conversations need a connected service: history is loaded and the conversation
        // removed from the service before the database delete. Without a connection, the error
        // skips the database step and reaches showError. Other types go straight to the database
        // delete.
        if (conversation.type == 1) {
            if (service == null || !service.isJidConnected(conversation.accountId)) {
                completable = io.reactivex.Completable.error(new XmppException(LocaleHelper.resources.getString(R.string.account_is_missing)));

            } else {
                completable = service.loadHistory(conversation)
                        .doOnComplete(() -> service.deleteConversation(conversation));
            }
        } else {
            completable = io.reactivex.Completable.complete();
        }

        // Work runs on the io scheduler and results arrive on the main thread; success needs no
        // action.
        io.reactivex.disposables.Disposable subscription = completable
                .andThen(AppDatabase.Companion.getCallDao().deleteConversation(conversation))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(NoOpAction.INSTANCE, throwable -> view.showError(throwable));
        disposables.add(subscription);
    }

    public void openMain(Activity activity) {
        if (activity instanceof MainActivity)
            ((MainActivity) activity).showEmptyChat();
    }

}
