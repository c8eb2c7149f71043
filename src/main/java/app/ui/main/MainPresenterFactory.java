/*
 * Supplies the one binding that gives MainFragment its MainPresenter. The binding's `b` returns a
 * new MainPresenter without reading anything from the fragment. Its `a` stores a given presenter
 * in the fragment's `presenter` field.
 */
package app.ui.main;

import com.tordevia.swiss.securium.fragments.main.MainFragment;

import d.d.a.d_2;
import d.d.a.g;
import d.d.a.k.a;
import d.d.a.k.b;

import java.util.ArrayList;
import java.util.List;

public class MainPresenterFactory extends g<MainFragment> {
    public MainPresenterFactory() {
    }

    @Override
    public List<a<MainFragment>> a() {
        ArrayList<a<MainFragment>> bindings = new ArrayList(1);
        bindings.add(new MainPresenterFactory.MainPresenterBinding());
        return bindings;
    }

    public class MainPresenterBinding extends a {
        public MainPresenterBinding() {
            super("presenter", b.LOCAL, null, MainPresenter.class);
        }

        @Override
        public void a(Object delegated, d_2 presenter) {
            MainFragment f = (MainFragment) delegated;
            f.presenter = (MainPresenter) presenter;
        }

        @Override
        public d_2 b(Object delegated) {
            MainFragment f = (MainFragment) delegated;
            // No arguments are read, so every fragment gets an identical fresh presenter.
            return new MainPresenter();
        }
    }
}
