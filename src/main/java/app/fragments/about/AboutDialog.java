/*
 * Shows a web page in an AlertDialog with an OK button that only closes it. newInstance puts the
 * title and the address into the arguments bundle, so a recreated fragment can rebuild the same
 * dialog. onCreateDialog reads both back and loads the address into a new WebView.
 */
package app.fragments.about;

import android.app.Dialog;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * "About": a dialog with the given title showing the page at the given address.
 */
public class AboutDialog extends DialogFragment {

    public static final String ARG_TITLE = "title";
    public static final String ARG_URL = "url";

    public static AboutDialog newInstance(String title, String url) {
        AboutDialog dialog = new AboutDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_URL, url);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireArguments throws if the fragment was created without newInstance's bundle.
        Bundle args = requireArguments();
        WebView page = new WebView(requireContext());
        page.loadUrl(args.getString(ARG_URL));
        return new AlertDialog.Builder(requireContext())
                .setTitle(args.getString(ARG_TITLE))
                .setView(page)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
