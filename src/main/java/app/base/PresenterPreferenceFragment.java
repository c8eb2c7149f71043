package app.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import d.d.a.b;

import m.u.f;

public abstract class PresenterPreferenceFragment
  extends f
{
  public b<? extends PresenterPreferenceFragment> presenter;
  /**
   * Set by d, so one l0 is skipped; cleared by v0 and w0.
   */
  public boolean justCreated;

  public b getPresenter() {
    if (this.presenter == null) {
      this.presenter = new b<>(this);
    }
    return (this.presenter);
  }

  public void b(Bundle paramBundle) {
    super.b(paramBundle);
    getPresenter().a(paramBundle);
  }

  public void d(Bundle paramBundle) {
    super.d(paramBundle);
    justCreated = true;
    getPresenter().b(paramBundle);
    getPresenter().d();
  }

  public void l0() {
    super.l0();
    if (t().isFinishing()) {
      getPresenter().b();
      return;
    }
    if (justCreated) {
      justCreated = false;
      return;
    }
    boolean b = false;
    // Stops at the first ancestor whose d0() is true. b() runs if it or this fragment's own d0()
    // is true.
    for (Fragment fragment = L();
         !b && fragment != null;
         fragment = fragment.L()) {
      b = fragment.d0();
    }
    if (d0() || b) {
      getPresenter().b();
    }
  }

  public void n0() {
    super.n0();
    getPresenter().d();
    getPresenter().c();
  }

  public void v0() {
    super.v0();
    justCreated = false;
    getPresenter().a();
  }

  public void w0() {
    super.w0();
    justCreated = false;
    getPresenter().a();
  }

  public void x0() {
    super.x0();
    getPresenter().d();
  }
}
