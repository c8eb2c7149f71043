/*
 * Mirrors an emitted Boolean onto the touch ID switch, writing only when it differs from the
 * switch's current state. A non-Boolean value throws ClassCastException at the cast.
 */
package app.ui.background

import com.tordevia.swiss.securium.preference.UseTouchIdPreference
import io.reactivex.functions.Consumer

class TouchIdPreferenceConsumer<T>(val preference: UseTouchIdPreference) : Consumer<T> {
    @Throws(Exception::class)
    override fun accept(timeout: T) {
        val checked = timeout as Boolean
        if (preference.isPreferenceChecked() != checked) {
            // setChecked stores the value and redraws the switch.
            preference.isChecked = checked
        }
    }
}
