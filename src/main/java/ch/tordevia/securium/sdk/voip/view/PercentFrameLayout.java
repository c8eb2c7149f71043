/*
 * Lays out children inside a sub-rectangle of its own area, given in percent of its size, and
 * centres each visible child in that rectangle. onMeasure limits each child to the rectangle's
 * size, and onLayout then places the child there. setPosition changes the four percentages.
 */
package ch.tordevia.securium.sdk.voip.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A layout that places its children in a sub-rectangle given in percent of its own size.
 */
public class PercentFrameLayout extends ViewGroup {
    /**
     * The defaults, 0, 0, 100 and 100, make the rectangle cover the whole layout.
     */
    public int leftPercent = 0;
    public int topPercent = 0;
    public int widthPercent = 100;
    public int heightPercent = 100;

    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        // Sub-rectangle specified by percentage.
        width = width * this.widthPercent / 100;
        height = height * this.heightPercent / 100;
        // right - left is evaluated before the assignment, so the offset uses the full width. For
        // example, a layout 1000 px wide with leftPercent 25 and widthPercent 50 gives an offset
        // of 250 and a rectangle 500 px wide.
        left += this.leftPercent * (right - left) / 100;
        top += this.topPercent * (bottom - top) / 100;

        for (int i = 0; i < this.getChildCount(); ++i) {
            View child = this.getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // Align child center with the sub-rectangle's center.
            int childLeft = left + (width - childWidth) / 2;
            int childTop = top + (height - childHeight) / 2;
            child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an UNSPECIFIED spec getDefaultSize returns Integer.MAX_VALUE; with AT_MOST or
        // EXACTLY it returns the spec's size.
        int desiredWidth = getDefaultSize(Integer.MAX_VALUE, widthMeasureSpec);
        int desiredHeight = getDefaultSize(Integer.MAX_VALUE, heightMeasureSpec);
        this.setMeasuredDimension(
                MeasureSpec.makeMeasureSpec(desiredWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.EXACTLY));

        // Sub-rectangle specified by percentage.
        int subRectangleWidth = desiredWidth * this.widthPercent / 100;
        int subRectangleHeight = desiredHeight * this.heightPercent / 100;
        // AT_MOST lets each child choose a size up to the rectangle's size, and onLayout then
        // centres it.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(
                subRectangleWidth, MeasureSpec.AT_MOST);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(
                subRectangleHeight, MeasureSpec.AT_MOST);
        for (int i = 0; i < this.getChildCount(); ++i) {
            View child = this.getChildAt(i);
            // GONE children are neither measured nor laid out; INVISIBLE children still are.
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(childWidthSpec, childHeightSpec);
        }
    }

    /**
     * Sets the position and size of the children's area in percent of this layout's size,
     * where (0, 0) is the top left corner and 100 is the full length of the corresponding side.
     */
    public void setPosition(int left, int top, int width, int height) {
        // Only stores the values; they are used at the next measure and layout pass.
        this.leftPercent = left;
        this.topPercent = top;
        this.widthPercent = width;
        this.heightPercent = height;
    }

    public PercentFrameLayout(Context context) {
        super(context);
    }

    public PercentFrameLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public PercentFrameLayout(Context context, AttributeSet attributeSet, int defaultStyle) {
        super(context, attributeSet, defaultStyle);
    }
}
