/*
 * Scales the image so it covers the padded view area and pins its bottom edge to the view's
 * bottom, so overflow is cut from the top and the right side. The matrix is rebuilt on each frame
 * change and layout, which only takes effect in MATRIX scale mode, so every constructor sets it.
 */
package com.tordevia.swiss.securium.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

public class BottomCropImageView extends AppCompatImageView {

    public BottomCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    public BottomCropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    public BottomCropImageView(Context context) {
        super(context);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    public final void applyBottomCrop() {
        Drawable d = getDrawable();

        if (d == null) {
            return;
        }

        Matrix matrix = getImageMatrix();

        int dwidth = d.getIntrinsicWidth();
        int dheight = d.getIntrinsicHeight();

        int vwidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int vheight = getHeight() - getPaddingTop() - getPaddingBottom();

        float scale;

        // The larger ratio makes the image cover both axes; e.g. a 100x100 image in a 200x100 area
        // gets scale 2, becomes 200x200, and the translate below is 100 - 200 = -100, hiding the
        // top half.
        scale = Math.max((float) vwidth / dwidth, (float) vheight / dheight);
        matrix.setScale(scale, scale);
        // Shifts the image so its bottom meets the view bottom; an overflowing image gets a
        // negative offset, so its top is cropped.
        matrix.postTranslate(0, (float) vheight - dheight * scale);

        setImageMatrix(matrix);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        applyBottomCrop();
    }

    @Override
    public boolean setFrame(int frameLeft, int frameTop, int frameRight, int frameBottom) {
        // Runs before super.setFrame, so it still sees the old size; the onLayout call repeats it
        // with the new one.
        applyBottomCrop();
        return super.setFrame(frameLeft, frameTop, frameRight, frameBottom);
    }
}
