package d.m.c.r;

import android.view.View;

import com.mikepenz.materialdrawer.holder.DimenHolder;
import com.mikepenz.materialdrawer.model.ContainerDrawerItem;

import java.util.List;

/**
 * MaterialDrawer 6.1.2's ContainerDrawerItem (a view such as the account header shown as a drawer
 * row) under its shrunk name: fields k (the view), j (its height), l (where the divider goes, enum b)
 * and m (divider shown), handed to the served item before every bind.
 */
public class h extends ContainerDrawerItem {

    public enum b {
        TOP, BOTTOM, NONE
    }

    public View k;
    public DimenHolder j;
    public b l = b.TOP;
    public boolean m = true;

    @Override
    public void bindView(ContainerDrawerItem.ViewHolder viewHolder, List payloads) {
        withView(k);
        withHeight(j);
        withViewPosition(ContainerDrawerItem.Position.valueOf(l.name()));
        withDivider(m);
        super.bindView(viewHolder, payloads);
    }
}
