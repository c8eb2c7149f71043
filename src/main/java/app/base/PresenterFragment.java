/*
 * Plain fragment base that drives a lazily created presenter of type b from the lifecycle in the
 * same pattern as BaseFragment; here onStart also clears justCreated and calls a().
 */
package app.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import d.d.a.b;

public class PresenterFragment
  extends Fragment
{
  public b<? extends PresenterFragment> presenter;
  public boolean justCreated;
  
  public b getPresenter()
  {
    if (presenter == null) {
      presenter = new b(this);
    }
    return presenter;
  }
  
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    getPresenter().a(paramBundle);
  }
  
  public void onSaveInstanceState(Bundle paramBundle)
  {
    super.onSaveInstanceState(paramBundle);
    justCreated = true;
    getPresenter().b(paramBundle);
    getPresenter().d();
  }
  
  public void onDestroy()
  {
    super.onDestroy();
    if (getActivity().isFinishing())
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
    // Walks up the parent chain until an ancestor is removing or the top is passed, then calls b()
    // if this fragment or a found ancestor is removing. E.g. with no parent, b stays false and
    // isRemoving() alone decides.
    for (Fragment fragment = getParentFragment();; fragment = fragment.getParentFragment()) {
      if ((b) || (fragment == null))
      {
        if ((isRemoving()) || (b)) {
          getPresenter().b();
        }
        return;
      }
      b = fragment.isRemoving();
    }
  }
  
  public void onDestroyView()
  {
    super.onDestroyView();
    getPresenter().d();
    getPresenter().c();
  }
  
  public void onResume()
  {
    super.onResume();
    justCreated = false;
    getPresenter().a();
  }
  
  public void onStart()
  {
    super.onStart();
    justCreated = false;
    getPresenter().a();
  }
  
  public void onStop()
  {
    super.onStop();
    getPresenter().d();
  }
}
