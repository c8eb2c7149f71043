/*
 * Forwards the selected spinner position to the fragment's tabController as its new mode;
 * ShareFragment attaches it only after setting the initial selection.
 */
package app.contacts.select;

import android.view.View;
import android.widget.AdapterView;

public class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final ShareFragment fragment;

    public SpinnerSelectionListener(ShareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        this.fragment.tabController.setMode(i);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
