package com.tordevia.swiss.securium.preference

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat
import androidx.preference.DialogPreference
import com.tordevia.swiss.securium.R
import m.u.l_2
import shared.lib.core.base.lock.LockHelper
import app.securitycode.SecurityPrefs

class SecurityCodePreference : DialogPreference {

    var subscription: q.c.a0.c? = null

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun C() {
        super.C()
        val lockHelper = LockHelper.getInstance()
        // Any lock event calls A(), which redraws the preference and rereads the switch state.
        subscription = lockHelper.eventSubject
            .b { event: String ->
                A()
            }
    }

    override fun E() {
        super.E()
        subscription?.dispose()
        subscription = null
    }

    override fun a(holder: l_2) {
        super.a(holder)
        val securityCodeSwitch =
            holder.a_4.findViewById<SwitchCompat>(R.id.security_code_switch)
        securityCodeSwitch.isChecked = SecurityPrefs.hasMasterPassword(b())
        // The switch only mirrors the stored state; tapping it should not toggle it.
        securityCodeSwitch.isClickable = false
    }
}
