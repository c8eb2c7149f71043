package com.tordevia.swiss.securium.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.EditTextPreference;

import com.tordevia.swiss.securium.model.room.Account;

/**
 * username preference
 */
public class UsernamePreference extends EditTextPreference
{
	public UsernamePreference(Context context) {
		super(context);

		applyDefaults();
	}

	public UsernamePreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		applyDefaults();
	}

	public UsernamePreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		applyDefaults();
	}

	// default values
	
	public final void applyDefaults() {
		f(2131886658);
		a((CharSequence) " ");
	}

	/**
	 * Resets the title first; with a null account the summary stays unchanged.
	 */
	public void setAccount(Account account) {
		f(2131886658);
		if (account != null) {
			a((CharSequence) account.username);
		}
	}

	// block click
	@Override
	public void onClick() {

	}
}
