/*
 * Shows a two-button AlertDialog. show puts the title, message and both button labels into the
 * arguments and keeps the listener in a field, and onCreateDialog reads them back when the dialog
 * is built.
 */
package app.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class ConfirmDialogFragment extends DialogFragment {
    public DialogInterface.OnClickListener listener;

    public static void show(androidx.fragment.app.FragmentManager fm, String tag, String title, String msg, String btn1, String btn2, DialogInterface.OnClickListener listener, boolean cancelable) {
        ConfirmDialogFragment frag = new ConfirmDialogFragment();
        Bundle bundle = frag.getArguments();
        if (bundle == null) {
            bundle = new Bundle();
            frag.setArguments(bundle);
        }

        bundle.putString("title", title);
        bundle.putString("message", msg);
        bundle.putString("btn1", btn1);
        bundle.putString("btn2", btn2);
        frag.listener = listener;

        // A new fragment has no dialog yet, so this fragment-level flag is what applies. When it
        // is false, back presses and outside taps do not close the dialog.
        frag.setCancelable(cancelable);
        if (frag.getDialog() != null) {
            frag.getDialog().setCancelable(cancelable);
        }

        frag.show(fm, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(this.getArguments().getString("title"));
        builder.setMessage(this.getArguments().getString("message"));
        // Both buttons share one listener, which tells them apart by which:
        // DialogInterface.BUTTON_POSITIVE for btn1 and BUTTON_NEGATIVE for btn2.
        builder.setPositiveButton(this.getArguments().getString("btn1"), listener);
        builder.setNegativeButton(this.getArguments().getString("btn2"), listener);
        return builder.create();
    }

}
