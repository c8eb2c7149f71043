/*
 * Creates a new LoginViewDispatcher each time `a()` is called.
 */
package app.ui.main;

import d.d.a.f;
import d.d.a.j_2;
import d.d.a.l.a;

public class MainPresenterProvider extends j_2 {

    @Override
    public a<? extends f> a() {
        return new LoginViewDispatcher();
    }

}
