/*
 * Same factory as LoginViewStateProvider: each call returns a fresh LoginViewState.
 */
package app.login2;

import d.d.a.f;
import d.d.a.l.a;

public class LoginViewStateProviderAlt extends d.d.a.j_2 {
    @Override
    public a<? extends f> a() {
        return new LoginViewState();
    }
}
