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

import com.arellomobile.mvp.MvpPresenter;

/**
 * MvpPresenter as the app's presenters see it: e_3 is the view state, a() is onDestroy, and the
 * first-attach hook appears as b() (BasePresenter) and as c() (its subclasses): both run, b() first.
 */
public class d_2<V extends f> extends MvpPresenter<V> {
    /** mViewState */
    public V e_3 = getViewState();

    @Override
    protected void onFirstViewAttach() {
        b();
        c();
    }

    @Override
    public void onDestroy() {
        a();
    }

    public void a() {
    }

    public void b() {
    }

    public void c() {
    }
}
