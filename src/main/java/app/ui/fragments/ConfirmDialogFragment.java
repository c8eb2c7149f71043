package app.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import m.m.a.b;

/**
 * Two-button dialog; one listener gets both buttons, told apart by the which value.
 */
public class ConfirmDialogFragment extends b {
    public DialogInterface.OnClickListener listener;

    public static void show(m.m.a.g fm, String tag, String title, String msg, String btn1, String btn2, DialogInterface.OnClickListener listener, boolean cancelable) {
        ConfirmDialogFragment frag = new ConfirmDialogFragment();
        Bundle bundle = frag.f_3;
        // Existing arguments are reused so earlier keys are kept; a new Bundle is attached only
        // when none exists.
        if (bundle == null) {
            bundle = new Bundle();
            frag.k(bundle);
        }

        bundle.putString("title", title);
        bundle.putString("message", msg);
        bundle.putString("btn1", btn1);
        bundle.putString("btn2", btn2);
        // The listener is a plain field and is not kept in the Bundle, so it is gone if the
        // fragment is recreated.
        frag.listener = listener;

        frag.f0 = cancelable;
        // The cancelable flag is also pushed to a dialog that already exists, so both places stay
        // in step.
        if (frag.i0 != null) {
            frag.i0.setCancelable(cancelable);
        }

        frag.a(fm, tag);
    }

    @Override
    public Dialog l(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(t());
        builder.setTitle(this.f_3.getString("title"));
        builder.setMessage(this.f_3.getString("message"));
        builder.setPositiveButton(this.f_3.getString("btn1"), listener);
        builder.setNegativeButton(this.f_3.getString("btn2"), listener);
        return builder.create();
    }

}
