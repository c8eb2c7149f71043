/*
 * Preference screen base with the same presenter lifecycle as PresenterFragment: the presenter is
 * created on the first getPresenter call, justCreated tracks saved state, and a() or d() runs on
 * start, resume and stop.
 */
package app.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import d.d.a.b;

import androidx.preference.PreferenceFragmentCompat;

public abstract class PresenterPreferenceFragment
  extends PreferenceFragmentCompat
{
  public b<? extends PresenterPreferenceFragment> presenter;
  public boolean justCreated;

  public b getPresenter() {
    if (this.presenter == null) {
      this.presenter = new b<>(this);
    }
    return (this.presenter);
  }

  public void onCreate(Bundle paramBundle) {
    super.onCreate(paramBundle);
    getPresenter().a(paramBundle);
  }

  public void onSaveInstanceState(Bundle paramBundle) {
    super.onSaveInstanceState(paramBundle);
    justCreated = true;
    getPresenter().b(paramBundle);
    getPresenter().d();
  }

  public void onDestroy() {
    super.onDestroy();
    // While the activity finishes, b() runs at once and the justCreated and parent checks are
    // skipped.
    if (getActivity().isFinishing()) {
      getPresenter().b();
      return;
    }
    // onSaveInstanceState sets justCreated and onStart and onResume clear it, so only a destroy
    // that follows a save with no later start keeps the presenter.
    if (justCreated) {
      justCreated = false;
      return;
    }
    boolean b = false;
    for (Fragment fragment = getParentFragment();
         !b && fragment != null;
         fragment = fragment.getParentFragment()) {
      b = fragment.isRemoving();
    }
    if (isRemoving() || b) {
      getPresenter().b();
    }
  }

  public void onDestroyView() {
    super.onDestroyView();
    getPresenter().d();
    getPresenter().c();
  }

  public void onResume() {
    super.onResume();
    justCreated = false;
    getPresenter().a();
  }

  public void onStart() {
    super.onStart();
    justCreated = false;
    getPresenter().a();
  }

  public void onStop() {
    super.onStop();
    getPresenter().d();
  }
}
