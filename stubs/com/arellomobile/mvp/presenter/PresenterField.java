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
package com.arellomobile.mvp.presenter;

import com.arellomobile.mvp.MvpPresenter;

import d.d.a.d_2;

/** PresenterField under its real name, with the real bind / providePresenter / getTag. */
public abstract class PresenterField<T> extends d.d.a.k.a<T> {
    @SuppressWarnings("rawtypes")
    public PresenterField(String tag, PresenterType presenterType, String presenterId, Class presenterClass) {
        super(tag, d.d.a.k.b.valueOf(presenterType.name()), presenterId, presenterClass);
    }

    public abstract void bind(T target, MvpPresenter presenter);

    public abstract MvpPresenter providePresenter(T target);

    public String getTag(T target) {
        return tag;
    }

    @Override
    public final void a(T target, d_2 presenter) {
        bind(target, presenter);
    }

    @Override
    @SuppressWarnings("rawtypes")
    public final d_2 b(T target) {
        return (d_2) providePresenter(target);
    }

    @Override
    public final String a(T target) {
        return getTag(target);
    }
}
