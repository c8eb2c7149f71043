/*
 * Hosts a settings screen: a SettingsFragment2 created with newInstance(true) is placed in
 * root_content under the tag "SettingsFragmentTab". Back presses go to that fragment first. They
 * fall through to the default only when the fragment is missing or not resumed, or when handleBack
 * returns false.
 */
package com.tordevia.swiss.securium;

import android.content.SharedPreferences;
import android.os.Bundle;

import app.settings.SettingsFragment2;

import androidx.fragment.app.FragmentTransaction;

public class SettingsActivity extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onBackPressed() {
        SettingsFragment2 fragment = (SettingsFragment2) getSupportFragmentManager().findFragmentByTag("SettingsFragmentTab");
        if (fragment != null && fragment.isResumed() && fragment.handleBack()) return;

        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_settings);

        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores it and adding it again would duplicate it.
        if (savedInstanceState == null) {
            SettingsFragment2 newInstance = SettingsFragment2.Companion.newInstance(true);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.root_content, newInstance, "SettingsFragmentTab");
            transaction.commit();
        }
    }



    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onXmppReady() {}
}
