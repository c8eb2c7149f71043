package d.m.c;

import android.view.View;

import com.mikepenz.materialdrawer.model.AbstractDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

/**
 * MaterialDrawer 6.1.2 DrawerBuilder's sticky footer click listener under its shrunk name: the row's
 * tag is its item; the item's listener, then the drawer's, and the drawer closes unless consumed.
 */
public class i implements View.OnClickListener {

    final m_2 a;

    public i(m_2 builder) {
        this.a = builder;
    }

    @Override
    public void onClick(View view) {
        IDrawerItem item = (IDrawerItem) view.getTag();
        if (item == null) {
            return;
        }
        if (item.isSelectable()) {
            a.W.d();
            view.setActivated(true);
            view.setSelected(true);
        }
        boolean consumed = false;
        if (item instanceof AbstractDrawerItem && ((AbstractDrawerItem) item).getOnDrawerItemClickListener() != null) {
            consumed = ((AbstractDrawerItem) item).getOnDrawerItemClickListener().onItemClick(view, -1, item);
        }
        if (!consumed && a.i0 != null) {
            consumed = a.i0.onItemClick(view, -1, item);
        }
        if (!consumed) {
            a.closeAfterClick();
        }
    }
}
