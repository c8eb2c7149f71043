package app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.tordevia.swiss.securium.R;

import app.base.PresenterPreferenceFragment;

/**
 * Base of the settings screens: a preference list (with its Moxy delegate) under a toolbar
 * (R.id.toolbar) and a header area (R.id.prefs_body) that screens may fill. The fragment given by
 * getFragment() receives the preference callbacks (dialogs, nested screens).
 */
public abstract class BasePreferenceFragment extends PresenterPreferenceFragment {

    /** The fragment that handles this screen's preference callbacks. */
    public Fragment getFragment() {
        return this;
    }

    /**
     * Goes through getFragment(), so a subclass can redirect every preference callback by
     * overriding only that method.
     */
    @Override
    public Fragment getCallbackFragment() {
        return getFragment();
    }

    /** The preference list, placed in the settings_fragment layout below its toolbar and header. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View list = super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container; attaching here would add it twice.
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.settings_fragment, container, false);
        // Height 0 with weight 1 lets the list fill whatever height the toolbar and header leave.
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }
}
