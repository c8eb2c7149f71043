package d.m.c;

import android.view.View;

import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

/** MaterialDrawer 6.1.2 DrawerBuilder's item long-click listener under its shrunk name: the drawer's (j0). */
public class l_2 implements m_2.LongClick {

    final m_2 a;

    public l_2(m_2 builder) {
        this.a = builder;
    }

    @Override
    public boolean a(View view, IDrawerItem item, int position) {
        return a.j0 != null && a.j0.onItemLongClick(view, position, item);
    }
}
