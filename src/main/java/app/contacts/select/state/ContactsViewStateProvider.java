/*
 * Overrides a() to return a new ContactsViewStatePresenter on each call.
 */
package app.contacts.select.state;

public class ContactsViewStateProvider extends d.d.a.j_2 {
    @Override
    public d.d.a.l.a<? extends d.d.a.f> a() {
        return new ContactsViewStatePresenter();
    }
}
