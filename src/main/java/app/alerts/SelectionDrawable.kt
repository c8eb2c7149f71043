package app.alerts

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable

/**
 * The highlight of a selected chat row: one colour over the row's bounds, less [inset] pixels at
 * the top (the date header above the bubble stays unhighlighted).
 */
class SelectionDrawable(color: Int) : Drawable() {
    private val paint = Paint().apply { this.color = color }
    private val area = Rect()

    /**
     * Setting inset alone does not move the painted area; call updateInset() afterwards.
     */
    var inset: Int = 0

    /** Recomputes the painted area from the bounds and the current inset. */
    fun updateInset() {
        val b = bounds
        // min() keeps the top from passing the bottom, so an over-tall inset paints nothing. For
        // example, bounds top 0 and bottom 40 with inset 60 give top 40 and bottom 40.
        area.set(b.left, Math.min(b.top + inset, b.bottom), b.right, b.bottom)
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        updateInset()
    }

    override fun draw(canvas: Canvas) {
        canvas.drawRect(area, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
