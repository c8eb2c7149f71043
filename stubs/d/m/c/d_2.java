package d.m.c;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialize.view.ScrimInsetsRelativeLayout;

import java.util.List;

/**
 * MaterialDrawer 6.1.2's Drawer under its shrunk name: a served Drawer (the type MainActivity holds)
 * whose calls work on the builder state m_2 that MainFragment.kt builds (its drawer layout, slider,
 * gravity and adapter); field a is that builder, a() = closeDrawer(), a(item) = updateItem(item).
 */
public class d_2 extends Drawer {

    public final m_2 a;

    public d_2(m_2 builder) {
        super(null);
        this.a = builder;
    }

    @Override
    public DrawerLayout getDrawerLayout() {
        return a.p;
    }

    @Override
    public ScrimInsetsRelativeLayout getSlider() {
        return a.q;
    }

    @Override
    public void openDrawer() {
        if (a.p != null && a.q != null) {
            a.p.openDrawer(a.w);
        }
    }

    @Override
    public void closeDrawer() {
        if (a.p != null) {
            a.p.closeDrawer(a.w);
        }
    }

    @Override
    public boolean isDrawerOpen() {
        return a.p != null && a.q != null && a.p.isDrawerOpen(a.w);
    }

    public void a() {
        closeDrawer();
    }

    public void a(IDrawerItem item) {
        updateItem(item);
    }

    @Override
    public void updateItem(IDrawerItem item) {
        m_2.Adapter adapter = a.W;
        for (int position = 0; position < adapter.getItemCount(); position++) {
            if (adapter.g(position) == item) {
                adapter.notifyItemChanged(position);
            }
        }
    }

    @Override
    public RecyclerView getRecyclerView() {
        return a.T;
    }

    @Override
    public boolean switchedDrawerContent() {
        return a.originalItems != null;
    }

    @Override
    public void switchDrawerContent(OnDrawerItemClickListener onDrawerItemClickListener, OnDrawerItemLongClickListener onDrawerItemLongClickListener, List<IDrawerItem> drawerItems, int drawerSelection) {
        // The long-click listener argument is ignored in this stub, unlike MaterialDrawer, whose
        // switchDrawerContent also puts that listener in place while the other items are shown.
        a.switchContent(onDrawerItemClickListener, drawerItems, drawerSelection);
    }

    @Override
    public void resetDrawerContent() {
        a.resetContent();
    }
}
