/*
 * Checks the summary of AutoLockIntervalPreference against the logout interval stored in
 * SecurityPrefs: a stored value that is one of the entries shows that entry's label, and any other
 * value shows the first entry. Each check attaches a new preference, so the summary is read from
 * whatever is stored at that moment.
 */
package com.tordevia.swiss.securium.preference;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import com.tordevia.swiss.securium.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.securitycode.SecurityPrefs;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AutoLockIntervalPreferenceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Each call builds a new screen and a new preference, so the second check cannot reuse a
     * summary worked out for the first.
     */
    private AutoLockIntervalPreference attach() {
        PreferenceScreen screen = new PreferenceManager(context).createPreferenceScreen(context);
        AutoLockIntervalPreference preference = new AutoLockIntervalPreference(context, Robolectric.buildAttributeSet().build());
        screen.addPreference(preference);
        screen.onAttached();  // as PreferenceFragmentCompat does when it binds the screen
        return preference;
    }

    @Test
    public void summaryNamesTheStoredIntervalOrElseTheFirstEntry() {
        String[] entries = context.getResources().getStringArray(R.array.autoLogoutEntries);
        // This value must be the third entry's value in the arrays; 12345 is expected to match no
        // entry and fall back to the first.
        SecurityPrefs.setLogoutInterval(context, 300000L);
        assertEquals(entries[2], attach().getSummary());
        SecurityPrefs.setLogoutInterval(context, 12345L);
        assertEquals(entries[0], attach().getSummary());
    }
}
