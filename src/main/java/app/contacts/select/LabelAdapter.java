/*
 * Spinner adapter over a fixed label array that renders each position as a single TextView, with
 * one style for the closed spinner and another for the open drop-down list.
 */
package app.contacts.select;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import m.a0.l_2;

/**
 * The item count is fixed at 3 and positions index labels directly, so labels needs at least three
 * entries or getView throws ArrayIndexOutOfBoundsException.
 */
public class LabelAdapter implements SpinnerAdapter {
    public final String[] labels;

    /**
     * The fragment argument is not stored; only the labels are kept.
     */
    public LabelAdapter(SelectContactsFragment fragment, String[] labels) {
        this.labels = labels;
    }

    /**
     * Reuses the recycled view when one is given and inflates the layout otherwise; the cast
     * requires that layout's root to be a TextView.
     */
    public final TextView createItemView(View cView, ViewGroup parent) {
        if (cView == null) {
            cView = LayoutInflater.from(parent.getContext()).inflate(17367043, parent, false);
        }
        return (TextView) cView;
    }

    @Override
    public View getDropDownView(int position, View cView, ViewGroup parent) {
        TextView view = createItemView(cView, parent);
        view.setTextColor(-16777216);
        view.setBackgroundColor(-1);
        view.setText(this.labels[position]);
        view.setTextSize(2, 16.0f);
        l_2.b(view, 0);
        return view;
    }

    @Override
    public View getView(int position, View cView, ViewGroup parent) {
        TextView view = createItemView(cView, parent);
        // The closed view is kept to one line with no padding and larger text so it fits inside
        // the toolbar.
        view.setLines(1);
        view.setPadding(0, 0, 0, 0);
        view.setTextSize(2, 19.0f);
        l_2.b(view, 0);
        view.setTextColor(-1);
        view.setBackgroundColor(0);
        view.setText(this.labels[position]);
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    /**
     * The labels never change, so observers are not recorded and no change notification is ever
     * sent.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }
}
