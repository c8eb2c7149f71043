/*
 * Shows a titled single-choice dialog filled from a string array resource and hands the picked
 * index to a callback.
 */
package app.alerts

import androidx.annotation.ArrayRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import com.afollestad.materialdialogs.MaterialDialog
import m.a0.l_2

class ChoiceDialogs {
    companion object {
        fun showChoiceDialog(activity: AppCompatActivity, @StringRes titleResId: Int, @ArrayRes optionsResId : Int, input: Int,
                             onInputCallback: (Int) -> Unit) {
            MaterialDialog(activity).apply {
                title(titleResId)
                // The options resource, input and the adapter are passed on to l_2.a.
                l_2.a(this, optionsResId, null, null, input, false,
                            ChoiceCallbackAdapter(optionsResId, input, onInputCallback))
            }.show()
        }
    }

    /**
     * Implements (MaterialDialog, Int, String) -> Unit and forwards only the index to callback, so
     * callers see just which option was chosen.
     */
    private class ChoiceCallbackAdapter(@ArrayRes optionsResId : Int, current: Int,
                                        private val callback: (Int) -> Unit):
        (MaterialDialog, Int, String) -> Unit {
        override fun invoke(dialog: MaterialDialog, index: Int, text: String) {callback(index)}
    }
}
