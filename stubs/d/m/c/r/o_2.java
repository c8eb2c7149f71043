package d.m.c.r;

import com.mikepenz.materialdrawer.model.AbstractSwitchableDrawerItem;
import com.mikepenz.materialdrawer.model.SwitchDrawerItem;

import java.util.List;

/**
 * MaterialDrawer 6.1.2's SwitchDrawerItem under its shrunk name, with the shrunk members
 * MainFragment.kt sets: c(res) name, a(res) icon; fields A (checked), e_3 (selectable) and
 * B (the checked-change listener), handed to the served item before every bind.
 */
public class o_2 extends SwitchDrawerItem {

    public boolean A;
    public boolean e_3 = true;
    public d.m.c.q.a B;

    public o_2 c(int nameRes) {
        withName(nameRes);
        return this;
    }

    public o_2 a(int iconRes) {
        withIcon(iconRes);
        return this;
    }

    @Override
    public boolean isSelectable() {
        return e_3;
    }

    @Override
    public void bindView(AbstractSwitchableDrawerItem.ViewHolder viewHolder, List payloads) {
        withChecked(A);
        withSelectable(e_3);
        withOnCheckedChangeListener(B);
        super.bindView(viewHolder, payloads);
    }
}
