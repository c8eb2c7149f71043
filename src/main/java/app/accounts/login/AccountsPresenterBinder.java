/*
 * Tells the MVP library how to create, tag and inject the single presenter of AccountsFragment and
 * its subclasses. The library reads the one field binding, calls providePresenter to build an
 * instance, uses getTag to tell instances apart, and calls bind to store the result in the
 * fragment's presenter field.
 */
package app.accounts.login;

import com.tordevia.swiss.securium.fragments.account.AccountsFragment;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds the presenter field of {@link AccountsFragment}.
 */
public class AccountsPresenterBinder extends PresenterBinder<AccountsFragment> {

    @Override public List<PresenterField<AccountsFragment>> getPresenterFields() {
        // Only one presenter field is bound, so the list is sized to one.
        List<PresenterField<AccountsFragment>> presenters = new ArrayList<>(1);
        presenters.add(new AccountsPresenterBinding());
        return presenters;
    }

    /**
     * The {@link PresenterField} for {@link AccountsFragment}'s presenter field.
     */
    public class AccountsPresenterBinding extends PresenterField {

        public AccountsPresenterBinding() {
            super("presenter", PresenterType.LOCAL, null, AccountsPresenter.class);
        }

        /**
         * The casts are unchecked: the presenter must be an AccountsPresenter or a subclass such
         * as LoginPresenter.
         */
        @Override public void bind(Object delegateObject, MvpPresenter delegatePresenter) {
            ((AccountsFragment) delegateObject).presenter = ((AccountsPresenter) delegatePresenter);
        }

        @Override public MvpPresenter providePresenter(Object delegateObject) {
            return ((AccountsFragment) delegateObject).createPresenter();
        }

        @Override public String getTag(Object delegateObject) {
            // A subclass that overrides getPresenterName, as AccountsScreenFragment does, gets a
            // different tag.
            return String.valueOf(((AccountsFragment) delegateObject).getPresenterName());
        }
    }
}
