/*
 * Supplies one binding that creates a CallPresenter and assigns it to a CallFragment's presenter
 * field; a() builds a new one-element list on every call.
 */
package app.call.mvp;

import com.tordevia.swiss.securium.fragments.call.CallFragment;

import d.d.a.d_2;
import d.d.a.g;
import d.d.a.k.b;

import java.util.ArrayList;
import java.util.List;

public class CallPresenterFactory2 extends g<CallFragment> {
    public class CallPresenterBinding extends d.d.a.k.a {
        public CallPresenterBinding() {
            super("mPresenter", b.LOCAL, null, CallPresenter.class);
        }

        @Override  // d.d.a.k.a
        public void a(Object target, d_2 presenter) {
            ((CallFragment) target).presenter = (CallPresenter) presenter;
        }

        /**
         * The target is ignored, so each call yields a fresh CallPresenter.
         */
        @Override  // d.d.a.k.a
        public d_2 b(Object target) {
            return new CallPresenter();
        }
    }

    @Override  // d.d.a.g
    public List<d.d.a.k.a<CallFragment>> a() {
        List<d.d.a.k.a<CallFragment>> bindings = new ArrayList<>(1);
        bindings.add(new CallPresenterBinding());
        return bindings;
    }
}
