package app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.R;

import m.m.a.b;

public class MessageFragment extends b {

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.main_message, container, false);

        TextView txtMsg = v.findViewById(R.id.message);
        // With no arguments the text is cleared rather than left at the layout's default.
        if (this.f_3 != null) {
            txtMsg.setText(this.f_3.getString("message"));
        } else {
            txtMsg.setText("");
        }

        return v;
    }

    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);

        this.u(false);
        this.c(1, 0);
    }

    /**
     * Stores the message in the arguments so it is shown when the view is built.
     */
    public void setMessage(String message) {
        Bundle args = this.f_3;
        if (args == null) {
            args = new Bundle();
            this.k(args);
        }
        args.putString("message", message);
    }
}
