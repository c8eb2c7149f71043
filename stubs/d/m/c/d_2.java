package d.m.c;

import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.util.List;

/**
 * MaterialDrawer 6.1.2's Drawer under its shrunk name: the served Drawer (open, close, isDrawerOpen,
 * the layout and slider, as MainActivity uses it) over the builder state m_2 that MainFragment.kt
 * builds; field a is that builder, a() = closeDrawer(), a(item) = updateItem(item). The item list
 * calls go to the builder's own adapter.
 */
public class d_2 extends Drawer {

    public final m_2 a;

    public d_2(m_2 builder) {
        super(builder.asServed());
        this.a = builder;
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
        a.switchContent(onDrawerItemClickListener, drawerItems, drawerSelection);
    }

    @Override
    public void resetDrawerContent() {
        a.resetContent();
    }
}
