package app.fragments.main;

import android.view.View;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.tordevia.swiss.securium.fragments.main.MainFragment;

import app.security.dialog.AutoLogoutDialog;

/**
 * The drawer's auto-logout entry: opens the choice of the logout interval (the entry's text is
 * refreshed by the main screen when the interval changes).
 */
public class AutoLogoutClickListener implements Drawer.OnDrawerItemClickListener {

    public final MainFragment fragment;

    public AutoLogoutClickListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
        // Shown on the hosting activity's fragment manager with no tag. Returning false lets the
        // drawer close after the tap.
        new AutoLogoutDialog().show(MainFragment.getParentActivity(fragment).getSupportFragmentManager(), null);
        return false;
    }
}
