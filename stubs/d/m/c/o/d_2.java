package d.m.c.o;

import android.widget.ImageView;

import com.mikepenz.materialdrawer.holder.ImageHolder;

/** MaterialDrawer 6.1.2's ImageHolder under its shrunk name: the served class, a(...) = applyTo. */
public class d_2 extends ImageHolder {

    public d_2(int iconRes) {
        super(iconRes);
    }

    public static boolean a(ImageHolder holder, ImageView imageView, String tag) {
        return ImageHolder.applyTo(holder, imageView, tag);
    }
}
