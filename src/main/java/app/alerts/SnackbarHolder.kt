/*
 * Lets a screen hold the one Snackbar that SnackbarUtils reuses.
 */
package app.alerts

import com.google.android.material.snackbar.Snackbar

interface SnackbarHolder {
    fun setSnackbar(snackbar: Snackbar?)
    fun getSnackbar() : Snackbar?
}
