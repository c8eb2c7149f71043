package d.i.a.c.u;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.util.DrawerUIUtils;
import com.mikepenz.materialize.util.UIUtils;

import d.m.c.m_2;

/**
 * Stand-in for a shrunk, merged static class: in MainFragment.kt it holds the Materialize
 * UIUtils and MaterialDrawer 6.1.2 DrawerUIUtils/DrawerUtils statics that the inlined drawer
 * building calls. Each member hands on to the served library or works on the builder state.
 */
public final class j_2 {

    private j_2() {
    }

    /** UIUtils.getStatusBarHeight(context, force). */
    public static int a(Context context, boolean force) {
        return UIUtils.getStatusBarHeight(context, force);
    }

    /** DrawerUIUtils.getOptimalDrawerWidth(context). */
    public static int c(Context context) {
        return DrawerUIUtils.getOptimalDrawerWidth(context);
    }

    /** UIUtils.setFlag(activity, bits, on): window flags such as FLAG_TRANSLUCENT_STATUS. */
    public static void a(Activity activity, int bits, boolean on) {
        UIUtils.setFlag(activity, bits, on);
    }

    /** UIUtils.getThemeColorFromAttrOrRes(context, attr, res). */
    public static int a(Context context, int attr, int res) {
        return UIUtils.getThemeColorFromAttrOrRes(context, attr, res);
    }

    /** UIUtils.getNavigationBarHeight(context). */
    public static int b(Context context) {
        return UIUtils.getNavigationBarHeight(context);
    }

    /** UIUtils.convertDpToPixel(dp, context). */
    public static float a(float dp, Context context) {
        return UIUtils.convertDpToPixel(dp, context);
    }

    /** DrawerUtils.getPositionByIdentifier: the adapter position of the item with this identifier, or -1. */
    public static int a(m_2 drawer, long identifier) {
        if (identifier != -1) {
            m_2.Adapter adapter = drawer.b();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                if (adapter.g(i).getIdentifier() == identifier) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * DrawerUtils.setStickyFooterSelection: marks the sticky footer row at this position selected
     * (the others not) and, when fireOnClick is true, clicks it.
     */
    public static void a(m_2 drawer, int position, Boolean fireOnClick) {
        if (position > -1 && drawer.L instanceof ViewGroup) {
            ViewGroup footer = drawer.L;
            // with a divider on top, the first child is the divider
            int offset = drawer.M ? 1 : 0;
            for (int i = offset; i < footer.getChildCount(); i++) {
                View child = footer.getChildAt(i);
                child.setActivated(i - offset == position);
                child.setSelected(i - offset == position);
            }
            drawer.b = position;
            View selected = footer.getChildAt(position + offset);
            if (fireOnClick != null && fireOnClick && selected != null && selected.getTag() instanceof IDrawerItem) {
                selected.performClick();
            }
        }
    }
}
