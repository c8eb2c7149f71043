package app.security.dialog;

import android.app.Dialog;
import android.os.Bundle;

import m.b.a.k;
import m.m.a.b;

/**
 * Plain message dialog; expects a "title", "message" and "button" string in its arguments.
 */
public class InfoDialog extends b {

    public InfoDialog() {
    }

    @Override
    public Dialog l(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        Bundle args = this.f_3;
        k.a builder = new k.a(t());

        String title = args.getString("title");
        builder.a.f = title;

        String message = args.getString("message");
        builder.a.h = message;

        String buttonLabel = args.getString("button");
        // The button has no listener, so clicking it only closes the dialog.
        builder.a(buttonLabel, null);
        // Create the AlertDialog object and return it
        return builder.a();
    }

}
