package app.ui.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import app.R;

import m.m.a.b;

/**
 * The toolbar title comes from the title field, so subclasses that set it must do so before the
 * view is wired up here.
 */
public abstract class BaseToolbarFragment extends b {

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
