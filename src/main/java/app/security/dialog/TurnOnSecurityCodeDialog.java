/*
 * Suggests turning on a security code when none exists. The static show reads a stored flag (true
 * when the key is absent) and checks SecurityPrefs for a master password. It shows the dialog only
 * when the flag is set and no master password exists, and the message is formatted with the app
 * title from SecurityManager's config. The dialog carries a "don't ask again" checkbox that writes
 * the flag back through SecurityPrefs. Yes opens TurnOnSecurityCodeActivity and No only closes.
 */
package app.security.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import com.tordevia.swiss.securium.R;
import ch.tordevia.securium.sdk.activity.TurnOnSecurityCodeActivity;

import app.security.lock.SecurityManager;
import app.securitycode.SecurityPrefs;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Suggests turning on a security code, with a checkbox to stop asking; the activity field is the
 * activity the dialog is attached to.
 */
public class TurnOnSecurityCodeDialog extends DialogFragment {

    public AppCompatActivity activity;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        Bundle args = getArguments();

        // Taken from the attachment, so a dialog the system recreates has it too.
        activity = (AppCompatActivity) requireActivity();
        View checkBoxView = View.inflate(activity, R.layout.turn_on_security_code_alert_checkbox, null);
        CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkbox);
        // The stored value is the inverse of the box: ticking it saves false (stop asking), and
        // unticking it saves true again.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> SecurityPrefs.setShowTurnOnSecurityCodeDialog(activity, !isChecked));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(checkBoxView);

        String title = args.getString("title");
        builder.setTitle(title);

        String message = args.getString("message");
        builder.setMessage(message);

        builder.setNegativeButton(R.string.no, null);

        // The Yes handler uses the activity field assigned earlier in this method, so it starts
        // the activity the dialog is attached to.
        builder.setPositiveButton(R.string.yes, (dialog, which) -> {
            Activity wrappedActivity = activity;
            Context context = wrappedActivity;
            Intent intent = new Intent(context, TurnOnSecurityCodeActivity.class);
            wrappedActivity.startActivity(intent);
        });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    public static void show(AppCompatActivity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("preferences_cloudsecurium", Context.MODE_PRIVATE);
        // This reads the flag straight from the preferences file, while the checkbox writes it
        // through SecurityPrefs.
        boolean showDialog = prefs.getBoolean("show_turn_on_security_code_dialog", true);
        if (showDialog && !SecurityPrefs.hasMasterPassword(activity)) {
            TurnOnSecurityCodeDialog dialog = new TurnOnSecurityCodeDialog();

            Bundle args = new Bundle();
            args.putString("title", activity.getString(R.string.turn_on_security_code_dialog_issue));
            // The message resource takes one format argument, the string at config.titleResId, so
            // SecurityManager's config must be set before show is called.
            args.putString("message", activity.getString(R.string.turn_on_security_code_dialog_message,
                    activity.getString(SecurityManager.getInstance().config.titleResId)));
            dialog.setArguments(args);

            // The dialog is added with no tag, so it cannot be looked up later by tag.
            dialog.show(activity.getSupportFragmentManager(), null);
        }
    }

}
