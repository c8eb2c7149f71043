/*
 * A fingerprint switch kept in step with the lock manager's lockStateSubject. On attach, it takes
 * its state from SecurityPrefs and subscribes a TouchIdPreferenceConsumer to the subject. A toggle
 * saves the flag and publishes it on the same subject, and detaching disposes of the subscription.
 * onAttached must run before events reach the consumer.
 */
package com.tordevia.swiss.securium.preference

import android.content.Context
import android.util.AttributeSet
import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat
import androidx.preference.PreferenceViewHolder
import androidx.preference.SwitchPreferenceCompat
import app.ui.background.TouchIdPreferenceConsumer
import com.tordevia.swiss.securium.R
import io.reactivex.disposables.Disposable
import app.security.lock.SecurityManager as LockHelper
import app.securitycode.SecurityPrefs

class UseTouchIdPreference : SwitchPreferenceCompat {
    private var disposable: Disposable? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun onAttached() {
        super.onAttached()
        // Assigns the field directly instead of calling setChecked, so nothing is persisted or
        // notified here.
        mChecked = SecurityPrefs.getUseFingerprint(context)
        val securityManager = LockHelper.getInstance()
        disposable = securityManager.lockStateSubject.subscribe(
            TouchIdPreferenceConsumer(
                this
            )
        )
    }

    override fun onDetached() {
        super.onDetached()
        // The subscription is disposed of and cleared, so the next onAttached starts a fresh one.
        if (disposable != null) {
            disposable?.dispose()
        }
        disposable = null
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // Each bind installs a new listener. A change saves the flag, then pushes it through
        // lockStateSubject, which reaches the consumer subscribed in onAttached while attached.
        holder.itemView.findViewById<SwitchCompat>(R.id.input)!!.setOnCheckedChangeListener(
            object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    SecurityPrefs.setUseFingerprint(context, isChecked)
                    val securityManager = LockHelper.getInstance()
                    securityManager.lockStateSubject.onNext(isChecked)
                }
            }
        )
    }

    fun isPreferenceChecked(): Boolean {
        return isChecked
    }
}
