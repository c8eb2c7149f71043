/*
 * Overrides a() to return a new ShareViewPresenter on each call.
 */
package app.contacts.select;

import d.d.a.f;
import d.d.a.j_2;

public class SelectContactsPresenterProvider extends j_2 {
    @Override
    public d.d.a.l.a<? extends f> a() {
        return new ShareViewPresenter();
    }
}
