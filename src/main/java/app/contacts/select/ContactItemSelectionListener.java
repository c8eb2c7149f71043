/*
 * Forwards item selections from an adapter view to the fragment's modeSelector, using the selected
 * position directly as the new mode; clearing the selection leaves the mode unchanged.
 */
package app.contacts.select;

import android.view.View;
import android.widget.AdapterView;

public class ContactItemSelectionListener implements AdapterView.OnItemSelectedListener {
    public final SelectContactsFragment fragment;

    public ContactItemSelectionListener(SelectContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        this.fragment.modeSelector.setMode(i);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
