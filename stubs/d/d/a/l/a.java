/*
 * Stand-in for Moxy 1.x (com.arellomobile:moxy, not served by any registry), written from its callers in
 * src/main/java. The app calls Moxy mostly under its shrunk names d.d.a.* (about 420 lines, most of them
 * fully qualified inside the generated *ViewState / *Binder classes) and in five files under the real
 * com.arellomobile.mvp names. Mending every d.d.a.* line would cost ~420 first-commit lines, so both
 * sets of names are kept: the classes are written here under the d.d.a.* names with the one-letter
 * members the generated code calls, and the real-named classes are thin subclasses (or, where the
 * app code needs the real type as the base, the other way round: MvpPresenter is the base of d.d.a.d_2).
 *   d.d.a.f = MvpView, d.d.a.d_2 = MvpPresenter, d.d.a.b = MvpDelegate, d.d.a.g = PresenterBinder,
 *   d.d.a.k.a = PresenterField, d.d.a.k.b = PresenterType, d.d.a.j_2 = ViewStateProvider,
 *   d.d.a.l.a = MvpViewState, d.d.a.l.b = ViewCommand, d.d.a.l.c = ViewCommands,
 *   d.d.a.l.d.a = AddToEndSingleStrategy, d.d.a.l.d.b = OneExecutionStateStrategy.
 */
package d.d.a.l;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import d.d.a.f;

/**
 * MvpViewState: subclasses implement the view interface V; each call is recorded in a (per its
 * strategy) and passed on to the attached views b. A view that attaches gets the kept commands replayed.
 */
public abstract class a<V extends f> {
    /** mViewCommands */
    protected c<V> a = new c<>();
    /** mViews */
    protected Set<V> b = Collections.newSetFromMap(new WeakHashMap<V, Boolean>());
    /** per detached view, the commands it had already received */
    private final Map<V, Set<d.d.a.l.b<V>>> viewStates = new WeakHashMap<>();

    public void attachView(V view) {
        if (view == null) {
            throw new IllegalArgumentException("Mvp view must be not null");
        }
        if (!b.add(view)) {
            return;
        }
        Set<d.d.a.l.b<V>> seen = viewStates.remove(view);
        if (!a.isEmpty()) {
            a.reapply(view, seen == null ? Collections.<d.d.a.l.b<V>>emptySet() : seen);
        }
    }

    public void detachView(V view) {
        b.remove(view);
        viewStates.put(view, new HashSet<>(a.getCurrentState()));
    }

    public void destroyView(V view) {
        viewStates.remove(view);
    }

    public Set<V> getViews() {
        return b;
    }
}
