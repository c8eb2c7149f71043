package app.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.tordevia.swiss.securium.R;
import com.tordevia.swiss.securium.fragments.settings.SettingsFragment;

/**
 * The settings tab (and the settings activity's screen): a container (R.id.container) holding the
 * settings root screen as a child; the root stacks the sub screens over it on this fragment's child
 * back stack, and handleBack walks that stack back.
 */
public class SettingsFragment2 extends Fragment {

    /**
     * Argument key read by this fragment and passed on, under the same key, to the root screen it
     * creates.
     */
    public static final String ARG_SHOW_BACK_ARROW = "show_back_arrow";
    /**
     * Tag of the root in the child fragment manager; onViewCreated looks it up so a restored root
     * is not joined by a second one.
     */
    public static final String ROOT_TAG = "SettingsRoot";

    /** Builds the fragment; with showBackArrow the root's toolbar shows a back arrow instead of the menu icon. */
    public static final class Companion {
        private Companion() {
        }

        public static SettingsFragment2 newInstance(boolean showBackArrow) {
            SettingsFragment2 fragment = new SettingsFragment2();
            Bundle args = new Bundle();
            args.putBoolean(ARG_SHOW_BACK_ARROW, showBackArrow);
            fragment.setArguments(args);
            return fragment;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout provides R.id.container, the view the root screen is placed into.
        return inflater.inflate(R.layout.fragment_settings_tab, container, false);
    }

    /** The root screen is added once; after a restore the child manager brings it back. */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentManager manager = getChildFragmentManager();
        if (manager.findFragmentByTag(ROOT_TAG) == null) {
            SettingsFragment root = new SettingsFragment();
            Bundle args = new Bundle();
            Bundle own = getArguments();
            // Without arguments, such as when created directly rather than through Companion, the
            // flag is false and the root shows the menu icon.
            args.putBoolean(ARG_SHOW_BACK_ARROW, own != null && own.getBoolean(ARG_SHOW_BACK_ARROW));
            root.setArguments(args);
            // Not added to the back stack, so handleBack can never pop the root and leave the
            // container empty.
            manager.beginTransaction().replace(R.id.container, root, ROOT_TAG).commit();
        }
    }

    /** Closes the top sub screen; false when only the root is shown (back then leaves the tab). */
    public boolean handleBack() {
        FragmentManager manager = getChildFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            // popBackStack is asynchronous; the sub screen is removed after this returns.
            manager.popBackStack();
            return true;
        }
        return false;
    }
}
