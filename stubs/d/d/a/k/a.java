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
package d.d.a.k;

import d.d.a.d_2;

/** PresenterField: one presenter field of a delegated object (fragment). */
public abstract class a<T> {
    protected final String tag;
    protected final b presenterType;
    protected final String presenterId;
    protected final Class<? extends d_2<?>> presenterClass;

    @SuppressWarnings({"unchecked", "rawtypes"})
    public a(String tag, b presenterType, String presenterId, Class presenterClass) {
        this.tag = tag;
        this.presenterType = presenterType;
        this.presenterId = presenterId;
        this.presenterClass = presenterClass;
    }

    /** bind: stores the presenter in the target's field. */
    public abstract void a(T target, d_2 presenter);

    /** providePresenter: makes a new presenter for the target. */
    @SuppressWarnings("rawtypes")
    public abstract d_2 b(T target);

    /** getTag: the key of the presenter within its delegate. */
    public String a(T target) {
        return tag;
    }

    public b getPresenterType() {
        return presenterType;
    }

    public Class<? extends d_2<?>> getPresenterClass() {
        return presenterClass;
    }
}
