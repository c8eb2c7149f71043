package app.fragments.main;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.tordevia.swiss.securium.BaseActivity;
import com.tordevia.swiss.securium.fragments.main.MainFragment;

import app.util.ActivityNavigator;
import m.a0.l_2;

/**
 * One entry of the main screen's drawer; the action number says what the entry does:
 * 0 add an account, 1 contacts tab, 2 settings tab, 3 lock now, 4 about, 5 invite a user,
 * 6 sign out. Returns false, so the drawer closes after the tap.
 */
public class DrawerItemClickListener implements Drawer.OnDrawerItemClickListener {

    public final int action;
    public final MainFragment fragment;

    public DrawerItemClickListener(int action, MainFragment fragment) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
        // The activity is looked up on each tap rather than kept in a field.
        AppCompatActivity activity = MainFragment.getParentActivity(fragment);
        switch (action) {
            case 0:
                l_2.a(activity, "com.tordevia.swiss.securium.ACTION_LOGIN_DEFAULT", true);
                break;
            case 1:
                // Actions 1 and 2 are also the pager's page indices, so they only match while the
                // pager keeps that page order.
                fragment.pager.setCurrentItem(1);
                break;
            case 2:
                fragment.pager.setCurrentItem(2);
                break;
            case 3:
                MainFragment.lockSession(fragment);
                break;
            case 4:
                MainFragment.showAboutDialog(fragment);
                break;
            case 5:
                MainFragment.showInviteFragment(fragment);
                break;
            case 6:
                // The hosting activity must be a BaseActivity, or this cast throws
                // ClassCastException.
                ActivityNavigator.logout((BaseActivity) activity);
                break;
            // An unknown action number does nothing, but the drawer still closes.
            default:
                break;
        }
        return false;
    }
}
