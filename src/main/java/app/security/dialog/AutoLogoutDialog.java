/*
 * Shows the auto-logout intervals as a single-choice list with the stored interval preselected.
 * The labels come from autoLogoutEntries and the numbers from autoLogoutValues, and the two arrays
 * are matched by index. Tapping a row saves its number through SecurityPrefs, sends the raw string
 * to SecurityManager's timeoutSubject and closes the dialog.
 */
package app.security.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tordevia.swiss.securium.R;

import app.security.lock.SecurityManager;
import app.securitycode.SecurityPrefs;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class AutoLogoutDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final String[] entries = activity.getResources().getStringArray(R.array.autoLogoutEntries);

        long currentInterval = SecurityPrefs.getLogoutInterval(activity);
        String[] currentIntervalValues = activity.getResources().getStringArray(R.array.autoLogoutValues);
        // Index 0 stays selected when no value in autoLogoutValues equals the stored interval.
        int currentIntervalIndex = 0;
        for (int i = 0; i < currentIntervalValues.length; ++i) {
            // Each value is parsed with Integer.valueOf, so a non-numeric array entry throws
            // NumberFormatException.
            if (Integer.valueOf(currentIntervalValues[i]).intValue() == currentInterval) {
                currentIntervalIndex = i;
                break;
            }
        }

        DialogInterface.OnClickListener listener = (dialog1, which) -> {
                // The listener's which is the tapped row, so it picks the value that sits at the
                // same index as its label.
                String[] selected = activity.getResources().getStringArray(R.array.autoLogoutValues);
                SecurityPrefs.setLogoutInterval(activity, Integer.valueOf(selected[which]).intValue());
                // update subscribers
                SecurityManager.getInstance().timeoutSubject.onNext(selected[which]);
                // Cancelling right after the choice means the Close button is only for leaving
                // without a change.
                dialog1.cancel();
            };
        // single choice list with the current interval preselected
        builder.setSingleChoiceItems(entries, currentIntervalIndex, listener);
        // Set other dialog properties
        builder.setPositiveButton(R.string.close, null);
        // Create the AlertDialog object and return it
        return builder.create();
    }

}
