package d.m.c;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

/** MaterialDrawer 6.1.2 DrawerBuilder's drawer listener (used when there is no toggle) under its shrunk name: hands the events to the drawer's listener (h0). */
public class h implements DrawerLayout.DrawerListener {

    final m_2 a;

    public h(m_2 builder) {
        this.a = builder;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        if (a.h0 != null) {
            a.h0.onDrawerSlide(drawerView, slideOffset);
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        if (a.h0 != null) {
            a.h0.onDrawerOpened(drawerView);
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        if (a.h0 != null) {
            a.h0.onDrawerClosed(drawerView);
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
