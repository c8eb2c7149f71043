/*
 * Supplies the rows of a sound picker list. Each row shows an entry title, a radio button checked
 * only for selectedIndex, and a VU meter that is visible only on the selected row while the
 * preference reports a sound playing. The dialog fragment changes selectedIndex and calls
 * notifyDataSetChanged, which re-runs getView for every row. initialIndex keeps the selection the
 * adapter started with.
 */
package app.sound.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tordevia.swiss.securium.R;
import com.tordevia.swiss.securium.preference.BaseSoundPreference;

import io.gresse.hugo.vumeterlibrary.VuMeterView;

public class SoundChoiceAdapter extends BaseAdapter {

    public Context context;
    public CharSequence[] entries;
    public int initialIndex;
    public BaseSoundPreference preference;
    public int selectedIndex;

    public SoundChoiceAdapter(Context context, BaseSoundPreference preference, CharSequence[] entries, int selectedIndex) {
        this.context = context;
        this.entries = entries;
        this.initialIndex = selectedIndex;
        this.preference = preference;
        this.selectedIndex = initialIndex;
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused as is, so every view below is reset on each call rather than
        // only on inflation.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.sound_choice_list_item, parent, false);
        }
        TextView title = view.findViewById(android.R.id.text1);
        if (title != null) {
            // With no entries the title is cleared; getCount then returns 0, so this only matters
            // for rows already on screen.
            title.setText(entries != null ? entries[position] : null);
        }
        VuMeterView vuMeter = view.findViewById(R.id.vu_meter);
        if (vuMeter != null) {
            // The meter is shown only when all three hold, so switching rows or stopping playback
            // hides it on the next redraw.
            if (preference != null && preference.isSoundPlaying() && selectedIndex == position) {
                vuMeter.setVisibility(View.VISIBLE);
                vuMeter.a(true);
            } else {
                vuMeter.setVisibility(View.GONE);
                vuMeter.b(false);
            }
        }
        RadioButton radioButton = view.findViewById(R.id.radio_button);
        if (radioButton != null) {
            radioButton.setChecked(position == selectedIndex);
        }
        return view;
    }

    @Override
    public int getCount() {
        // A null entries array is treated as an empty list.
        return entries != null ? entries.length : 0;
    }

    @Override
    public Object getItem(int position) {
        return entries != null ? entries[position] : null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change if entries are reordered.
        return position;
    }
}
