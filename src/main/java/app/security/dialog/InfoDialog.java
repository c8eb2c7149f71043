/*
 * Builds a plain alert from the title, message and button strings in its arguments, and that
 * single button only closes the dialog. The arguments must be set before the dialog is shown,
 * because a null Bundle makes getString throw.
 */
package app.security.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class InfoDialog extends DialogFragment {

    public InfoDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String title = args.getString("title");
        builder.setTitle(title);

        String message = args.getString("message");
        builder.setMessage(message);

        String buttonLabel = args.getString("button");
        builder.setNegativeButton(buttonLabel, null);
        // Create the AlertDialog object and return it
        return builder.create();
    }

}
