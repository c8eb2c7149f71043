/*
 * Preference row that shows an account's product ID as its summary and asks on every tenth tap
 * whether to show expert settings. The constructors set the title and a one-space placeholder
 * summary until setAccount supplies the ID. Because onClick does not call the parent, tapping
 * never opens the edit dialog. Instead it counts taps, and at ten it unwraps the context to reach
 * the hosting AppCompatActivity and shows a confirmation dialog whose answer goes to l_2.b.
 */
package com.tordevia.swiss.securium.preference;

import com.tordevia.swiss.securium.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.EditTextPreference;

import com.tordevia.swiss.securium.model.room.Account;

import app.ui.fragments.ConfirmDialogFragment;

import m.a0.l_2;

/**
 * product id preference
 */
public class ProductIdPreference extends EditTextPreference
{
	public ProductIdPreference(Context context) {
		super(context);

		applyDefaults();
	}

	public ProductIdPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		applyDefaults();
	}

	public ProductIdPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		applyDefaults();
	}

	// click

	public int clickCount;

	@Override
	public void onClick() {
		++clickCount;
		// every tenth click offers the expert settings
		if (clickCount >= 10) {
			// Resetting to zero makes the dialog show on taps 10, 20, 30 and so on. The count
			// lives only in this object.
			clickCount = 0;
			Context context = getContext();

			// The appcompat wrapper is unwrapped one level to reach the activity underneath.
			if (context instanceof androidx.appcompat.view.ContextThemeWrapper) {
				androidx.appcompat.view.ContextThemeWrapper appCompatThemeWrapper = (androidx.appcompat.view.ContextThemeWrapper) context;
				context = appCompatThemeWrapper.getBaseContext();
			} else if (context instanceof ContextThemeWrapper && !(context instanceof AppCompatActivity)) {
				// (the preference library gives its preferences the activity itself, a ContextThemeWrapper too)
				ContextThemeWrapper contextThemeWrapper = (ContextThemeWrapper) context;
				context = contextThemeWrapper.getBaseContext();
			}

			// If the context is still not an AppCompatActivity after at most one unwrap, the tap
			// is counted but no dialog appears.
			if (context instanceof AppCompatActivity) {
				AppCompatActivity activity = (AppCompatActivity) context;
				FragmentManager fragmentManager = activity.getSupportFragmentManager();
				// The button labels come from resources, while the title and message are fixed
				// English text.
				ConfirmDialogFragment.show(fragmentManager, null,
						"Show expert settings?",
						"Warning: changing these settings can break the functionality of application",
						activity.getString(R.string.expert_settings_show),
						activity.getString(R.string.expert_settings_cancel),
						(dialog, which) -> l_2.b(activity, dialog, which), false);
			}
		}
	}

	// default values

	public final void applyDefaults() {
		setTitle(R.string.product_id_title);
		// A single space rather than an empty string keeps the summary line visible before an
		// account is set.
		setSummary((CharSequence) " ");
	}

	public void setAccount(Account account) {
		// A null account keeps the placeholder summary.
		if (account != null) {
			setSummary((CharSequence) account.productID);
		}
	}
}
