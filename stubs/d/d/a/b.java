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
package d.d.a;

import android.os.Bundle;

import com.arellomobile.mvp.MoxyReflector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * MvpDelegate: creates (or finds again, by tag) the presenters of a delegated object through the app's
 * presenter binders, binds them into its fields, and attaches / detaches the object as their view.
 * a(Bundle) = onCreate, b(Bundle) = onSaveInstanceState, a() = onAttach, d() = onDetach,
 * c() = onDestroyView, b() = onDestroy.
 */
public class b<T> {
    static final String KEY_TAG = "com.arellomobile.mvp.MvpDelegate.KEY_TAG";
    /** the presenters alive in this process, by tag, and the delegates holding each */
    private static final Map<String, d_2<?>> PRESENTERS = new HashMap<>();
    private static final Map<d_2<?>, Set<String>> HOLDERS = new HashMap<>();

    private final T delegated;
    private String delegateTag;
    private boolean attached;
    private List<d_2<?>> presenters = new ArrayList<>();

    /**
     * Has no child delegates, unlike Moxy's, which passes every lifecycle call on to the children
     * joined by setParentDelegate.
     */
    public b(T delegated) {
        this.delegated = delegated;
    }

    /** onCreate: the saved tag brings back the presenters of the object this one replaces. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void a(Bundle savedState) {
        if (!presenters.isEmpty()) {
            return;
        }
        delegateTag = savedState != null ? savedState.getString(KEY_TAG) : null;
        if (delegateTag == null) {
            delegateTag = delegated.getClass().getName() + "$" + System.identityHashCode(this);
        }
        synchronized (PRESENTERS) {
            for (g binder : MoxyReflector.getPresenterBinders(delegated.getClass())) {
                for (Object o : binder.a()) {
                    d.d.a.k.a field = (d.d.a.k.a) o;
                    String tag = delegateTag + "$" + field.a(delegated);
                    d_2<?> presenter = PRESENTERS.get(tag);
                    if (presenter == null) {
                        presenter = field.b(delegated);
                        if (presenter == null) {
                            continue;
                        }
                        PRESENTERS.put(tag, presenter);
                        HOLDERS.put(presenter, new HashSet<String>());
                    }
                    HOLDERS.get(presenter).add(tag);
                    field.a(delegated, presenter);
                    presenters.add(presenter);
                }
            }
        }
    }

    /** onSaveInstanceState */
    public void b(Bundle outState) {
        outState.putString(KEY_TAG, delegateTag);
    }

    /** onAttach */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void a() {
        for (d_2 presenter : presenters) {
            if (attached && presenter.getAttachedViews().contains(delegated)) {
                continue;
            }
            presenter.attachView((f) delegated);
        }
        attached = true;
    }

    /** onDetach */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void d() {
        for (d_2 presenter : presenters) {
            if (!attached && !presenter.getAttachedViews().contains(delegated)) {
                continue;
            }
            presenter.detachView((f) delegated);
        }
        attached = false;
    }

    /** onDestroyView */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void c() {
        for (d_2 presenter : presenters) {
            presenter.destroyView((f) delegated);
        }
    }

    /** onDestroy: a presenter that no delegate holds any more is destroyed. */
    public void b() {
        synchronized (PRESENTERS) {
            for (d_2<?> presenter : presenters) {
                Set<String> tags = HOLDERS.get(presenter);
                if (tags == null) {
                    continue;
                }
                for (String tag : new ArrayList<>(tags)) {
                    if (tag.startsWith(delegateTag + "$")) {
                        tags.remove(tag);
                        PRESENTERS.remove(tag);
                    }
                }
                if (tags.isEmpty()) {
                    HOLDERS.remove(presenter);
                    presenter.onDestroy();
                }
            }
        }
        presenters = new ArrayList<>();
    }
}
