/*
 * Shows a read-only switch that reflects whether a master password is stored, and redraws while
 * attached whenever the lock helper emits an event.
 */
package com.tordevia.swiss.securium.preference

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat
import androidx.preference.DialogPreference
import com.tordevia.swiss.securium.R
import androidx.preference.PreferenceViewHolder
import app.security.lock.SecurityManager as LockHelper
import app.securitycode.SecurityPrefs

class SecurityCodePreference : DialogPreference {

    /**
     * Set in onAttached and disposed and cleared in onDetached, so events stop once the preference
     * is removed.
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
        val lockHelper = LockHelper.getInstance()
        // Any lock event calls notifyChanged(), which redraws the preference and rereads the switch state.
        subscription = lockHelper.eventSubject
            .subscribe { event: String ->
                notifyChanged()
            }
    }

    override fun onDetached() {
        super.onDetached()
        subscription?.dispose()
        subscription = null
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val securityCodeSwitch =
            holder.itemView.findViewById<SwitchCompat>(R.id.security_code_switch)!!
        securityCodeSwitch.isChecked = SecurityPrefs.hasMasterPassword(getContext())
        // The switch does not take taps, so clicks reach the preference itself and the checked
        // state only changes on a redraw.
        securityCodeSwitch.isClickable = false
    }
}
