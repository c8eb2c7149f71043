/*
 * Read-only row that shows an account's username under a fixed title. The constructors set the
 * title and a one-space placeholder summary, setAccount swaps in the username, and the empty
 * onClick keeps the edit dialog from opening.
 */
package com.tordevia.swiss.securium.preference;

import com.tordevia.swiss.securium.R;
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
		setTitle(R.string.username_title);
		setSummary((CharSequence) " ");
	}

	public void setAccount(Account account) {
		// The title is set again on every call, including a null account, while the summary
		// changes only for a non-null account.
		setTitle(R.string.username_title);
		if (account != null) {
			setSummary((CharSequence) account.username);
		}
	}

	// block click
	@Override
	public void onClick() {

	}
}
