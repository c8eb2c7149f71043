package d.m.c.q;

import android.widget.CompoundButton;

import com.mikepenz.materialdrawer.interfaces.OnCheckedChangeListener;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

/**
 * MaterialDrawer 6.1.2's OnCheckedChangeListener under its shrunk name. MainFragment.kt hands the
 * lock switch an object of it with no body of its own, so the change does nothing beyond the switch.
 */
public interface a extends OnCheckedChangeListener {

    @Override
    default void onCheckedChanged(IDrawerItem drawerItem, CompoundButton buttonView, boolean isChecked) {
    }
}
