/*
 * Fragment base whose menu lives on a toolbar inside its own layout (R.id.toolbar). onViewCreated
 * runs onCreateOptionsMenu and onPrepareOptionsMenu against that toolbar's menu; these call the
 * subclass's configureToolbar and configureMenu and make this fragment the toolbar's click
 * listener, so item clicks reach onOptionsItemSelected. It can also hide or show activity views,
 * and it hides the keyboard before going back.
 */
package app.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.tordevia.swiss.securium.R;

public abstract class ToolbarFragment
        extends DisposingFragment
        implements Toolbar.OnMenuItemClickListener {

    public abstract void configureMenu(Menu menu);

    public abstract void configureToolbar(Toolbar toolbar);

    /**
     * Gives the toolbar, when one is present, a back icon that calls navigateBack; unlike
     * getToolbar, it does nothing if the layout has no toolbar.
     */
    public void setupToolbar() {
        Toolbar toolbar = getView().findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.back);
            toolbar.setNavigationOnClickListener(view -> navigateBack());
        }
    }

    /**
     * Needs the view to exist, so it works only between onCreateView and onDestroyView; a layout
     * without R.id.toolbar makes it throw.
     */
    public Toolbar getToolbar() {
        Toolbar toolbar = (Toolbar) getView().findViewById(R.id.toolbar);
        if (toolbar == null) {
            throw new RuntimeException("BaseToolbarMvpFragment.getToolbar(): no toolbar with is R.id.toolbar found");
        }
        return toolbar;
    }

    public void navigateBack() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Closes the soft keyboard for this view's window before the back navigation.
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            activity.onBackPressed();
        }
    }

    /*
    Appbar
     */
    public void hideAppBarViews() {
        Activity activity = requireActivity();
        if (activity != null) {
            final View toolbar = activity.findViewById(R.id.local_video_view);
            final View tabLayout = activity.findViewById(R.id.tabs);

            if (toolbar != null) {
                toolbar.setVisibility(View.GONE);
            }

            if (tabLayout != null) {
                tabLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Invalidates the activity menu only while attached, but always reapplies configureMenu to the
     * toolbar menu, which needs the view.
     */
    public void refreshMenu() {
        if (isAdded()) {
            getActivity().invalidateOptionsMenu();
        }

        onPrepareOptionsMenu(getToolbar().getMenu());
    }

    public void showAppBarViews() {
        Activity activity = requireActivity();
        if (activity != null) {
            final View toolbar = activity.findViewById(R.id.local_video_view);
            final View tabLayout = activity.findViewById(R.id.tabs);

            if (toolbar != null) {
                toolbar.setVisibility(View.VISIBLE);
            }

            if (tabLayout != null) {
                tabLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Builds the toolbar menu here because getToolbar can only work once the view exists.
        onCreateOptionsMenu(getToolbar().getMenu(), getActivity().getMenuInflater());

        onPrepareOptionsMenu(getToolbar().getMenu());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the fragment take part in the activity's options-menu calls, which can reach
        // onCreateOptionsMenu and onPrepareOptionsMenu again.
        setHasOptionsMenu(true);
    }

    public void setToolbarTitle(String title) {
        getToolbar().setTitle(title);
    }

    public void setToolbarSubtitle(String title) {
        getToolbar().setSubtitle(title);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        Toolbar toolbar = getToolbar();
        configureToolbar(toolbar);
        toolbar.setOnMenuItemClickListener(this);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        configureMenu(getToolbar().getMenu());
    }

}
