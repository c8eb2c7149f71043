/*
 * Shows a cancelable list dialog. show stores the items in the fragment arguments and the click
 * listener in a field, and onCreateDialog builds an AlertDialog from both.
 */
package app.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class ChoiceDialogFragment extends DialogFragment {
    public DialogInterface.OnClickListener listener;

    public static void show(androidx.fragment.app.FragmentManager fm, String tag, String[] items, DialogInterface.OnClickListener listener) {
        ChoiceDialogFragment frag = new ChoiceDialogFragment();
        Bundle bundle = frag.getArguments();
        if (bundle == null) {
            bundle = new Bundle();
            frag.setArguments(bundle);
        }

        bundle.putStringArray("message", items);

        // The listener lives only in this field, not in the arguments bundle; the builder gets
        // whatever the field holds when onCreateDialog runs.
        frag.listener = listener;
        frag.setCancelable(true);
        if (frag.getDialog() != null) {
            frag.getDialog().setCancelable(true);
        }

        frag.show(fm, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Tapping an item passes its index in the items array as which to the listener, and the
        // dialog is dismissed.
        builder.setItems(this.getArguments().getStringArray("message"), listener);
        return builder.create();
    }

}
