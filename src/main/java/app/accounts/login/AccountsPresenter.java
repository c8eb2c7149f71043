/*
 * Keeps a login screen's account list in step with the stored accounts and deletes accounts on
 * request. The subscription started on first attach sorts each emitted list in place and pushes it
 * to the view state, or passes any stream error to showError. Deletion reports its progress
 * through showProgress with AccountOperation states, and its subscription is added to the
 * presenter's disposables.
 */
package app.accounts.login;

import com.tordevia.swiss.securium.database.AppDatabase;
import com.tordevia.swiss.securium.model.room.Account;

import app.base.BasePresenter;
import app.db.conversation.AccountRoomDao;
import app.presence.AccountManager2;
import d.a.a.a.account.state.AccountOperation;
import app.xmpp.service.ChatServiceRegistry;

import java.util.Collections;
import java.util.Comparator;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class AccountsPresenter extends BasePresenter<LoginView> {
    @Override
    public void onFirstViewAttach() {
        addSubscription("accounts", ((AccountRoomDao) AppDatabase.Companion.getAccountDao()).observeAccounts()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(accounts -> {
                    // Accounts with more notifications come first: counts 5 and 2 give 2 - 5 = -3,
                    // so the 5 sorts ahead. Equal counts fall back to case-insensitive display
                    // name order.
                    Collections.sort(accounts, new Comparator<Account>() {
                        @Override
                        public int compare(Account a1, Account a2) {
                            if (a1.getNotificationNumber() != a2.getNotificationNumber()) {
                                return a2.getNotificationNumber() - a1.getNotificationNumber();
                            }
                            return a1.getDisplayName().compareToIgnoreCase(a2.getDisplayName());
                        }
                    });

                    getViewState().showAccounts(accounts);
                }, e -> getViewState().showError(e)));
    }

    public void deleteAccount(Account account) {
        // With no chat listener registered, nothing happens at all, not even a progress update.
        if (ChatServiceRegistry.getListener() != null) {
            getViewState().showProgress(AccountOperation.DELETING_ACCOUNT, account.getAccountId());
            final Disposable disposable = AccountManager2.getInstance().deleteAccount(account)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> getViewState().showProgress(AccountOperation.NONE, null), e -> {
                        getViewState().showProgress(AccountOperation.DELETING_ACCOUNT_ERROR, null);
                        getViewState().showError(e);
                    });

            disposables.add(disposable);
        }
    }
}
