package app.contacts.select.state;

import com.tordevia.swiss.securium.database.AppDatabase;

import app.base.BasePresenter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The members screen of a group chat: follows the conversation with the given id and the contacts
 * of its participants, so the screen shows every change of the members.
 */
public class ConversationPresenter extends BasePresenter<ContactsView> {

    public final String conversationId;

    public ConversationPresenter(String conversationId) {
        this.conversationId = conversationId;
    }

    @Override
    public void c() {
        addSubscription("members", AppDatabase.Companion.getCallDao().observeConversation(conversationId)
                .switchMap(conversation -> AppDatabase.Companion.getSessionDao()
                        .observeContactsByJids(conversation.accountId, conversation.getParticipants())
                        .map(contacts -> new Object[]{conversation, contacts}))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(members -> view.update((chat.message.model.Conversation) members[0],
                        (java.util.List<chat.message.model.Contact>) members[1]), view::showError));
    }
}
