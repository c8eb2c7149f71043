/*
 * Creates a fresh AccountUpdatePresenter on every call to `a()`.
 */
package app.ui.account.update;

import d.d.a.f;
import d.d.a.j_2;

public class AccountUpdateProvider extends j_2 {

    @Override
    public d.d.a.l.a<? extends f> a() {
        return new AccountUpdatePresenter();
    }

}
