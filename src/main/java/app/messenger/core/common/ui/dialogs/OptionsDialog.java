package app.messenger.core.common.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/** A list of options; the index picked goes to the listener. */
public class OptionsDialog extends DialogFragment {

    public DialogInterface.OnClickListener listener;

    public static void show(FragmentManager manager, String title, String[] options, DialogInterface.OnClickListener listener) {
        OptionsDialog dialog = new OptionsDialog();
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        arguments.putStringArray("options", options);
        dialog.setArguments(arguments);
        dialog.listener = listener;
        dialog.show(manager, "options_dialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (a rotation), it has lost the caller's listener: a pick would go nowhere.
        if (listener == null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = requireArguments();
        return new AlertDialog.Builder(requireContext())
                .setTitle(arguments.getString("title"))
                .setItems(arguments.getStringArray("options"), listener)
                .create();
    }
}
