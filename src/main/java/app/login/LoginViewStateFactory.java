/*
 * Returns a new LoginViewDispatcher on every call to a().
 */
package app.login;

import d.d.a.f;
import d.d.a.j_2;
import d.d.a.l.a;

public class LoginViewStateFactory extends j_2 {
	@Override
	public a<? extends f> a() {
		return new LoginViewDispatcher();
	}
}
