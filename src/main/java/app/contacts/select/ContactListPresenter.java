/*
 * Loads the contacts of one account that match a search query from the session database and passes
 * them to the view, and opens a contact's chat conversation. The account field must be set before
 * loadContacts runs; onAccountLoaded sets it and starts the first load, while query can change at
 * any time and is read on the next load. Results and errors reach the view on the Android main
 * thread.
 */
package app.contacts.select;

import androidx.annotation.Nullable;

import com.tordevia.swiss.securium.database.AppDatabase;
import com.tordevia.swiss.securium.model.room.Account;

import org.jetbrains.annotations.NotNull;

import chat.message.model.ChatConversation;
import chat.message.model.Contact;
import chat.message.model.Conversation;
import app.base.BasePresenter;
import app.xmpp.service.ChatService;
import app.xmpp.service.ChatServiceRegistry;

import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.SingleSource;

public class ContactListPresenter extends BasePresenter<ShareView> {

    public Account account;
    public String query;

    /**
     * Reads account.accountId, so account must be non-null here. Results pass a 200 ms debounce:
     * if the search emits at 0 ms and again at 150 ms, only the 150 ms list reaches showContacts,
     * at about 350 ms.
     */
    public final void loadContacts() {
        long debounceInMilliSeconds = 200L;
        track(
                "contacts",
                AppDatabase.Companion
                        .getSessionDao()
                        .searchContacts(account.accountId, query)
                        .debounce(debounceInMilliSeconds, TimeUnit.MILLISECONDS)
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(
                                list -> view.showContacts(list),
                                throwable -> view.showError(throwable)
                        )
        );
    }

    /**
     * A non-null account wins even when error is also set; only when account is null is the error
     * sent to the view, and no load starts.
     */
    @Override
    public void onAccountLoaded(@Nullable Account account, @Nullable Throwable error) {
        if (account != null) {
            this.account = account;
            loadContacts();
        } else {
            view.showError(error);
        }
    }

    /**
     * Does nothing when no chat service is registered or no account has been loaded yet. Progress
     * is turned off on both success and failure.
     */
    public void retryAccountLoad() {
        ChatService chatService = ChatServiceRegistry.getListener();

        if ((chatService != null) && (account != null)) {
            Disposable disposable = chatService
                    .fetchVCard(account.accountId)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(
                            () -> {
                                view.showProgress(false);
                            },
                            throwable -> {
                                view.showError( throwable);
                                view.showProgress(false);
                            }
                    );
            disposables.add(disposable);
        }
    }

    /**
     * On the io scheduler, first fetches or creates the contact's conversation, then loads the
     * full chat conversation by that conversation's cid.
     */
    public void openContact(@NotNull Contact contact) {
        Disposable disposable = AppDatabase.Companion
                .getConversationDao()
                .getOrCreateConversation(contact)
                .flatMap((Function<Conversation, SingleSource<ChatConversation>>) conversation ->
                        AppDatabase.Companion
                                .getConversationDao()
                                .loadChatConversation(conversation.cid))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(chatConversation -> {
                    view.showConversation(chatConversation);
                }, error -> view.showError(error));
        disposables.add(disposable);
    }
}
