/*
 * Shows a message in a dialog the user cannot cancel; the text comes from the "message" argument,
 * which setMessage writes.
 */
package app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordevia.swiss.securium.R;

import androidx.fragment.app.DialogFragment;

public class MessageFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.main_message, container, false);

        TextView txtMsg = v.findViewById(R.id.message);
        // The text is read only here, so setMessage must run before the view is created. A later
        // call changes the arguments but not the shown text, and with no arguments the text is
        // empty.
        if (this.getArguments() != null) {
            txtMsg.setText(this.getArguments().getString("message"));
        } else {
            txtMsg.setText("");
        }

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setCancelable(false);
        // Style 1 is DialogFragment.STYLE_NO_TITLE, and theme 0 keeps the default theme for that
        // style.
        this.setStyle(1, 0);
    }

    public void setMessage(String message) {
        Bundle args = this.getArguments();
        if (args == null) {
            args = new Bundle();
            this.setArguments(args);
        }
        args.putString("message", message);
    }
}
