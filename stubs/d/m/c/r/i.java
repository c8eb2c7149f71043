package d.m.c.r;

import com.mikepenz.materialdrawer.model.DividerDrawerItem;

/** MaterialDrawer 6.1.2's DividerDrawerItem under its shrunk name (the served item). */
public class i extends DividerDrawerItem {
}
