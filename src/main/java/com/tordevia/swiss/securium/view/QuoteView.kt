/*
 * Draws a quoted message as a fixed-height bubble: a filled outline, an upside-down quote icon, a
 * line for the sender or a "modified" text, and a line for the body. onMeasure builds both
 * single-line text layouts from quotation, sizes the view to the wider line and flags the outline
 * for rebuilding. onDraw rebuilds the outline on its next pass, then paints the outline, icon and
 * text. Setting quotation starts that measure-and-draw cycle, pressing only recolours the outline,
 * and the icon drawable is one object shared by every instance.
 */
package com.tordevia.swiss.securium.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Layout
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import chat.message.model.Quotation
import d.a.a.a.s0.LocaleHelper as AppResources
import app.alerts.TextLayoutBuilder as TextLayoutFactory
import com.tordevia.swiss.securium.R
import androidx.core.content.res.ResourcesCompat as FontLoader
import m.a0.l_2
import kotlin.math.max

class QuoteView : View {
    constructor(context: Context) : this(context, null)
    /**
     * This body runs after the property initializers, so paint already exists. The one-argument
     * constructor delegates here, so typeface and italicTypefaceLazy are always assigned.
     */
    constructor(context: Context, attrs : AttributeSet?) : super(context, attrs) {
        quoteIcon = loadDrawable(context)
        // setTint needs API 21, so older devices show the icon untinted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            quoteIcon?.setTint(ContextCompat.getColor(context, R.color.grayish))
        }
        val edgeMargin = getEdgeMargin()
        // The icon is centred on a line at 70% of the height that onMeasure sets.
        val topRowTop = (l_2.a(53, context) * 0.7f).toInt()
        val quoteIconSize = l_2.a(16, context) * 11 / 16
        val right = edgeMargin + l_2.a(16, context)
        quoteIcon?.setBounds(right, topRowTop - quoteIconSize / 2, right + l_2.a(16, context), topRowTop + quoteIconSize / 2)
        paint.color = ContextCompat.getColor(context, R.color.whiteish)
        typeface = FontLoader.getFont(context, R.font.libertine) ?: Typeface.DEFAULT
        // The italic font is loaded only when a deleted quote is first measured.
        italicTypefaceLazy = lazy { FontLoader.getFont(context, R.font.libertine_italic) ?: Typeface.DEFAULT }
    }
    var hasTopCorner = false
    private var quoteLayout: Layout? = null
    private var authorLayout: Layout? = null
    /**
     * Every onMeasure sets this, and onDraw rebuilds quotePath only while it is true, because the
     * outline depends on the measured size.
     */
    private var pathDirty = false
    var quotation : Quotation? = null
        set(value) {
            field = value
            tag = value
            // The text layouts are built only in onMeasure, so a new quotation needs a layout pass
            // and not just a redraw.
            requestLayout()
            invalidate()
        }
    private var quoteIcon: Drawable? = null

    private val bottomCornerRect = RectF()
    private val topCornerRect = RectF()
    private val quotePath = Path()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    val typeface: Typeface
    private val italicTypefaceLazy: Lazy<Typeface>
    val italicTypeface : Typeface get() = italicTypefaceLazy.value

    fun getEdgeMargin() = l_2.a(17, context)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val edgeMargin = getEdgeMargin().toFloat()
        val quoteIconSize = l_2.a(50, context).toFloat()
        val topRowTop = height.toFloat() * 0.3f
        if (pathDirty) {
            // The outline spans the parent's width when the parent is a View, otherwise this
            // view's own width.
            val width = (this.parent as? View)?.width?.toFloat() ?: this.width.toFloat()
            val height = this.height.toFloat()
            quotePath.reset()
            val cornerRadius = l_2.a(6f, context)
            // bottomCornerRect is the square at the top-left and topCornerRect the one at the
            // top-right; each arc below sweeps 90 degrees inside one of them.
            bottomCornerRect.set(0f, 0f, 2 * cornerRadius, 2 * cornerRadius)
            topCornerRect.set(width - 2 * cornerRadius, 0f, width, 2 * cornerRadius)
            // The outline starts mid-top and runs clockwise: top edge, rounded top-right corner,
            // right edge, bottom edge, then up the left side.
            quotePath.moveTo(width * 0.5f, 0f)
            quotePath.lineTo(width - cornerRadius, 0f)
            quotePath.arcTo(topCornerRect, 270f, 90f, false)
            quotePath.lineTo(width, height)
            quotePath.lineTo(0f, height)
            // With hasTopCorner the left side rises to -topCornerSize, above the view's top, and
            // cuts back to (topCornerSize, 0) as a pointed tab; otherwise it ends in a rounded
            // top-left corner.
            if (hasTopCorner) {
                val topCornerSize = l_2.a(10f, context)
                quotePath.lineTo(0f, -topCornerSize)
                quotePath.lineTo(topCornerSize, 0f)
            } else {
                quotePath.lineTo(0f, cornerRadius)
                quotePath.arcTo(bottomCornerRect, 180f, 90f, false)
            }
            quotePath.close()
            pathDirty = false
        }
        canvas.save()
        canvas.drawPath(quotePath, paint)
        quoteIcon?.let {
            canvas.save()
            // Turns the icon upside down about a pivot on its 70% centre line.
            canvas.rotate(180f, (edgeMargin + quoteIconSize) * 0.5f, 0.7f * height.toFloat())
            it.draw(canvas)
            canvas.restore()
        }
        // Moves the origin to the start of the text on the 30% line.
        canvas.translate(edgeMargin, topRowTop)

        quoteLayout?.let {
            canvas.save()
            canvas.translate(0f, -it.height.toFloat() / 2)
            it.draw(canvas)
            canvas.restore()
            // Moves the origin to x = quoteIconSize and y = 70% of the height for the body.
            // Without a sender layout this step is skipped, and the body is drawn on the 30% line
            // at the edge margin.
            canvas.translate(quoteIconSize - edgeMargin, height.toFloat() * 0.4f)
        }
        authorLayout?.let {
            canvas.translate(0f, -it.height.toFloat() / 2)
            it.draw(canvas)
        }
        canvas.restore()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMax = View.MeasureSpec.getSize(widthMeasureSpec)
        val contentMargin = getEdgeMargin()
        val quoteIconSize = l_2.a(50, context)
        // The sender line gets the width minus both margins; the body line starts after the icon
        // and loses one margin.
        val textMaxWidth = widthMax - 2 * contentMargin
        val bodyMaxWidth = widthMax - quoteIconSize - contentMargin

        quotation?.let {
            // With no quotation, or a limit that is not positive, the layouts from the previous
            // measure are kept.
            if (textMaxWidth > 0 && bodyMaxWidth > 0) {
                val smallFontSize = l_2.b(16, context)
                val senderName = when(it.status) {
                    // Statuses 0, 10 and 11 show the sender, or nothing when it is null; every
                    // other status shows the quote_modified string.
                    0, 10, 11 -> it.sender ?: ""
                    else -> AppResources.resources.getString(R.string.quote_modified)
                }
                quoteLayout = TextLayoutFactory.buildLayout(senderName, smallFontSize, ContextCompat.getColor(context, R.color.dark_blue), typeface, textMaxWidth, 1, 1)
                authorLayout = when {
                    !it.deleted -> TextLayoutFactory.buildLayoutSimple(it.displayBody ?: "", smallFontSize, ContextCompat.getColor(context, R.color.dark_blue), typeface, bodyMaxWidth, 1)
                    else -> TextLayoutFactory.buildLayoutSimple(it.displayBody ?: "", smallFontSize, ContextCompat.getColor(context, R.color.quote_deleted), italicTypeface, bodyMaxWidth, 1)
                }
            }
        }
        // The width is the wider line plus the trailing margin. For example, with margin 34, icon
        // 100, a sender line of 120.4 and a body line of 80: max(34 + 120, 100 + 80) + 34 = 214.
        val contentWidth = max(contentMargin + (quoteLayout?.getLineWidth(0) ?: 0f).toInt(), quoteIconSize + (authorLayout?.getLineWidth(0) ?: 0f).toInt()) + contentMargin
        // The height is fixed, whatever heightMeasureSpec says.
        setMeasuredDimension(contentWidth, l_2.a(53, context))
        pathDirty = true
    }

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        if (pressed) {
            paint.color = ContextCompat.getColor(context, R.color.grayish)
        } else {
            paint.color = ContextCompat.getColor(context, R.color.whiteish)
        }
        invalidate()
    }

    companion object {
        /**
         * mutate() gives the cached drawable its own state, so tinting it leaves other users of
         * ic_quote unchanged. Every instance then sets the tint and bounds of this one object.
         */
        private var cachedDrawable: Drawable? = null

        // The quote icon is loaded once and shared by all instances
        fun loadDrawable(context: Context): Drawable? {
            return cachedDrawable ?: AppCompatResources.getDrawable(context, R.drawable.ic_quote)?.mutate()?.also {
                cachedDrawable = it
            }
        }
    }
}
