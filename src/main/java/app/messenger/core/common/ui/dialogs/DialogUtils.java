/*
 * Shows a one-button message dialog through the given FragmentManager. showDialog packs the title,
 * message and button text into a bundle and hands the listener and cancelable flag to a
 * MessageDialog. onCreateDialog rebuilds the AlertDialog from that bundle. The texts survive
 * recreation, but the listener is a plain field, so a recreated instance has it null.
 */
package app.messenger.core.common.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/** A message dialog with one button, kept across rotation as a DialogFragment. */
public final class DialogUtils {

    private DialogUtils() {
    }

    public static void showDialog(FragmentManager manager, String tag, String title, String message,
                                  String button, DialogInterface.OnClickListener listener, boolean cancelable) {
        MessageDialog dialog = new MessageDialog();
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        arguments.putString("message", message);
        arguments.putString("button", button);
        dialog.setArguments(arguments);
        dialog.listener = listener;
        dialog.setCancelable(cancelable);
        dialog.show(manager, tag);
    }

    public static class MessageDialog extends DialogFragment {
        public DialogInterface.OnClickListener listener;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The keys read here must match the ones written in showDialog.
            Bundle arguments = requireArguments();
            return new AlertDialog.Builder(requireContext())
                    .setTitle(arguments.getString("title"))
                    .setMessage(arguments.getString("message"))
                    .setPositiveButton(arguments.getString("button"), listener)
                    .create();
        }
    }
}
