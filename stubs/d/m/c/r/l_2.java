package d.m.c.r;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.AbstractBadgeableDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;

import java.util.List;

/**
 * MaterialDrawer 6.1.2's PrimaryDrawerItem under its shrunk name, with the shrunk members
 * MainFragment.kt sets: c(res) name, a(res) icon, b(res) icon colour, a(String) description,
 * a(boolean) enabled; fields e_3 (selectable), m_3 (icon tinted) and g (the item's click listener).
 * The fields are handed to the served item before every bind; the drawer's click handling reads
 * g and e_3 through the getters.
 */
public class l_2 extends PrimaryDrawerItem {

    public boolean e_3 = true;
    public boolean m_3 = false;
    public Drawer.OnDrawerItemClickListener g;

    public l_2 c(int nameRes) {
        withName(nameRes);
        return this;
    }

    public l_2 a(int iconRes) {
        withIcon(iconRes);
        return this;
    }

    public l_2 b(int iconColorRes) {
        withIconColorRes(iconColorRes);
        return this;
    }

    public l_2 a(String description) {
        withDescription(description);
        return this;
    }

    public l_2 a(boolean enabled) {
        withEnabled(enabled);
        return this;
    }

    @Override
    public boolean isSelectable() {
        return e_3;
    }

    @Override
    public Drawer.OnDrawerItemClickListener getOnDrawerItemClickListener() {
        return g;
    }

    @Override
    public void bindView(AbstractBadgeableDrawerItem.ViewHolder viewHolder, List payloads) {
        withSelectable(e_3);
        withIconTintingEnabled(m_3);
        withOnDrawerItemClickListener(g);
        super.bindView(viewHolder, payloads);
    }
}
