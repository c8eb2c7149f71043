/*
 * Tells the presenter framework how to fill the presenter field of HistoryFragment. a() returns a
 * one-element list holding a binder whose b() creates a new HistoryPresenter and whose a() stores
 * it into that field.
 */
package app.ui.history;

import d.d.a.d_2;
import d.d.a.g;
import d.d.a.k.b;

import java.util.ArrayList;
import java.util.List;

public class HistoryFragmentBinder extends g<HistoryFragment> {
    @Override
    public List<d.d.a.k.a<HistoryFragment>> a() {
        List<d.d.a.k.a<HistoryFragment>> presenterBinders = new ArrayList<>(1);
        presenterBinders.add(new PresenterFieldBinder());
        return presenterBinders;
    }

    public class PresenterFieldBinder extends d.d.a.k.a {
        public PresenterFieldBinder() {
            // The name string matches the field that a() assigns.
            super("presenter", b.LOCAL, null, HistoryPresenter.class);
        }

        @Override
        public void a(Object historyFragment, d_2 delegate) {
            ((HistoryFragment) historyFragment).presenter = (HistoryPresenter) delegate;
        }

        @Override
        public d_2 b(Object historyFragment) {
            return new HistoryPresenter();
        }
    }
}
