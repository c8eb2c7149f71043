/*
 * Provides one binding: its b() creates a LoginPresenter, and its a() casts a given presenter to
 * LoginPresenter and assigns it to a LoginFragment2's presenter field.
 */
package app.login;

import d.d.a.d_2;
import d.d.a.g;
import d.d.a.k.b;

import java.util.ArrayList;
import java.util.List;

public class LoginPresenterBinder extends g<LoginFragment2> {
	@Override
	public List<d.d.a.k.a<LoginFragment2>> a() {
		List<d.d.a.k.a<LoginFragment2>> bindings = new ArrayList<>(1);
		bindings.add(new PresenterBinding());
		return bindings;
	}

	public class PresenterBinding extends d.d.a.k.a<LoginFragment2> {
		public PresenterBinding() {
			super("presenter", b.LOCAL, null, LoginPresenter.class);
		}

		@Override
		public d_2  b(LoginFragment2 delegate) {
			return new LoginPresenter();
		}

		@Override
		public void a(LoginFragment2 delegate, d_2  presenter) {
			delegate.presenter = (LoginPresenter) presenter;
		}
	}
}
