package app.ui.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import d.q.a.b0;
import d.q.a.s_2;

/**
 * Image load target used when the QR bitmap must be loaded again before sharing.
 */
public class ShareImageTarget implements b0 {

    public final OtpQrFragment owner;
    public final Context context;

    public ShareImageTarget(OtpQrFragment owner, Context context) {
        super();

        this.owner = owner;
        this.context = context;
    }

    @Override
    public void a(Bitmap bitmap, s_2.c loadedFrom) {

        // A loaded bitmap goes straight to the owner's save-and-share path.
        OtpQrFragment.shareBitmap(owner, this.context, bitmap);
    }

    @Override
    public void a(Drawable errorDrawable) {
        // A failed load is reported as a long toast with a fixed reason.
        Toast.makeText(this.context, OtpQrFragment.formatMessage(owner, this.context, "failed to obtain image"), Toast.LENGTH_LONG).show();
    }

    /**
     * Placeholder images are not used.
     */
    @Override
    public void b(Drawable placeHolderDrawable) {

    }
}
