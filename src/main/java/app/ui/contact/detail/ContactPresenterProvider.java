/*
 * Creates a new ContactViewDispatcher on every `a()` call.
 */
package app.ui.contact.detail;

import d.d.a.f;
import d.d.a.j_2;

public class ContactPresenterProvider extends j_2 {

    @Override
    public d.d.a.l.a<? extends f> a() {
        return new ContactViewDispatcher();
    }

}
