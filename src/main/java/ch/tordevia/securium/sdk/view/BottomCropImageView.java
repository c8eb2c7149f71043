package ch.tordevia.securium.sdk.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An {@link ImageView} variant that always crops from the bottom.
 */
public class BottomCropImageView extends AppCompatImageView {
    /**
     * Create a BottomCropImageView.
     *
     * @param context context
     */
    public BottomCropImageView(Context context) {
        super(context);
        // Matrix scaling is required, otherwise the matrix set in cropToBottom is ignored.
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        cropToBottom();
    }

    @Override
    public boolean setFrame(int l, int t, int r, int b) {
        // The matrix is recomputed before the new frame is applied, and onLayout computes it again
        // with the final size.
        cropToBottom();
        return super.setFrame(l, t, r, b);
    }

    public final void cropToBottom() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }

        // Get the ImageView values
        Matrix myMatrix = getImageMatrix();
        int ivWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int ivHeight = getHeight() - getPaddingTop() - getPaddingBottom();

        // Get the Drawable values
        int dWidth = drawable.getIntrinsicWidth();
        int dHeight = drawable.getIntrinsicHeight();

        // Scale so that the drawable fills the view
        float scale = Math.max((float) ivWidth / (float) dWidth, (float) ivHeight / (float) dHeight);
        myMatrix.setScale(scale, scale);

        // The Drawable bottom lines up with the ImageView's bottom.
        float yDiff = ivHeight - (dHeight * scale);
        // A negative offset moves the drawable up, so the bottom of the drawable stays aligned with
        // the bottom of the view.
        myMatrix.postTranslate(0, yDiff);
        setImageMatrix(myMatrix);
    }

    public BottomCropImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setScaleType(ScaleType.MATRIX);
    }

    public BottomCropImageView(Context context, AttributeSet attributeSet, int defaultStyle) {
        super(context, attributeSet, defaultStyle);
        setScaleType(ScaleType.MATRIX);
    }
}
