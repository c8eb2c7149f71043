/*
 * Builds text Layouts through one shared library builder held in the companion, so each call
 * overwrites every setting it uses before building.
 */
package app.alerts

import android.graphics.Typeface
import android.text.Layout
import android.text.TextUtils

class TextLayoutBuilder {

    companion object {

        private val builder = com.facebook.fbui.textlayoutbuilder.TextLayoutBuilder()

        fun buildLayoutSimple(text: CharSequence, size: Int, color: Int, typeface: Typeface?, desiredWidth: Int, maxLines: Int): Layout? {
            return buildLayout(text, size, color, typeface, desiredWidth, maxLines, Typeface.NORMAL)
        }

        fun buildLayout(text: CharSequence, size: Int, color: Int, typeface: Typeface?, desiredWidth: Int, maxLines: Int, textStyle: Int): Layout? {
            builder.setText(text)
            builder.setTextSize(size)
            // measure mode 0 lets the text take its desired width, 1 uses the given width exactly
            builder.setWidth(desiredWidth, if (desiredWidth <= 0) { 0 } else { 1 })
            builder.setTextColor(color)
            builder.setMaxLines(maxLines)
            builder.setEllipsize(TextUtils.TruncateAt.END)
            builder.setTypeface(typeface)
            // A style other than NORMAL replaces the given typeface with the default typeface in
            // that style, so the typeface argument is then ignored.
            if (textStyle != Typeface.NORMAL) { builder.setTypeface(Typeface.defaultFromStyle(textStyle)) }
            return builder.build()
        }
    }
}
