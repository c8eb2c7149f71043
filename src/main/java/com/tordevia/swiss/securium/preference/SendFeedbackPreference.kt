/*
 * A dialog preference with no behavior of its own; its three constructors pass straight to
 * DialogPreference, so it can be inflated from XML or built in code.
 */
package com.tordevia.swiss.securium.preference

import android.content.Context
import android.util.AttributeSet
import androidx.preference.DialogPreference

class SendFeedbackPreference : DialogPreference {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(
        context,
        attrs
    )

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )
}
