package d.m.c.o;

import android.content.Context;

import com.mikepenz.materialdrawer.holder.ColorHolder;

/** MaterialDrawer 6.1.2's ColorHolder under its shrunk name: the served class, a(...) = color(holder, ctx, attr, res). */
public class b {

    public static int a(ColorHolder holder, Context context, int attr, int res) {
        return ColorHolder.color(holder, context, attr, res);
    }
}
