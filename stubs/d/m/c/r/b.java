package d.m.c.r;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.materialdrawer.model.AbstractDrawerItem;

/**
 * MaterialDrawer 6.1.2's AbstractDrawerItem under its shrunk name, as the inlined sticky-footer code
 * uses it: c_3 (enabled: only enabled rows get the click listener) and a(ctx, parent) = generateView.
 */
public abstract class b<T, VH extends RecyclerView.ViewHolder> extends AbstractDrawerItem<T, VH> {

    public boolean c_3 = true;

    public View a(Context context, ViewGroup parent) {
        withEnabled(c_3);
        return generateView(context, parent);
    }
}
