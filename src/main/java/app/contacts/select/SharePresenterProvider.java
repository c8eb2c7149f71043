/*
 * Supplies one "presenter" binding for ShareFragment that chooses the presenter class by share
 * mode. Both creating the presenter and building its key go through isShare, so the fragment's
 * arguments must be final before the binding runs.
 */
package app.contacts.select;

import d.d.a.d_2;
import d.d.a.g;
import d.d.a.k.b;

import java.util.ArrayList;
import java.util.List;

public class SharePresenterProvider extends g<ShareFragment> {

    @Override
    public List<d.d.a.k.a<ShareFragment>> a() {
        List<d.d.a.k.a<ShareFragment>> presenterBindings = new ArrayList<>(1);
        presenterBindings.add(new PresenterBinding());
        return presenterBindings;
    }

    public class PresenterBinding extends d.d.a.k.a {
        public PresenterBinding() {
            super("presenter", b.LOCAL, null, ContactListPresenter.class);
        }

        @Override
        public String a(Object instance) {
            // The key is the simple name of the presenter class for the current mode, so share
            // mode and browse mode get different keys.
            if (((ShareFragment) instance).isShare()) {
                return SelectContactPresenter.class.getSimpleName();
            }
            return ContactPresenter.class.getSimpleName();
        }

        @Override
        public void a(Object instance, d_2 presenter) {
            ((ShareFragment) instance).presenter = (ContactListPresenter) presenter;
        }

        @Override
        public d_2 b(Object instance) {
            ShareFragment fragment = (ShareFragment) instance;
            if (fragment.isShare()) {
                // The new presenter is stored on the fragment at once as well as returned, so the
                // fragment holds it even before the binding's setter runs.
                fragment.presenter = new SelectContactPresenter();
            } else {
                fragment.presenter = new ContactPresenter();
            }
            return fragment.presenter;
        }
    }
}
