/*
 * Supplies the one binding that gives ContactFragment a ContactPresenter. The binding's `b` reads
 * the account id and contact from the fragment's arguments and returns a new presenter. Its `a`
 * stores a given presenter in the fragment's `presenter` field.
 */
package app.ui.contact.detail;

import android.os.Bundle;

import d.d.a.d_2;
import d.d.a.g;
import d.d.a.k.a;
import d.d.a.k.b;

import java.util.ArrayList;
import java.util.List;

import r.l.c.i;

public class ContactPresenterFactory extends g<ContactFragment> {

    public ContactPresenterFactory() {
    }

    @Override
    public List<a<ContactFragment>> a() {
        ArrayList<a<ContactFragment>> bindings = new ArrayList(1);
        bindings.add(new ContactPresenterBinding());
        return bindings;
    }

    public class ContactPresenterBinding extends a {
        public ContactPresenterBinding() {
            super("presenter", b.LOCAL, null, ContactPresenter.class);
        }

        @Override
        public void a(Object delegated, d_2 presenter) {
            ContactFragment f = (ContactFragment) delegated;
            f.presenter = (ContactPresenter) presenter;
        }

        @Override
        public d_2 b(Object delegated) {
            ContactFragment f = (ContactFragment) delegated;
            // Arguments are fetched once per key, and a null bundle leads to a call to `i.a()`.
            // The strings themselves go to the presenter as read, null included.
            Bundle arguments = f.getArguments();
            if (arguments == null) {
                i.a();
            }

            String accountId = arguments.getString("account_id");
            arguments = f.getArguments();
            if (arguments == null) {
                i.a();
            }

            String contact = arguments.getString("contact");
            // The presenter is only returned here, not written to the fragment.
            return new ContactPresenter(accountId, contact);
        }
    }
}
