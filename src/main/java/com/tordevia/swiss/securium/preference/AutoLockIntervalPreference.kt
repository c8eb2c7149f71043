package com.tordevia.swiss.securium.preference

import android.content.Context
import android.util.AttributeSet
import androidx.preference.DialogPreference
import com.tordevia.swiss.securium.R
import app.security.lock.SecurityManager as LockHelper
import app.securitycode.SecurityPrefs

class AutoLockIntervalPreference : DialogPreference {

    /**
     * Kept so that onDetached can dispose of it when the preference is removed.
     */
    var subscription: io.reactivex.disposables.Disposable? = null

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onAttached() {
        super.onAttached()
        val context = getContext()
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
        setSummary(autoLockIntervals[i])
        val lockHelper = LockHelper.getInstance()
        // Each timeout emission shows the stored interval as the summary and redraws.
        subscription = lockHelper.timeoutSubject
            .subscribe(app.ui.background.AutoLockIntervalConsumer(this))
    }

    /**
     * Disposes and clears the subscription so this detached preference no longer receives events.
     */
    override fun onDetached() {
        super.onDetached()
        subscription?.dispose()
        subscription = null
    }

    companion object {
        /** The preference redraws with its new summary (notifyChanged is protected). */
        @JvmStatic
        fun refresh(preference: AutoLockIntervalPreference) {
            preference.notifyChanged()
        }
    }
}
