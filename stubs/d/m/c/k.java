package d.m.c;

import android.view.View;

import com.mikepenz.materialdrawer.model.AbstractDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

/**
 * MaterialDrawer 6.1.2 DrawerBuilder's item click listener under its shrunk name: the item's own
 * listener, then the drawer's (i0); unless one consumed the click, the drawer closes.
 */
public class k implements m_2.Click {

    final m_2 a;

    public k(m_2 builder) {
        this.a = builder;
    }

    @Override
    public boolean a(View view, IDrawerItem item, int position) {
        if (item == null || item.isSelectable()) {
            // a selectable row takes the selection from the sticky footer
            a.b = -1;
        }
        boolean consumed = false;
        if (item instanceof AbstractDrawerItem && ((AbstractDrawerItem) item).getOnDrawerItemClickListener() != null) {
            consumed = ((AbstractDrawerItem) item).getOnDrawerItemClickListener().onItemClick(view, position, item);
        }
        if (a.i0 != null) {
            consumed = a.i0.onItemClick(view, position, item);
        }
        // an expandable item keeps the drawer open
        if (!consumed && item != null && item.getSubItems() != null && !item.getSubItems().isEmpty()) {
            return true;
        }
        if (!consumed) {
            a.closeAfterClick();
        }
        return consumed;
    }
}
