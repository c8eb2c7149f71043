package app.contacts.select.state;

import androidx.core.util.Pair;

import com.tordevia.swiss.securium.database.AppDatabase;

import java.util.List;

import app.base.BasePresenter;
import chat.message.model.Contact;
import chat.message.model.Conversation;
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
        // switchMap drops the contact query of an older conversation state, so old and new member
        // lists never mix. Database work runs on io; view calls run on the main thread.
        addSubscription("members", AppDatabase.Companion.getCallDao().observeConversation(conversationId)
                .switchMap(conversation -> AppDatabase.Companion.getSessionDao()
                        .observeContactsByJids(conversation.accountId, conversation.getParticipants())
                        .map(contacts -> Pair.<Conversation, List<Contact>>create(conversation, contacts)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(members -> view.update(members.first, members.second), view::showError));
    }
}
