/*
 * Draws a link preview as a square image at the top left with up to three stacked text layouts
 * beside it, and is itself the Picasso target that receives the image. Setting linkPreview
 * requests a new measure. There onMeasure builds the text layouts for the width left after the
 * image column, and onDraw paints from that cached state. The Picasso callbacks, drawing and touch
 * handling share image and hasImage, and both must be set for the image to be shown or tapped.
 */
package com.tordevia.swiss.securium.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.Layout
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import app.alerts.TextLayoutBuilder as TextLayoutFactory
import chat.message.model.ChatMessage
import chat.message.model.LinkPreview
import app.chat.viewholder.LinkPreviewHolder as MessageHolder
import com.tordevia.swiss.securium.R
import com.squareup.picasso.Target
import com.squareup.picasso.Picasso
import l.a.a.a.h.j_2
import m.a0.l_2
import androidx.core.content.ContextCompat
import kotlin.math.max

class LinkPreviewView : View, Target {
  /**
   * Only a preview without an image clears the current drawable; otherwise the old one stays until
   * a Picasso callback replaces it.
   */
  var linkPreview: LinkPreview? = null
    set(value) {
      field = value
      if(value == null || value.image == null) {
        image = null
        hasImage = false
      }
      requestLayout()
      invalidate()
    }

  var delegate: Delegate? = null
  private var titleLayout: Layout? = null
  private var descriptionLayout: Layout? = null
  private var urlLayout: Layout? = null
  private var image: Drawable? = null

  /**
   * Kept apart from image so that a failed load hides the drawable without dropping it.
   */
  private var hasImage = false

  var typeface: Typeface?

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    this.typeface = j_2.a(context, R.font.libertine)
  }

  constructor(context: Context) : this(context, null)

  // Shows the given drawable as the preview image, or clears it
  override fun onPrepareLoad(drawable: Drawable?) {
    if(drawable != null) {
      val s = imageSize
      drawable.setBounds(0, 0, s, s)
      image = drawable
      hasImage = true
    } else {
      image = null
      hasImage = false
    }
    invalidate()
  }

  // Hides the preview image
  override fun onBitmapFailed(drawable: Drawable?) {
    hasImage = false
    invalidate()
  }

  override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
    val drawable = BitmapDrawable(resources, bitmap)
    val s = imageSize
    drawable.setBounds(0, 0, s, s)
    image = drawable
    hasImage = true
    invalidate()
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    canvas.save()
    if(image != null && hasImage) {
      image!!.draw(canvas)
    }
    // The image sits at the origin, text starts leftInset to the right, and each layout is shifted
    // down by the height of the one above.
    canvas.translate(leftInset.toFloat(), 0.0f)
    var layout = titleLayout
    if(layout != null) {
      layout.draw(canvas)
      canvas.translate(0.0f, layout.height.toFloat())
    }
    layout = descriptionLayout
    if(layout != null) {
      layout.draw(canvas)
      canvas.translate(0.0f, layout.height.toFloat())
    }
    layout = urlLayout
    layout?.draw(canvas)
    canvas.restore()
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    var maxWidth = MeasureSpec.getSize(widthMeasureSpec)
    maxWidth -= leftInset
    // With no preview or no width left, the layouts from the previous measure are kept and are
    // still used for sizing below.
    if(linkPreview != null && maxWidth > 0) {
      val sp = l_2.b(14, context)
      var text = linkPreview!!.siteName
      // The site name, title and description feed the three layouts in that order; the calls
      // differ only in color and in the last argument.
      titleLayout = if(text != null) TextLayoutFactory.buildLayoutSimple(text,
                                            sp,
                                            ContextCompat.getColor(context, R.color.securium_color_green_main),
                                            typeface,
                                            maxWidth,
                                            4) else null
      text = linkPreview!!.title
      descriptionLayout = if(text != null) TextLayoutFactory.buildLayoutSimple(text,
                                                             sp,
                                                             ContextCompat.getColor(context,
                                                                 R.color.securium_grey_darker),
                                                             typeface,
                                                             maxWidth,
                                                             4) else null
      text = linkPreview!!.description
      urlLayout = if(text != null) TextLayoutFactory.buildLayoutSimple(text,
                                                  sp,
                                                  ContextCompat.getColor(context,
                                                      R.color.securium_grey_dark),
                                                  typeface,
                                                  maxWidth,
                                                  6) else null
    }
    // For example, inset 0 and layout widths 200, 150 and 180 give a width of 200, and heights 20,
    // 40 and 30 give a height of 90 unless imageSize is larger.
    maxWidth = leftInset +
               max(titleLayout?.width ?: 0,
                   max(descriptionLayout?.width ?: 0, urlLayout?.width ?: 0))
    val size = imageSize
    val textHeight = (titleLayout?.height ?: 0) + (descriptionLayout?.height ?: 0) +
                     (urlLayout?.height ?: 0)
    setMeasuredDimension(maxWidth, kotlin.math.max(size, textHeight))
  }

  // A tap on the preview image is passed to the holder's link handler
  override fun onTouchEvent(event: MotionEvent?): Boolean {
    if(image != null && hasImage) {
      val action = event?.actionMasked
      // DOWN inside the image square is consumed so that the matching UP is delivered here; the
      // callback fires only on UP.
      if(event != null && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP)) {
        val size = imageSize.toFloat()
        if(event.x >= 0 && event.x < size && event.y >= 0 && event.y < size) {
          if(action == MotionEvent.ACTION_UP && delegate != null) {
            // The tag must hold the ChatMessage shown; without one, the tap is still consumed but
            // nothing is invoked.
            val holder = delegate as MessageHolder
            val message: ChatMessage? = tag as? ChatMessage
            if(message != null) {
              val linkHandler = holder.callback
              linkHandler?.invoke(message)
            }
          }
          return true
        }
      }
    }
    return super.onTouchEvent(event)
  }

  /**
   * The side of the square, from l_2.a with 65 and the context, used both for drawable bounds and
   * for the touch target.
   */
  private val imageSize: Int
    get() = l_2.a(65, context)

  /**
   * Depends on the preview's image field, not on whether loading succeeded, so the text stays
   * shifted after a failed load.
   */
  private val leftInset: Int
    get() = if(linkPreview?.image == null) 0 else l_2.a(87, context)

  interface Delegate {
  }
}
