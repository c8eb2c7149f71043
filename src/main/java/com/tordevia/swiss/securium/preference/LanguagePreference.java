/*
 * Language list preference that tracks shared-preference changes while attached and shows an icon
 * for the chosen language. Every constructor sets the default value to the default locale name
 * from global settings. Between onAttached and onDetached, a change to any key refreshes
 * LocaleHelper's resources, and a change to the language key also calls the registered
 * LanguageChangeListener. On bind, the icon shows a German, Russian or fallback image based on the
 * current value.
 */
package com.tordevia.swiss.securium.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceViewHolder;

import butterknife.R;

import com.tordevia.swiss.securium.application.SecuriumApplication;

import d.a.a.a.s0.LocaleHelper;
import app.settings2.SettingsHolder;

public class LanguagePreference extends ListPreference implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Holds a single listener: setting it again replaces the old one, and null turns the callback
	 * off.
	 */
	public LanguageChangeListener changeListener;

	public LanguagePreference(Context context) {
		super(context);
		applyDefaultValue();
	}

	public LanguagePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyDefaultValue();
	}

	public LanguagePreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyDefaultValue();
	}

	@Override
	public void onAttached() {
		super.onAttached();
		// Paired with the unregister in onDetached, so the registration lasts only while the row
		// is attached.
		getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onDetached() {
		super.onDetached();
		getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	public interface LanguageChangeListener {
		void onLanguageChanged();
	}

	public final void applyDefaultValue() {
		setDefaultValue((Object) SettingsHolder.getGlobalInstance().getDefaultLocaleName(getContext()));
	}

	public void setListener(LanguageChangeListener listener) {
		changeListener = listener;
	}

	/** As setListener. */
	public void setOnLanguageChangedListener(LanguageChangeListener listener) {
		setListener(listener);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Runs for every changed key, before the listener and key checks.
		LocaleHelper.INSTANCE.updateResources(SecuriumApplication.instance);
		if (changeListener != null) {
			// The callback fires only for the language key and only when a listener is set.
			if (key.equals(getContext().getString(com.tordevia.swiss.securium.R.string.key_language))) {
				changeListener.onLanguageChanged();
			}
		}
	}

	// icon

	public ImageView iconView;

	@Override
	public void onBindViewHolder(PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);

		// The id comes from the imported butterknife.R; if the row has no such view, iconView is
		// null and the icon step is skipped.
		iconView = (ImageView) holder.itemView.findViewById(R.id.icon);

		if (iconView != null) {
			String locale = getValue();
			// A value never stored falls back to the default locale name, the same value the
			// constructors set as the default.
			if (locale == null) {
				locale = SettingsHolder.getGlobalInstance().getDefaultLocaleName(getContext());
			}
			if (getContext().getString(com.tordevia.swiss.securium.R.string.language_value_de).equals(locale)) {
				iconView.setImageResource(com.tordevia.swiss.securium.R.drawable.ic_language_de);
			} else if (getContext().getString(com.tordevia.swiss.securium.R.string.language_value_ru).equals(locale)) {
				iconView.setImageResource(com.tordevia.swiss.securium.R.drawable.ic_language_ru);
			} else {
				iconView.setImageResource(com.tordevia.swiss.securium.R.drawable.ic_language_default);
			}
		}
	}
}
