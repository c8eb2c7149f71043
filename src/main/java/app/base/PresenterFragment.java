package app.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import d.d.a.b;

public class PresenterFragment
  extends Fragment
{
  public b<? extends PresenterFragment> presenter;
  /**
   * Set by d, so the next l0 returns once without calling b() on the presenter. v0 and w0 clear
   * it.
   */
  public boolean justCreated;
  
  public b getPresenter()
  {
    if (presenter == null) {
      presenter = new b(this);
    }
    return presenter;
  }
  
  public void b(Bundle paramBundle)
  {
    super.b(paramBundle);
    getPresenter().a(paramBundle);
  }
  
  public void d(Bundle paramBundle)
  {
    super.d(paramBundle);
    justCreated = true;
    getPresenter().b(paramBundle);
    getPresenter().d();
  }
  
  public void l0()
  {
    super.l0();
    if (t().isFinishing())
    {
      getPresenter().b();
      return;
    }
    if (justCreated)
    {
      justCreated = false;
      return;
    }
    boolean b = false;
    // Starts at L() and ends at the first ancestor whose d0() is true, or at the root. b() runs if
    // this fragment's d0() or that ancestor's is true.
    for (Fragment fragment = L();; fragment = fragment.L()) {
      if ((b) || (fragment == null))
      {
        if ((d0()) || (b)) {
          getPresenter().b();
        }
        return;
      }
      b = fragment.d0();
    }
  }
  
  public void n0()
  {
    super.n0();
    getPresenter().d();
    getPresenter().c();
  }
  
  public void v0()
  {
    super.v0();
    justCreated = false;
    getPresenter().a();
  }
  
  public void w0()
  {
    super.w0();
    justCreated = false;
    getPresenter().a();
  }
  
  public void x0()
  {
    super.x0();
    getPresenter().d();
  }
}
