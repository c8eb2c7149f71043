/*
 * Shows the root settings list under a toolbar and opens each nested screen as a child fragment.
 * onCreate points the preference manager at a named shared-preferences file and then inflates the
 * root XML. onViewCreated picks the toolbar's navigation icon and action from the show_back_arrow
 * argument. When the user taps a nested PreferenceScreen, the library reaches
 * onPreferenceStartScreen through getCallbackFragment. That method maps the screen's key to a
 * sub-settings fragment and adds it to the parent fragment's container with a back-stack entry.
 */
package com.tordevia.swiss.securium.fragments.settings;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.tordevia.swiss.securium.R;

import d.a.a.a.s0.LocaleHelper;
import app.BasePreferenceFragment;
import app.client.mobile.main.ui.navigation.NavigationCallback;
import app.settings.AvatarSettingsFragment;
import app.settings.SecuritySettingsFragment;

public class SettingsFragment extends BasePreferenceFragment implements PreferenceFragmentCompat.OnPreferenceStartScreenCallback {
	/**
	 * Left empty because the hierarchy is built in onCreate instead, after the shared-preferences
	 * file name has been set.
	 */
	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the preferences of this screen are kept in the "SettingsHolder" file
		getPreferenceManager().setSharedPreferencesName("SettingsHolder");
		// The name is set before inflation so that the inflated preferences, attached during this
		// call, read their stored values from that file.
		addPreferencesFromResource(R.xml.settings_root);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Toolbar toolbar = view.findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.settings_title);

		Bundle arguments = getArguments();
		// A missing arguments bundle and a missing key both count as false, which gives the menu
		// icon.
		boolean showBackArrow = arguments != null && arguments.getBoolean("show_back_arrow");
		if (showBackArrow) {
			toolbar.setNavigationIcon(R.drawable.ic_nav_back);
			toolbar.setNavigationOnClickListener(v -> {
				getActivity().onBackPressed();
			});
		} else {
			toolbar.setNavigationIcon(R.drawable.ic_nav_menu);
			toolbar.setNavigationOnClickListener(v -> {
				FragmentActivity activity = getActivity();
				// The menu tap does nothing unless the hosting activity implements
				// NavigationCallback.
				if (activity instanceof NavigationCallback) {
					((NavigationCallback) activity).onNavigateUp();
				}
			});
		}
		
		view.setBackgroundColor(getResources().getColor(R.color.colorGrayCardBackground));
	}

	@Nullable
	@Override
	public Fragment getCallbackFragment() {
		// Returning this makes the preference library deliver nested-screen taps to
		// onPreferenceStartScreen in this class.
		return this;
	}

	@Override
	public boolean onPreferenceStartScreen(@NonNull PreferenceFragmentCompat preFragment, @NonNull PreferenceScreen preference) {
		// A null preference fails this test and falls through to return false.
		if (preference instanceof PreferenceScreen) {
			String key = preference.getKey();
			app.settings.SettingsFragment fragment = null;

			// Keys are compared with strings read through LocaleHelper.resources. Notifications,
			// calls, chat and info open the shared SettingsFragment with the screen's title and
			// their own XML, while security and profile open dedicated fragments.
			if (LocaleHelper.resources.getString(R.string.key_screen_notifications).equals(key)) {
				fragment = app.settings.SettingsFragment.newInstance(preference.getTitle().toString(), R.xml.settings_notifications);
			} else if (LocaleHelper.resources.getString(R.string.key_screen_calls).equals(key)) {
				fragment = app.settings.SettingsFragment.newInstance(preference.getTitle().toString(), R.xml.settings_calls);
			} else if (LocaleHelper.resources.getString(R.string.key_screen_security).equals(key)) {
				fragment = new SecuritySettingsFragment();
			} else if (LocaleHelper.resources.getString(R.string.key_screen_chat).equals(key)) {
				fragment = app.settings.SettingsFragment.newInstance(preference.getTitle().toString(), R.xml.settings_chat);
			} else if (LocaleHelper.resources.getString(R.string.key_screen_info).equals(key)) {
				fragment = app.settings.SettingsFragment.newInstance(preference.getTitle().toString(), R.xml.settings_info);
			} else if (LocaleHelper.resources.getString(R.string.key_screen_profile).equals(key)) {
				fragment = new AvatarSettingsFragment();
			}

			// An unmatched key returns false, leaving the tap to the library's default handling.
			if (fragment == null) {
				return false;
			}

			// The transaction goes to the parent fragment's child manager, so this fragment must
			// be nested in a parent whose view holds R.id.container; requireParentFragment throws
			// otherwise.
			FragmentTransaction transaction = requireParentFragment().getChildFragmentManager().beginTransaction();
			transaction.add(R.id.container, fragment, "SubSettingsFragment");
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			// Using add rather than replace keeps this list underneath, and the back-stack entry
			// lets Back remove the sub-screen again.
			transaction.addToBackStack(null);
			transaction.commit();
			return true;
		}

		return false;
	}
}
