/*
 * Shows and hides an indefinite error Snackbar kept by a SnackbarHolder, creating it only once so
 * that repeated calls reuse the same bar.
 */
package app.alerts

import android.view.View
import com.tordevia.swiss.securium.R
import com.google.android.material.snackbar.Snackbar

class SnackbarUtils {
    companion object {
        /**
         * A stored snackbar is shown again with its first message; message only applies on
         * creation, and nothing happens if none is stored and parentView is null.
         */
        fun showSnackbar(view: SnackbarHolder, parentView: View?, message: Int) {
            var snackbar : Snackbar? = view.getSnackbar()
            if (snackbar == null && parentView != null) {
                snackbar = Snackbar.make(parentView, message, Snackbar.LENGTH_INDEFINITE)
                snackbar.view.setBackgroundResource(R.color.snackbar_error)
                view.setSnackbar(snackbar)
            }
            if (snackbar != null) {
                snackbar.show()
            }
        }

        fun dismissSnackbar(view: SnackbarHolder) {
            val snackbar = view.getSnackbar()
            if (snackbar != null) {
                if (snackbar.isShownOrQueued) {
                    snackbar.dismiss()
                }
            }
        }
    }
}
