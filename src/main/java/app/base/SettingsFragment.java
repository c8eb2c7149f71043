package app.base;

import android.os.Bundle;

import androidx.preference.Preference;

import app.jingle.session.Jid;

import com.tordevia.swiss.securium.R;

import m.u.f;

public class SettingsFragment
        extends f {

    @Override
    public void a(Bundle savedInstanceState, String rootKey) {
        // "SettingsHolder" is the same name PreferenceAwareFragment registers its listener on.
        c0.f = "SettingsHolder";
        c0.c = null;
        i(R.xml.security_preferences);
        final Preference stringPrepPref = c0 !=null
                ? c0.a((CharSequence) "USE_STRING_PREP") : null;
        if (stringPrepPref!=null)
            stringPrepPref.a(SettingsChangeListener.instance);
    }

    /**
     * Non-Boolean values leave Jid.prepEnabled unchanged; the result is always true.
     */
    public static boolean storeBooleanSetting(Preference preference, Object newValue) {
        if (newValue instanceof Boolean)
            Jid.prepEnabled=(Boolean)newValue;
        return true;
    }
}
