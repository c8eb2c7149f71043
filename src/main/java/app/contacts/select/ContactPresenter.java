/*
 * Saves a contact's favorite flag with the time of the change, then calls removeContact on the
 * registered chat service, reporting any failure to the attached ShareView.
 */
package app.contacts.select;

import com.tordevia.swiss.securium.database.AppDatabase;

import chat.message.model.Contact;
import app.xmpp.service.ChatService;
import app.xmpp.service.ChatServiceRegistry;

import io.reactivex.disposables.Disposable;
import io.reactivex.Completable;

public class ContactPresenter extends ContactListPresenter {

    public void setContactFlag(Contact c, boolean favorite) {
        c.isFavorite = favorite;
        c.favoriteChangeDate = System.currentTimeMillis();
        // The service step is chained with andThen, so it runs only after saveContact completes;
        // if the save fails it is skipped and the error reaches showError on the main thread.
        // removeContact is called for both flag values whenever a service is registered.
        Disposable disposable = AppDatabase.Companion.getSessionDao().saveContact(c).subscribeOn(io.reactivex.schedulers.Schedulers.io()).andThen(Completable.fromRunnable(() -> {
            ChatService service = ChatServiceRegistry.getListener();
            if (service != null) {
                service.removeContact(c);
            }
        })).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(EmptyRxAction.INSTANCE, t -> {
            ((ShareView) view).showError(t);
        });
        disposables.add(disposable);
    }
}
