package app.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import m.m.a.b;

/**
 * Shows a list of choices; the chosen item's index goes to the listener as which.
 */
public class ChoiceDialogFragment extends b {
    public DialogInterface.OnClickListener listener;

    public static void show(m.m.a.g fm, String tag, String[] items, DialogInterface.OnClickListener listener) {
        ChoiceDialogFragment frag = new ChoiceDialogFragment();
        Bundle bundle = frag.f_3;
        // Existing arguments are reused so earlier keys are kept; a new Bundle is attached only
        // when none exists.
        if (bundle == null) {
            bundle = new Bundle();
            frag.k(bundle);
        }

        bundle.putStringArray("message", items);

        frag.listener = listener;
        // The choice list is always cancelable, unlike the message and confirm dialogs, which take
        // a flag.
        frag.f0 = true;
        if (frag.i0 != null) {
            frag.i0.setCancelable(true);
        }

        frag.a(fm, tag);
    }

    @Override
    public Dialog l(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(t());
        // The items are stored under the "message" key.
        builder.setItems(this.f_3.getStringArray("message"), listener);
        return builder.create();
    }

}
