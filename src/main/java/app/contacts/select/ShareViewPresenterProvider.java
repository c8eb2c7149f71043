/*
 * Returns a new ShareViewPresenter each time a() is called.
 */
package app.contacts.select;

import d.d.a.f;
import d.d.a.j_2;

public class ShareViewPresenterProvider extends j_2 {

    @Override
    public d.d.a.l.a<? extends f> a() {
        return new ShareViewPresenter();
    }
}
