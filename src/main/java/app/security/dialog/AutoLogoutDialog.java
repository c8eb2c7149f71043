package app.security.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertController;
import androidx.appcompat.app.AppCompatActivity;

import ch.tordevia.securium.sdk.R;

import app.security.lock.SecurityManager;
import app.securitycode.SecurityPrefs;

import m.b.a.k;
import m.m.a.b;

/**
 * Single-choice dialog for the auto-logout interval; the choice is stored and pushed to
 * timeoutSubject subscribers.
 */
public class AutoLogoutDialog extends b {

    @Override
    public Dialog l(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        final AppCompatActivity activity = (AppCompatActivity) t();
        k.a builder = new k.a(activity);
        final String[] entries = activity.getResources().getStringArray(R.array.autoLogoutEntries);

        long currentInterval = SecurityPrefs.getLogoutInterval(activity);
        String[] currentIntervalValues = activity.getResources().getStringArray(R.array.autoLogoutValues);
        // Falls back to the first entry when the stored interval matches none of the values.
        int currentIntervalIndex = 0;
        for (int i = 0; i < currentIntervalValues.length; ++i) {
            // Entries and values are parallel arrays, so the index found here also selects the
            // label shown in the list.
            if (Integer.valueOf(currentIntervalValues[i]).intValue() == currentInterval) {
                currentIntervalIndex = i;
                break;
            }
        }

        DialogInterface.OnClickListener listener = (dialog1, which) -> {
                String[] selected = activity.getResources().getStringArray(R.array.autoLogoutValues);
                // The value array is read again at click time; "which" indexes it the same way as
                // the entries.
                SecurityPrefs.setLogoutInterval(activity, Integer.valueOf(selected[which]).intValue());
                // update subscribers
                SecurityManager.getInstance().timeoutSubject.a(selected[which]);
                // Cancelling closes the dialog right after a pick, so no confirm step is needed.
                dialog1.cancel();
            };
        // single choice list with the current interval preselected
        AlertController.b params = builder.a;
        params.v = entries;
        params.x = listener;
        params.I = currentIntervalIndex;
        params.H = true;
        // Set other dialog properties
        builder.b(R.string.close, null);
        // Create the AlertDialog object and return it
        return builder.a();
    }

}
