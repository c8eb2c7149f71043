/*
 * Text-entry preference whose onClick is empty and does not call the parent, so tapping never
 * opens the edit dialog. The row only shows its title and summary.
 */
package com.tordevia.swiss.securium.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.EditTextPreference;

/**
 * info preference that just shows text
 */
public class InfoPreference extends EditTextPreference
{
	public InfoPreference(Context context) {
		super(context);
	}

	public InfoPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InfoPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onClick() {

	}
}
