package d.r.a.a;

import android.widget.ImageView;

/**
 * Stand-in for ChatKit's ImageLoader (renamed d.r.a.a.a; not served): loads the image at url into
 * the view.
 */
public interface a {
    void a(ImageView imageView, String url);
}
