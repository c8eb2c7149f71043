/*
 * Preference row that opens its dialog through the preference manager's display-dialog listener
 * and builds its summary from global settings. refresh makes the row redraw, so getSummary runs
 * again after the stored background type changes.
 */
package com.tordevia.swiss.securium.preference;

import com.tordevia.swiss.securium.R;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.DialogPreference;
import androidx.preference.PreferenceManager;

import d.a.a.a.s0.LocaleHelper;
import app.settings2.SettingsHolder;

public class ChatBackgroundPreference extends DialogPreference {
	public ChatBackgroundPreference(@NonNull Context context) {
		super(context);
	}

	public ChatBackgroundPreference(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public ChatBackgroundPreference(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void onClick() {
		PreferenceManager preferenceManager = getPreferenceManager();
		// With no listener registered, the click does nothing.
		if (preferenceManager.getOnDisplayPreferenceDialogListener() != null) {
			preferenceManager.getOnDisplayPreferenceDialogListener().onDisplayPreferenceDialog(this);
		}
	}

	public void refresh() {
		notifyChanged();
	}

	@Override
	public CharSequence getSummary() {
		SettingsHolder settings = SettingsHolder.getGlobalInstance();
		String status;
		// While notifications are disabled, the disabled text is shown whatever type is stored.
		if (settings.isNotificationsEnabled()) {
			SharedPreferences preferences = settings.preferences;
			// The default of -1 applies when the key was never written, and it takes the generic
			// summary branch.
			int type = preferences.getInt(LocaleHelper.resources.getString(R.string.key_chat_background_type), -1);
			String summary;
			// Only types 2, 4, 5, 6 and 7 get a numbered preset summary; for example, type 5
			// formats the preset string with 5. Types 0, 1, 3 and any other number show the
			// generic text.
			if (type != 2 && type != 4 && type != 5 && type != 6 && type != 7) {
				summary = LocaleHelper.resources.getString(R.string.chat_background_summary);
			} else {
				summary = LocaleHelper.resources.getString(R.string.chat_background_preset, type);
			}
			status = summary;
		} else {
			status = LocaleHelper.resources.getString(R.string.chat_background_disabled);
		}
		return status;
	}
}
