/*
 * Subscribes to the DAO stream for conversationId on the io scheduler and hands each emitted state
 * to the view's update on the main thread. An error goes to showError and ends the stream, so no
 * further updates follow. onDestroy disposes the subscription before calling super.
 */
package app.profile;

import com.tordevia.swiss.securium.database.AppDatabase;

import chat.message.model.ChatConversation;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Presenter of the conversation profile: follows the conversation with the given id in the
 * database and shows each new state.
 */
public class ProfilePresenter extends d.d.a.d_2<ProfileView> {

    public final String conversationId;
    Disposable updates;

    public ProfilePresenter(String conversationId) {
        this.conversationId = conversationId;
    }

    @Override
    protected void onFirstViewAttach() {
        // Kept so that onDestroy can stop the database stream.
        updates = AppDatabase.Companion.conversationDao().observeChatConversation(conversationId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((ChatConversation conversation) -> getViewState().update(conversation),
                        error -> getViewState().showError(error));
    }

    @Override
    public void onDestroy() {
        // Null when onFirstViewAttach never ran, so there is nothing to dispose.
        if (updates != null) {
            updates.dispose();
        }
        super.onDestroy();
    }
}
