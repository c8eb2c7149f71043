package app.ui.background

import com.tordevia.swiss.securium.preference.UseTouchIdPreference
import q.c.b0.e

class TouchIdPreferenceConsumer<T>(val preference: UseTouchIdPreference) : e<T> {
    @Throws(Exception::class)
    override fun accept(timeout: T) {
        val checked = timeout as Boolean
        // Writes S and calls A only when the emitted value differs from the current checked state.
        if (UseTouchIdPreference.isPreferenceChecked(preference) != checked) {
            preference.S = checked
            preference.A()
        }
    }
}
