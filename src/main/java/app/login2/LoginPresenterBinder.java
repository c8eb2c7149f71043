/*
 * Tells the presenter framework how to create and restore the LoginFragment's presenter. It picks
 * the existing-account or the new-account variant from the fragment's add-account mode.
 */
package app.login2;

import com.tordevia.swiss.securium.fragments.login.LoginFragment;

import d.d.a.d_2;
import d.d.a.k.b;

import java.util.ArrayList;
import java.util.List;

public class LoginPresenterBinder extends d.d.a.g<LoginFragment> {
    @Override
    public List<d.d.a.k.a<LoginFragment>> a() {
        List<d.d.a.k.a<LoginFragment>> bindings = new ArrayList<>(1);
        bindings.add(new LoginPresenterBinding());
        return bindings;
    }

    public class LoginPresenterBinding extends d.d.a.k.a<LoginFragment> {
        public LoginPresenterBinding() {
            super("presenter", b.LOCAL, null, LoginPresenter.class);
        }

        @Override
        public String a(LoginFragment delegateFragment) {
            // The tag names the same class that b instantiates, so both are keyed to
            // isAddAccountMode; add-account mode maps to ExistingAccountLoginPresenter.
            return delegateFragment.isAddAccountMode() ?
                    ExistingAccountLoginPresenter.class.getSimpleName() : NewAccountLoginPresenter.class.getSimpleName();
        }

        @Override
        public d_2 b(LoginFragment delegateFragment) {
            if (delegateFragment.isAddAccountMode())
                delegateFragment.presenter = new ExistingAccountLoginPresenter();
            else
                delegateFragment.presenter = new NewAccountLoginPresenter();

            return delegateFragment.presenter;
        }

        @Override
        public void a(LoginFragment delegateFragment, d_2 presenter) {
            // Stores a presenter handed back by the framework; the cast fails if the object is not
            // a LoginPresenter.
            delegateFragment.presenter = (LoginPresenter) presenter;
        }
    }
}
