package com.tordevia.swiss.securium.view.chat

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout

/**
 * Reports the baseline of the first [TextView] child, or -1 if there is none.
 */
class BaselineFlexboxLayout(context: Context, attrs: AttributeSet) : FlexboxLayout(context, attrs) {
    /**
     * Lets a parent align this layout by the text baseline of its first TextView.
     */
    override fun getBaseline(): Int {
        for (i in 0 until childCount) {
            val v = getChildAt(i)
            if(v is TextView) {
                return v.baseline
            }
        }
        return -1
    }
}
