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
package com.arellomobile.mvp.viewstate.strategy;

import java.util.List;

import d.d.a.f;

/** Decides which commands a view state keeps for views that attach later. */
public interface StateStrategy {
    /** beforeApply: called with the kept commands before the command reaches the attached views. */
    <V extends f> void a(List<d.d.a.l.b<V>> currentState, d.d.a.l.b<V> incoming);

    /** afterApply: called after the command has reached the attached views (or on replay). */
    <V extends f> void b(List<d.d.a.l.b<V>> currentState, d.d.a.l.b<V> incoming);
}
