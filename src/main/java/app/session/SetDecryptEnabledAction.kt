/*
 * On completion, stores the flag as popupEnabled, and a false flag also turns ledEnabled off.
 */
package app.session

import app.settings2.SettingsHolder

class SetDecryptEnabledAction(private val enabled: Boolean) : io.reactivex.functions.Action {
	override fun run() {
		SettingsHolder.sharedInstance().popupEnabled = enabled
		if (!enabled) {
			SettingsHolder.sharedInstance().ledEnabled = false
		}
	}
}
