/*
 * Shows a BaseSoundPreference as a sound picker dialog whose rows come from SoundChoiceAdapter.
 * Tapping a new row sets that sound, tapping the selected row again toggles playback, and OK
 * writes the chosen entry value back to the preference. The selected index, entries and values are
 * read from the preference on first creation and restored from the Bundle after that, using the
 * same keys onSaveInstanceState writes. The fragment registers itself as the preference's listener
 * in onCreate and clears it in onDestroy, and closing the dialog always stops any playing sound.
 */
package app.sound.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;

import com.tordevia.swiss.securium.preference.BaseSoundPreference;

import app.sound.adapter.SoundChoiceAdapter;

import java.util.ArrayList;

import androidx.preference.PreferenceDialogFragmentCompat;

public class SoundPreferenceDialogFragment extends PreferenceDialogFragmentCompat
        implements BaseSoundPreference.Listener {

    public int selectedIndex;
    public CharSequence[] entries;
    public CharSequence[] entryValues;

    /**
     * The cast assumes this fragment is only opened for a BaseSoundPreference.
     */
    public final BaseSoundPreference getPreference() {
        return (BaseSoundPreference) super.getPreference();
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);

        // A null bundle means a fresh dialog, so state comes from the preference rather than saved
        // state.
        if (bundle == null) {
            ListPreference listPreference = getPreference();
            if (listPreference.getEntries() == null || listPreference.getEntryValues() == null) {
                throw new IllegalStateException(
                        "ListPreference requires an entries array and an entryValues array.");
            } else {
                // findIndexOfValue gives -1 when the current value is not among the entry values,
                // which onDialogClosed treats as nothing chosen.
                selectedIndex = listPreference.findIndexOfValue(listPreference.getValue());
                entries = listPreference.getEntries();
                entryValues = listPreference.getEntryValues();
            }
        } else {
            // Missing saved index falls back to the first row.
            selectedIndex = bundle.getInt("ListPreferenceDialogFragment.index", 0);
            entries = getCharSequences(bundle,
                    "ListPreferenceDialogFragment.entries");
            entryValues = getCharSequences(bundle,
                    "ListPreferenceDialogFragment.entryValues");
        }

        BaseSoundPreference preference = getPreference();
        if (preference != null) {
            preference.setListener(this);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("ListPreferenceDialogFragment.index", selectedIndex);
        putCharSequences(outState, "ListPreferenceDialogFragment.entries", entries);
        putCharSequences(outState, "ListPreferenceDialogFragment.entryValues", entryValues);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final AlertDialog dialog = (AlertDialog) super.onCreateDialog(savedInstanceState);
        // The list view exists only once the dialog has been created.
        dialog.create();
        final ListView listView = dialog.getListView();
        if (listView != null) {
            // Checked state is drawn by the adapter's radio buttons from its own selectedIndex,
            // not taken from the list view.
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            listView.setOnItemClickListener((parent, view, position, id) -> {
                selectedIndex = position;
                SoundChoiceAdapter adapter = (SoundChoiceAdapter) listView.getAdapter();
                if (adapter != null) {
                    BaseSoundPreference preference = adapter.preference;
                    if (preference != null) {
                        // Comparing against the adapter's previous selection tells a repeat tap,
                        // which toggles playback, from a new choice, which sets the sound.
                        if (position == adapter.selectedIndex) {
                            // Sound URIs are offset by one from rows: tapping row 3 asks for sound
                            // 2.
                            preference.togglePlayback(preference.getSoundUri(position - 1));
                        } else {
                            preference.setSound(preference.getSoundUri(position - 1));
                        }
                    }
                    // The adapter index is updated before notifyDataSetChanged so the redraw moves
                    // the radio check and VU meter to this row.
                    adapter.selectedIndex = position;
                    adapter.notifyDataSetChanged();
                }
            });
        }
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BaseSoundPreference preference = getPreference();
        if (preference != null) {
            preference.setListener(null);
        }
    }

    public static void putCharSequences(@NonNull Bundle out, @NonNull String key,
                                        CharSequence[] charSequences) {
        // Expects a non-null array; each element is stored via toString, so only plain text
        // survives the Bundle.
        ArrayList<String> values = new ArrayList<>(charSequences.length);
        for (CharSequence value : charSequences) {
            values.add(value.toString());
        }
        out.putStringArrayList(key, values);
    }

    public static CharSequence[] getCharSequences(@NonNull Bundle bundle, @NonNull String key) {
        ArrayList<String> values = bundle.getStringArrayList(key);
        if (values == null) {
            return null;
        }
        // Returns null when the key was never saved, which leaves the matching field null.
        return values.toArray(new CharSequence[values.size()]);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        final SoundChoiceAdapter adapter = new SoundChoiceAdapter(builder.getContext(),
                getPreference(),
                entries, selectedIndex);
        // No click listener is passed here because row taps are handled by the list view listener
        // set in onCreateDialog.
        builder.setAdapter(adapter, null);
        // The fragment handles both buttons, and PreferenceDialogFragmentCompat reports which one
        // closed the dialog as positiveResult.
        builder.setPositiveButton(android.R.string.ok, this);
        builder.setNegativeButton(android.R.string.cancel, this);
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        BaseSoundPreference preference = getPreference();
        // Cancel, or an index of -1, leaves the stored value unchanged.
        if (positiveResult && selectedIndex >= 0) {
            String value = entryValues[selectedIndex].toString();
            // The preference's change listener can veto the new value, in which case it is not
            // saved.
            if (preference.callChangeListener((Object) value)) {
                preference.setValue(value);
            }
        }
        // Playback stops whether the dialog was confirmed or cancelled.
        preference.stopIfPlaying();
    }
}
