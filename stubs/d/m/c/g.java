package d.m.c;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * MaterialDrawer 6.1.2 DrawerBuilder's ActionBarDrawerToggle subclass under its shrunk name: the
 * served toggle, with the shrunk members the inlined code reads: a (the toolbar delegate:
 * a() navigation visible, a(icon, description) sets the up indicator), b the drawer layout,
 * c the arrow drawable, e indicator enabled, f/g open/close descriptions, h the navigation click
 * used when the indicator is off, i "warned" flag, a(position) moves the arrow.
 */
public class g extends ActionBarDrawerToggle {

    public final Delegate a;
    public final DrawerLayout b;
    public final Drawable c;
    public boolean e;
    public final int f;
    public final int g;
    public View.OnClickListener h;
    public boolean i;
    final m_2 builder;

    public g(m_2 builder, Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openRes, int closeRes) {
        super(activity, drawerLayout, toolbar, openRes, closeRes);
        this.builder = builder;
        this.a = new Delegate(toolbar);
        this.b = drawerLayout;
        this.c = getDrawerArrowDrawable();
        this.e = isDrawerIndicatorEnabled();
        this.f = openRes;
        this.g = closeRes;
        setToolbarNavigationClickListener(view -> {
            if (h != null) {
                h.onClick(view);
            }
        });
    }

    /** setPosition */
    public void a(float position) {
        onDrawerSlide(b, position);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        if (builder.h0 != null) {
            builder.h0.onDrawerOpened(drawerView);
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        if (builder.h0 != null) {
            builder.h0.onDrawerClosed(drawerView);
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        super.onDrawerSlide(drawerView, slideOffset);
        if (builder != null && builder.h0 != null && drawerView != null) {
            builder.h0.onDrawerSlide(drawerView, slideOffset);
        }
    }

    /** ActionBarDrawerToggle's toolbar delegate under its shrunk name */
    public static class Delegate {
        final Toolbar toolbar;

        Delegate(Toolbar toolbar) {
            this.toolbar = toolbar;
        }

        /** isNavigationVisible */
        public boolean a() {
            return true;
        }

        /** setActionBarUpIndicator */
        public void a(Drawable upDrawable, int contentDescRes) {
            toolbar.setNavigationIcon(upDrawable);
            toolbar.setNavigationContentDescription(contentDescRes);
        }
    }
}
