/*
 * Gives fragments based on BaseFragment the same toolbar setup as BaseToolbarFragment. onCreate
 * calls setStyle with the dialog theme and sets a default title, and onViewCreated gives the
 * toolbar that title and a back arrow that calls dismiss.
 */
package app.ui.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.tordevia.swiss.securium.R;
import app.base.BaseFragment;

public abstract class ToolbarFragment extends BaseFragment {

    public String title;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (getView() != null) {
            Toolbar toolbar = getView().findViewById(R.id.toolbar);
            // Layouts without a toolbar view are left as they are.
            if (toolbar == null) {
                return;
            }
            toolbar.setNavigationIcon(R.drawable.ic_navigation_arrow_back);
            toolbar.setNavigationOnClickListener(v -> dismiss());
            toolbar.setTitle(this.title);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(0, R.style.AppTheme_Dialog);
        title = getString(R.string.title_activity_settings);
    }
}
