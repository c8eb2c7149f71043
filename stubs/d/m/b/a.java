package d.m.b;

import android.content.Context;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.materialdrawer.icons.MaterialDrawerFont;

import d.m.c.p.a.a_2;

/**
 * Iconics 3.1's IconicsDrawable under its shrunk name, as MainFragment.kt's inlined account header
 * uses it: field a is the context, b/c the size in pixels (set directly, then used as the intrinsic
 * size), d(px) the padding and b(color) the colour. The drawing is the served IconicsDrawable's.
 */
public class a extends IconicsDrawable {

    public Context a;
    public int b = -1;
    public int c = -1;

    public a(Context context, a_2 icon) {
        super(context, MaterialDrawerFont.Icon.valueOf(icon.name()));
        this.a = context;
    }

    /** paddingPx */
    public a d(int px) {
        paddingPx(px);
        return this;
    }

    /** color */
    public a b(int color) {
        color(color);
        return this;
    }

    @Override
    public int getIntrinsicWidth() {
        return b;
    }

    @Override
    public int getIntrinsicHeight() {
        return c;
    }
}
