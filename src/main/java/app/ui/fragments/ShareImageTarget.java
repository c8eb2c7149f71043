/*
 * Receives the image reload started by OtpQrFragment.onMenuItemClick. A loaded bitmap is passed on
 * to be saved and shared, a failure becomes a toast, and the placeholder step does nothing.
 */
package app.ui.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;

public class ShareImageTarget implements Target {

    public final OtpQrFragment owner;
    /**
     * Context captured when the reload starts, used for the share and for the failure toast.
     */
    public final Context context;

    public ShareImageTarget(OtpQrFragment owner, Context context) {
        super();

        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {

        OtpQrFragment.shareBitmap(owner, this.context, bitmap);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        Toast.makeText(this.context, OtpQrFragment.formatMessage(owner, this.context, "failed to obtain image"), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {

    }
}
