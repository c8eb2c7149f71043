/*
 * Draws the drawable through a bitmap shader into a rounded rectangle, optionally joined to a
 * small triangle at the top left or bottom right, and lays a darkening gradient over both.
 * setImageDrawable turns the drawable into the shader, and onSizeChanged rebuilds the gradient.
 * updateShader, run again before each draw, scales the image to the view's width and places the
 * bottom triangle. hasAngle and angleOnBottom decide whether the rectangle is inset by angleSize
 * at the top or at the bottom to make room for the triangle.
 */
package com.tordevia.swiss.securium.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import com.tordevia.swiss.securium.R
import m.a0.l_2

class MaskedImageView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {
  val paint: Paint = Paint().also { it.isFilterBitmap = false }
  var shader: BitmapShader? = null
  val overlayPaint: Paint = Paint()
  val overlayRect: Rect = Rect()
  val h1: Float = l_2.a(context, 50.0f)
  var angleSize: Float = l_2.a(context, 10.0f)
  var r: Float = l_2.a(context, 6.0f)
  val paintShader: Paint = Paint()
  val paintRect: RectF = RectF()
  val paintMatrix: Matrix = Matrix()
  val overlayPaintMatrix: Matrix = Matrix()
  lateinit var angleInit: Path
  lateinit var angle: Path
  val angleMatrix: Matrix
  var hasAngle = false
    set(value) {
      field = value
      updateShader()
    }
  var angleOnBottom = false

  init {
    attrs?.let {
      // hasAngle is set before angleOnBottom is read, so the updateShader call from its setter
      // sees angleOnBottom as false and never touches angleMatrix, which is only assigned below.
      context.obtainStyledAttributes(it, R.styleable.MaskedImageView).let { array ->
        hasAngle = array.getBoolean(0, false)
        angleOnBottom = array.getBoolean(1, false)
        array.recycle()
      }
    }

    angleMatrix = Matrix()
    angleInit = Path().apply {
      if(angleOnBottom) {
        moveTo(angleSize, 0f)
        lineTo(0f, angleSize)
        lineTo(angleSize, angleSize * 2)
        lineTo(angleSize, 0f)
      } else {
        moveTo(0f, 0f)
        lineTo(angleSize, angleSize)
        lineTo(0f, angleSize * 2)
        lineTo(0f, 0f)
      }
      close()
    }

    // For the bottom case a separate path is made, so that updateShader can keep rewriting it from
    // angleInit once the size is known.
    angle = if(!angleOnBottom) angleInit else Path().apply { angleInit.transform(angleMatrix, this) }
    drawable?.let { setImageDrawable(it) }
  }

  /**
   * Draws a non-bitmap drawable into a bitmap at its intrinsic size and restores its bounds
   * afterwards; a drawable without a positive intrinsic size yields null and so no shader.
   */
  private fun drawableBitmap(d: Drawable): Bitmap? {
    val w = d.intrinsicWidth
    val h = d.intrinsicHeight
    if(w <= 0 || h <= 0) return null
    val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
    val old = d.copyBounds()
    d.setBounds(0, 0, w, h)
    d.draw(Canvas(bitmap))
    d.bounds = old
    return bitmap
  }

  constructor(context: Context) : this(context, null)

  private fun updateShader() {
    val drawable = drawable ?: return
    val s = drawable.intrinsicWidth
    if(s <= 0) return
    paintMatrix.reset()
    // Fits the image to the view's width: a width of 300 over an intrinsic width of 600 gives 0.5;
    // the height is not fitted, and the clamp mode repeats edge pixels beyond the image.
    val scale = width.toFloat() / drawable.intrinsicWidth
    paintMatrix.preTranslate(0.0f, if(hasAngle && !angleOnBottom) angleSize else 0.0f)
    paintMatrix.preScale(scale, scale)
    shader?.setLocalMatrix(paintMatrix)
    overlayPaintMatrix.reset()
    // Without a top triangle, the gradient starts angleSize above the view.
    if(!hasAngle || angleOnBottom) overlayPaintMatrix.preTranslate(0.0f, -angleSize)
    overlayPaint.shader?.setLocalMatrix(overlayPaintMatrix)

    if(angleOnBottom) {
      angleMatrix.reset()
      // Places the triangle's tip at the rectangle's bottom-right corner, (width - angleSize,
      // height - angleSize), with its flat side on the right edge.
      angleMatrix.setTranslate(width - angleSize, height - angleSize * 2)
      angleInit.transform(angleMatrix, angle)
    }
  }

  override fun onDraw(canvas: Canvas) {
    if(drawable != null) {
      updateShader()
      paintRect.set(0f,
                    if(hasAngle && !angleOnBottom) angleSize else 0f,
                    width.toFloat(),
                    height - if(hasAngle && angleOnBottom) angleSize else 0f)
      if(hasAngle) {
        canvas.drawPath(angle, paintShader)
        canvas.drawPath(angle, overlayPaint)
      }
      canvas.drawRoundRect(paintRect, r, r, paintShader)
      canvas.drawRoundRect(paintRect, r, r, overlayPaint)
    }
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    if(w > 0 && h > 0) {
      drawable?.setBounds(0, 0, w, h)
      overlayRect.set(0, 0, w, h1.toInt())
      // Fades from half-opaque black to transparent over the first h1 pixels; below that, clamp
      // keeps it clear.
      overlayPaint.shader = LinearGradient(0.0f,
                                           0.0f,
                                           0.0f,
                                           h1,
                                           Color.argb(127, 0, 0, 0),
                                           0,
                                           Shader.TileMode.CLAMP)
      updateShader()
    }
  }

  override fun setImageDrawable(drawable: Drawable?) {
    super.setImageDrawable(drawable)
    // The base constructor calls this before the fields exist; init applies the drawable again.
    val ready: Matrix? = paintMatrix
    if(ready == null) return
    val bitmap = (drawable as? BitmapDrawable)?.bitmap ?: drawable?.let { drawableBitmap(it) }
    shader = bitmap?.let { BitmapShader(it, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP) }
    // updateShader has already set the matrix on the shader field, the same object the paint
    // receives next.
    updateShader()
    // Other drawables are drawn into a bitmap for the shader.
    paintShader.shader = shader
  }
}
