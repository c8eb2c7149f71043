/*
 * Stand-in for Facebook's TextLayoutBuilder (com.facebook.fbui.textlayoutbuilder, not served by the
 * registries here), written from its one caller, app/alerts/TextLayoutBuilder.kt: the setters it calls
 * and build(), which lays the text out in a StaticLayout.
 */
package com.facebook.fbui.textlayoutbuilder;

import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

public class TextLayoutBuilder {
    public static final int MEASURE_MODE_UNSPECIFIED = 0;
    public static final int MEASURE_MODE_EXACTLY = 1;
    public static final int MEASURE_MODE_AT_MOST = 2;

    private CharSequence text;
    private int textSize;
    private int width;
    private int measureMode = MEASURE_MODE_UNSPECIFIED;
    private int textColor;
    private int maxLines = Integer.MAX_VALUE;
    private TextUtils.TruncateAt ellipsize;
    private Typeface typeface;

    public TextLayoutBuilder setText(CharSequence text) {
        this.text = text;
        return this;
    }

    /** Size in pixels. */
    public TextLayoutBuilder setTextSize(int size) {
        this.textSize = size;
        return this;
    }

    public TextLayoutBuilder setWidth(int width, int measureMode) {
        this.width = width;
        this.measureMode = measureMode;
        return this;
    }

    public TextLayoutBuilder setTextColor(int color) {
        this.textColor = color;
        return this;
    }

    public TextLayoutBuilder setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        return this;
    }

    public TextLayoutBuilder setEllipsize(TextUtils.TruncateAt ellipsize) {
        this.ellipsize = ellipsize;
        return this;
    }

    public TextLayoutBuilder setTypeface(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    /**
     * The layout of the text, or null without text. UNSPECIFIED takes the text's own width,
     * EXACTLY the given width, AT_MOST the smaller of the two.
     */
    public Layout build() {
        // Empty text still gets a layout here, while Facebook's builder returns null for empty
        // text too.
        if (text == null) {
            return null;
        }
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setTypeface(typeface);
        int desired = (int) Math.ceil(Layout.getDesiredWidth(text, paint));
        int layoutWidth;
        switch (measureMode) {
            case MEASURE_MODE_EXACTLY:
                layoutWidth = width;
                break;
            case MEASURE_MODE_AT_MOST:
                layoutWidth = Math.min(desired, width);
                break;
            default:
                layoutWidth = desired;
        }
        layoutWidth = Math.max(layoutWidth, 0);
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, layoutWidth)
                .setMaxLines(maxLines)
                .setEllipsize(ellipsize)
                .setEllipsizedWidth(layoutWidth)
                .build();
    }
}
