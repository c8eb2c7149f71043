/*
 * Linear layout that paints one drawable behind its children, stretched past its own edges by four
 * fixed overlap distances read from attributes. onSizeChanged and setImageResource size the
 * drawable, and onDraw shifts the canvas so the overflow falls outside the view on every side.
 */
package com.tordevia.swiss.securium.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.LinearLayout
import com.tordevia.swiss.securium.R
import androidx.core.content.ContextCompat

class OverlapLinearLayout : LinearLayout {
  val overlapLeft: Float
  val overlapRight: Float
  val overlapTop: Float
  val overlapBottom: Float
  var drawable: Drawable?

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    if(attrs != null) {
      val array = context.obtainStyledAttributes(attrs, R.styleable.OverlapLinearLayout)
      // The indices follow the styleable's order, so bottom is read from index 0 and the drawable
      // from index 4.
      overlapLeft = array.getDimension(1, 0.0f)
      overlapRight = array.getDimension(2, 0.0f)
      overlapTop = array.getDimension(3, 0.0f)
      overlapBottom = array.getDimension(0, 0.0f)
      drawable = array.getDrawable(4)
      array.recycle()
    } else {
      overlapLeft = 0.0f
      overlapRight = 0.0f
      overlapTop = 0.0f
      overlapBottom = 0.0f
      drawable = null
    }
    // Needed because a LinearLayout without a background skips onDraw.
    super.setWillNotDraw(false)
  }

  constructor(context: Context) : this(context, null)

  // The drawable reaches past the view by the overlap on each side
  private fun updateBounds(w: Int, h: Int) {
    drawable?.setBounds(0,
                        0,
                        (w + overlapLeft + overlapRight).toInt(),
                        (h + overlapTop + overlapBottom).toInt())
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    if(canvas != null) drawable?.let {
      val i = canvas.saveCount
      canvas.save()
      // For a 100 by 40 view with overlaps of 8 on the sides and 4 above and below, the bounds are
      // 116 by 48, and the drawable spans -8 to 108 across and -4 to 44 down.
      canvas.translate(-overlapLeft, -overlapTop)
      it.draw(canvas)
      canvas.restoreToCount(i)
    }
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    updateBounds(w, h)
  }

  fun setImageResource(resId: Int) {
    drawable = ContextCompat.getDrawable(context, resId)
    updateBounds(width, height)
  }
}
