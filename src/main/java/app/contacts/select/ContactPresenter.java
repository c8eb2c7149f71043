package app.contacts.select;

import com.tordevia.swiss.securium.database.AppDatabase;

import chat.message.model.Contact;
import app.xmpp.service.ChatService;
import app.xmpp.service.ChatServiceRegistry;

import q.c.a0.c;
import q.c.b;

public class ContactPresenter extends ContactListPresenter {

    /**
     * The flag and its change time are set in memory first, then saved on a background scheduler;
     * errors reach the view on the main thread.
     */
    public void setContactFlag(Contact c, boolean favorite) {
        c.isFavorite = favorite;
        c.favoriteChangeDate = System.currentTimeMillis();
        c disposable = AppDatabase.companion.getInstance().saveContact(c).b(q.c.e0.b.b()).a(b.a((Runnable) () -> {
            // After the save, the contact is removed from the running chat service, if any; a null
            // service skips this step.
            ChatService service = ChatServiceRegistry.getListener();
            if (service != null) {
                service.removeContact(c);
            }
        })).a(q.c.z.a.a.a()).a(EmptyRxAction.INSTANCE, t -> {
            ((ShareView) e_3).showError(t);
        });
        disposables.c(disposable);
    }
}
