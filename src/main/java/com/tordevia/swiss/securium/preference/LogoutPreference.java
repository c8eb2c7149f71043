/*
 * Dialog preference with no behavior of its own. It relies on DialogPreference's click handling,
 * which leaves showing the dialog to the preference manager's display-dialog listener.
 */
package com.tordevia.swiss.securium.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

/**
 * logout preference
 */
public class LogoutPreference extends DialogPreference
{
	public LogoutPreference(Context context) {
		super(context);
	}

	public LogoutPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LogoutPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
