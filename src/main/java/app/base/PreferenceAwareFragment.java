/*
 * Toolbar fragment that keeps a password menu item in step with whether a master password is set.
 * It listens to the "SettingsHolder" preferences from onCreate to onDestroy, and it updates the
 * item through updateMenuItem on any change while its view exists and on each resume.
 */
package app.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.tordevia.swiss.securium.R;

import app.securitycode.SecurityPrefs;

public abstract class PreferenceAwareFragment
        extends ToolbarFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        if (activity != null) {
            activity.getSharedPreferences("SettingsHolder", Context.MODE_PRIVATE)
                    .registerOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Activity activity = getActivity();
        if (activity != null) {
            activity.getSharedPreferences("SettingsHolder",Context.MODE_PRIVATE)
                    .unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Changes can arrive before the view exists or after it is gone; getToolbar would fail
        // without a view, so those changes are skipped.
        if (getView() != null) {
            updateMenuItem();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateMenuItem();
    }

    public final void updateMenuItem() {
        Menu menu = getToolbar().getMenu();
        // Adds the item only when a master password exists and the item is missing, and removes it
        // only when there is no password and the item is present, so repeated calls never
        // duplicate it.
        if (SecurityPrefs.hasMasterPassword(requireContext()) && menu != null && menu.findItem(R.id.menu_password) == null) {
            menu.add(Menu.NONE, R.id.menu_password, Menu.NONE, R.string.menu_password)
                    .setIcon(R.drawable.password)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else if (!SecurityPrefs.hasMasterPassword(requireContext()) && menu != null && menu.findItem(R.id.menu_password) != null) {
            menu.removeItem(R.id.menu_password);
        }
    }
}
