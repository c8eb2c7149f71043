/*
 * Sound preference whose isRingtone returns false, so BaseSoundPreference resolves and previews
 * the plain ringtone URI from SettingsHolder instead of the message ringtone URI.
 */
package com.tordevia.swiss.securium.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class NotificationPreference extends BaseSoundPreference {
	public NotificationPreference(@NonNull Context context) {
		super(context);
	}

	public NotificationPreference(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public NotificationPreference(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isRingtone() {
		return false;
	}
}
