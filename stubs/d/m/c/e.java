package d.m.c;

import android.content.SharedPreferences;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * MaterialDrawer 6.1.2 DrawerBuilder's "show until dragged open" listener under its shrunk name:
 * once the user has dragged the drawer open, navigation_drawer_dragged_open is stored.
 */
public class e implements DrawerLayout.DrawerListener {

    final m_2 a;
    final SharedPreferences b;
    boolean hooked;

    public e(m_2 builder, SharedPreferences preferences) {
        this.a = builder;
        this.b = preferences;
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        if (newState == DrawerLayout.STATE_DRAGGING) {
            hooked = true;
        } else if (newState == DrawerLayout.STATE_IDLE) {
            if (hooked && a.p.isDrawerOpen(a.w)) {
                b.edit().putBoolean("navigation_drawer_dragged_open", true).apply();
            } else {
                hooked = false;
            }
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
    }

    @Override
    public void onDrawerClosed(View drawerView) {
    }
}
