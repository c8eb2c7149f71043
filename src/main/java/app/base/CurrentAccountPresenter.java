package app.base;

import com.tordevia.swiss.securium.model.room.Account;

import app.presence.AccountManager2;
import d.d.a.f;

import q.c.z.a.a;

public class CurrentAccountPresenter<T extends f> extends BasePresenter<T> {

    @Override
    public void onDecrypted() {
        // The fixed key makes a repeated onDecrypted replace the earlier subscription. Errors
        // reach handleAccount with a null account.
        addSubscription("current_account", AccountManager2.getInstance().accountSubject
                .c()
                .a(a.a())
                .a(account -> handleAccount(account, null), throwable -> handleAccount(null, throwable)));
    }

    public void handleAccount(Account account, Throwable throwable) {
        throw null;
    }

}
