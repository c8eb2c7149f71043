/*
 * Sound preference whose isRingtone returns true, so BaseSoundPreference resolves and previews the
 * message ringtone URI from SettingsHolder instead of the plain ringtone URI.
 */
package com.tordevia.swiss.securium.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RingtonePreference extends BaseSoundPreference {
	public RingtonePreference(@NonNull Context context) {
		super(context);
	}

	public RingtonePreference(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public RingtonePreference(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isRingtone() {
		return true;
	}
}
