package com.tordevia.swiss.securium.preference

import android.content.Context
import android.util.AttributeSet
import androidx.preference.DialogPreference
import com.tordevia.swiss.securium.R
import shared.lib.core.base.lock.LockHelper
import app.securitycode.SecurityPrefs

class AutoLockIntervalPreference : DialogPreference {

    /**
     * Kept so that E can dispose of it when the preference is removed.
     */
    var subscription: q.c.a0.c? = null

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun C() {
        super.C()
        val context = b()
        // Entries and values are parallel arrays; the index found among the values selects the
        // label.
        val autoLockIntervals = context.resources.getStringArray(R.array.autoLogoutEntries)
        val logoutInterval =
            SecurityPrefs.getLogoutInterval(
                context
            )
        val autoLockIntervalValues = context.resources.getStringArray(
            R.array.autoLogoutValues
        )
        // Show the entry whose value matches the stored interval
        var i = 0
        // Compares as integers so that values like "05" and "5" match; if none matches, the first
        // entry is shown.
        for (n in autoLockIntervalValues.indices) {
            if (autoLockIntervalValues[n].toInt() == logoutInterval.toInt()) {
                i = n
                break
            }
        }
        a(autoLockIntervals[i])
        val lockHelper = LockHelper.getInstance()
        // Each timeout emission calls A() so the preference redraws.
        subscription = lockHelper.timeoutSubject
            .b { A() }
    }

    /**
     * Disposes and clears the subscription so this detached preference no longer receives events.
     */
    override fun E() {
        super.E()
        subscription?.dispose()
        subscription = null
    }

}
