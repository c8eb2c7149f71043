/*
 * Ties a presenter of type b to the lifecycle of a dialog fragment: getPresenter creates the
 * presenter on first use, and each lifecycle callback forwards to one of its methods.
 * onSaveInstanceState sets justCreated, so an onDestroy that follows it leaves the presenter's b()
 * uncalled unless the activity is finishing.
 */
package app.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import d.d.a.b;

import androidx.appcompat.app.AppCompatDialogFragment;

public class BaseFragment extends AppCompatDialogFragment {

    /**
     * Created lazily by getPresenter, so it exists from the first call, even before onCreate.
     */
    public b<? extends BaseFragment> presenter;
    public boolean justCreated;

    public b getPresenter() {
        if (presenter == null) {
            presenter = new b<>(this);
        }
        return presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPresenter().a(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle paramBundle) {
        super.onSaveInstanceState(paramBundle);
        justCreated = true;
        getPresenter().b(paramBundle);
        getPresenter().d();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // While the activity finishes, the presenter's b() runs on every destroy, before the
        // justCreated check.
        if (getActivity().isFinishing()) {
            getPresenter().b();
            return;
        }

        if (justCreated) {
            justCreated = false;
            return;
        }

        // Destroy the presenter when this fragment or one of its parents is being removed.
        boolean isContained = false;
        Fragment fragment = getParentFragment();
        // Stops at the first ancestor that is removing; e.g. with parent P not removing and
        // grandparent G removing, isContained becomes true at G.
        while (!isContained && fragment != null) {
            isContained = fragment.isRemoving();
            fragment = fragment.getParentFragment();
        }

        if (isRemoving() || isContained) {

            getPresenter().b();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getPresenter().d();
        getPresenter().c();
    }

    @Override
    public void onResume() {
        super.onResume();
        justCreated = false;
        getPresenter().a();
    }

    @Override
    public void onStop() {
        super.onStop();
        getPresenter().d();
    }
}
