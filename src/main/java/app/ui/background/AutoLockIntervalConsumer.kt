/*
 * Keeps the auto-lock preference's summary in step with the stored logout interval. Each emitted
 * value is cast to String. The stored interval is then matched numerically against the values
 * array, and the entry name at that index becomes the summary. The preference is refreshed only
 * when the text changes.
 */
package app.ui.background

import android.text.TextUtils
import com.tordevia.swiss.securium.R
import com.tordevia.swiss.securium.preference.AutoLockIntervalPreference
import app.securitycode.SecurityPrefs
import io.reactivex.functions.Consumer

class AutoLockIntervalConsumer<T>(val preference: AutoLockIntervalPreference) : Consumer<T> {
    @Throws(Exception::class)
    override fun accept(timeout: T) {
        // An emitted value that is not a String throws ClassCastException here.
        val timeoutScalar = timeout as String

        val context = preference.context
        val timeoutNames = context.resources.getStringArray(R.array.autoLogoutEntries)
        val timeoutCurrentId = SecurityPrefs.getLogoutInterval(context)
        val timeoutValues = context.resources.getStringArray(R.array.autoLogoutValues)

        // find the entry whose value matches the stored interval, falling back to the first one
        var index = 0
        for (i in timeoutValues.indices) {
            // The comparison is numeric, so "05" and "5" match. A non-numeric entry or stored
            // value throws NumberFormatException.
            if (timeoutValues[i].toInt() == timeoutCurrentId.toInt()) {
                index = i
                break
            }
        }
        val description = timeoutNames[index]

        if (!TextUtils.equals(description, preference.summary)) {
            preference.setSummary(description as CharSequence)
            AutoLockIntervalPreference.refresh(preference)
        }
    }
}
