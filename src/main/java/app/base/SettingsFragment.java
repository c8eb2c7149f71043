/*
 * Settings screen stored in the "SettingsHolder" preferences file; its USE_STRING_PREP switch
 * updates Jid.prepEnabled through SettingsChangeListener.
 */
package app.base;

import android.os.Bundle;

import androidx.preference.Preference;

import app.jingle.session.Jid;

import com.tordevia.swiss.securium.R;

import androidx.preference.PreferenceFragmentCompat;

public class SettingsFragment
        extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Must come before addPreferencesFromResource so the loaded preferences read and write
        // that file.
        getPreferenceManager().setSharedPreferencesName("SettingsHolder");
        addPreferencesFromResource(R.xml.security_preferences);
        final Preference stringPrepPref = getPreferenceManager() !=null
                ? getPreferenceManager().findPreference((CharSequence) "USE_STRING_PREP") : null;
        if (stringPrepPref!=null)
            stringPrepPref.setOnPreferenceChangeListener(SettingsChangeListener.instance);
    }

    public static boolean storeBooleanSetting(Preference preference, Object newValue) {
        // Non-Boolean values, including null, leave Jid.prepEnabled unchanged; the result is true
        // either way.
        if (newValue instanceof Boolean)
            Jid.prepEnabled=(Boolean)newValue;
        return true;
    }
}
