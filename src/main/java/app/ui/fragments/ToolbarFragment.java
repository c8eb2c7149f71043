package app.ui.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import app.R;
import app.ui.BaseFragment;

/**
 * Mirrors BaseToolbarFragment but sits on BaseFragment; keep the toolbar wiring in both in step.
 */
public abstract class ToolbarFragment extends BaseFragment {

    public String title;

    @Override
    public void a(View view, Bundle savedInstanceState) {
        if (K != null) {
            Toolbar toolbar = K.findViewById(R.id.toolbar);
            // A layout without a toolbar is left as it is rather than failing.
            if (toolbar == null) {
                return;
            }
            toolbar.setNavigationIcon(R.drawable.ic_navigation_arrow_back);
            toolbar.setNavigationOnClickListener(v -> a(false, false));
            toolbar.setTitle(this.title);
        }
    }

    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);

        c(0, R.style.AppTheme_Dialog);
        // This default title is replaced by subclasses that set their own.
        title = f(R.string.title_activity_settings);
    }
}
