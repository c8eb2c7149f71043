/*
 * Supplies one presenter binding for SelectContactsFragment, named "presenter" and typed
 * SelectContactPresenter. The binding builds the presenter through the fragment's createPresenter,
 * writes the delivered instance back into the fragment's presenter field, and derives a key string
 * from the fragment's current mode.
 */
package app.contacts.select;

import d.d.a.d_2;
import d.d.a.g;
import d.d.a.k.b;

import java.util.ArrayList;
import java.util.List;

public class ContactPresenterProvider extends g<SelectContactsFragment> {

    @Override
    public List<d.d.a.k.a<SelectContactsFragment>> a() {
        List<d.d.a.k.a<SelectContactsFragment>> presenterBindings = new ArrayList<>(1);
        presenterBindings.add(new PresenterBinding());
        return presenterBindings;
    }

    public class PresenterBinding extends d.d.a.k.a {
        public PresenterBinding() {
            super("presenter", b.LOCAL, null, SelectContactPresenter.class);
        }

        @Override
        public String a(Object instance) {
            // The mode number becomes the string, so a fragment in mode 2 yields "2" and fragments
            // in different modes get different keys.
            return String.valueOf(((SelectContactsFragment) instance).getMode());
        }

        @Override
        public void a(Object instance, d_2 presenter) {
            ((SelectContactsFragment) instance).presenter = (SelectContactPresenter) presenter;
        }

        @Override
        public d_2 b(Object instance) {
            return ((SelectContactsFragment) instance).createPresenter();
        }
    }
}
