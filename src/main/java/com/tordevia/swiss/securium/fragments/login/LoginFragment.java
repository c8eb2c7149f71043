/*
 * Runs the login screen. After inflation, ButterKnife fills the view fields and listeners,
 * remembered credentials are restored from preferences, and a text watcher keeps the sign-in
 * button enabled only while product id, username and password are all non-empty and no login is
 * running. login hands the normalized input to the presenter, and the LoginView callbacks lock the
 * inputs, mark the failing field, or move on. An addAccount argument switches to add-account mode,
 * which skips prefilling, hides the saved-accounts button and goes back on success.
 */
package com.tordevia.swiss.securium.fragments.login;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.tordevia.swiss.securium.BaseActivity;
import com.tordevia.swiss.securium.R;
import com.google.android.material.textfield.TextInputLayout;

import app.base.BaseFragment;
import app.accounts.login.AccountsScreenFragment;
import app.login2.LoginPresenter;
import app.login2.LoginView;
import app.login2.LoginError;
import app.settings2.SettingsHolder;
import d.a.a.a.s0.LocaleHelper;

import ui.navigation.ActivityNavigator;

public class LoginFragment extends BaseFragment implements LoginView, TextWatcher
{

	/**
	 * login dereferences this, so it must be assigned before the sign-in button or the Go key can
	 * fire.
	 */
	public LoginPresenter presenter;

	public EditText    product_id_et;
	public EditText    username_et;
	public EditText    password_et;
	public SwitchCompat remember_me_iv;
	public AppCompatButton sign_in_btn;
	public View        btnLoginWithSavedAcc;
	public TextInputLayout usernameLayout;
	public TextInputLayout passwordLayout;
	public TextInputLayout productIdLayout;
	public TextView        productIdEnd;
	public View            loginScreenLogo;

	/**
	 * True from showLoginProgress until showLoginError re-enables the inputs; updateSignInButton
	 * reads it so that typing cannot re-enable the button mid-login.
	 */
	public boolean inputsDisabled;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_login, container, false);
		// Fills every view field through LoginFragment_ViewBinding; all the code below reads those
		// fields, so binding has to come first.
		ButterKnife.bind(this, view);

		getResources().getConfiguration();
		// Only on first creation, so field contents restored after recreation are not overwritten
		// by the stored preferences.
		if (savedInstanceState == null)
		{
			// A new account starts with blank fields, so only the switch state is copied;
			// otherwise a set REMEMBER_ME prefills product id and username, with "" when a key is
			// absent.
			if (isAddAccountMode())
			{
				remember_me_iv.setChecked(SettingsHolder.getInstance(getActivity()).prefs.getBoolean("REMEMBER_ME", false));
			}
			else
			{
				BaseActivity activity = (BaseActivity) getActivity();
				boolean rememberMe = SettingsHolder.getInstance(activity).prefs.getBoolean("REMEMBER_ME", false);
				if (rememberMe)
				{
					SettingsHolder settings = SettingsHolder.getInstance(activity);
					String productId = settings.prefs.getString("PRODUCT_ID", "");
					String username = settings.prefs.getString("USERNAME", "");
					product_id_et.setText(productId);
					username_et.setText(username);
					remember_me_iv.setChecked(true);
				}
			}
		}

		// invisible end drawable keeps the typed text clear of the product id suffix
		ColorDrawable drawable = new ColorDrawable(Color.TRANSPARENT);
		// Measuring with 0, an unspecified spec in both directions, gives the suffix its natural
		// width before layout; the transparent drawable takes that width and is 1 pixel tall.
		productIdEnd.measure(0, 0);
		drawable.setBounds(0, 0, productIdEnd.getMeasuredWidth(), 1);
		product_id_et.setCompoundDrawables(null, null, drawable, null);

		// Sets the initial button state here because the prefilled text above was set before the
		// watchers were attached and so raised no afterTextChanged.
		updateSignInButton();

		product_id_et.addTextChangedListener(this);
		username_et.addTextChangedListener(this);
		password_et.addTextChangedListener(this);
		return view;
	}

	@Override
	public void setHasSavedAccounts(boolean hasSavedAccounts)
	{
		// In add-account mode the button stays hidden whatever the presenter reports.
		if (isAddAccountMode())
		{
			btnLoginWithSavedAcc.setVisibility(View.GONE);
		}
		else
		{
			btnLoginWithSavedAcc.setVisibility(hasSavedAccounts ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Reads the boolean "addAccount" argument; with no arguments bundle the result is false.
	 */
	public final boolean isAddAccountMode()
	{
		boolean addAccount = false;
		if (getArguments() != null)
		{
			addAccount = getArguments().getBoolean("addAccount", false);
		}
		return addAccount;
	}


	/**
	 * Called by the password field's editor-action listener. Go or an Enter key-down is consumed
	 * even when the button is disabled, so an incomplete form does nothing; an Enter key-up
	 * returns false.
	 */
	public boolean onEditorAction(int actionId, KeyEvent event)
	{
		if ((actionId == EditorInfo.IME_ACTION_GO)
			|| ((event != null)
			&& (event.getAction() == KeyEvent.ACTION_DOWN)
			&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)))
		{
			if (sign_in_btn.isEnabled())
			{
				login();
			}
			return true;
		}
		return false;
	}


	public void login()
	{
		// A click can arrive after the fragment has been removed; without this guard, reading the
		// fields or the presenter could fail.
		if (!isAdded()) {
			return;
		}

		// Product id and username are lowercased and trimmed, so " Acme " becomes "acme"; the
		// password is only trimmed, which keeps its case.
		String productId = product_id_et.getText().toString().toLowerCase().trim();
		String username = username_et.getText().toString().toLowerCase().trim();
		String password = password_et.getText().toString().trim();

		presenter.login(productId, username, password, remember_me_iv.isChecked());
	}

	@Override
	public void showLoginError(LoginError error)
	{
		// Restores the label and the inputs that showLoginProgress changed before marking a field.
		sign_in_btn.setText(R.string.button_sign_in);
		setInputsEnabled(true);

		// error kinds are told apart by their declaration order
		switch (error.type.ordinal())
		{
		// Reordering the constants of the error type enum silently changes which field each
		// message lands on.
		case 0:
		case 4:
			product_id_et.requestFocus();
			productIdLayout.setEnabled(true);
			productIdLayout.setError(LocaleHelper.getResources().getString(R.string.invalid_product_id));
			productIdEnd.invalidate();
			break;
		case 1:
			username_et.requestFocus();
			usernameLayout.setEnabled(true);
			usernameLayout.setError(LocaleHelper.getResources().getString(R.string.invalid_user_name));

			break;
		case 2:
			password_et.requestFocus();
			passwordLayout.setEnabled(true);
			passwordLayout.setError(LocaleHelper.getResources().getString(R.string.invalid_password));
			break;
		case 3:
		case 8:
			product_id_et.requestFocus();
			productIdLayout.setEnabled(true);
			productIdLayout.setError(LocaleHelper.getResources().getString(R.string.incorrect_product_id));
			usernameLayout.setEnabled(true);
			// A single space puts the username field into the error state without showing a second
			// message.
			usernameLayout.setError(" ");
			ActivityNavigator.showDialog((AppCompatActivity) getActivity(), null, error.getMessage(), null, null);
			break;
		case 5:
			username_et.requestFocus();
			usernameLayout.setEnabled(true);
			usernameLayout.setError(LocaleHelper.getResources().getString(R.string.incorrect_username));
			passwordLayout.setEnabled(true);
			passwordLayout.setError(" ");
			ActivityNavigator.showDialog((AppCompatActivity) getActivity(), null, error.getMessage(), null, null);
			break;
		default:
			ActivityNavigator.showDialog((AppCompatActivity) getActivity(), null, error.getMessage(), null, null);
		}
	}

	@Override
	public void showLoginSuccess()
	{
		// Add-account mode returns to the screen that opened it; a normal login goes through
		// ActivityNavigator with no extras.
		if (isAddAccountMode())
		{
			getActivity().onBackPressed();
		}
		else
		{
			ActivityNavigator.navigate((BaseActivity) getActivity(), null, null);
		}
	}

	@Override
	public void showLoginProgress()
	{
		// Disabling the inputs also disables the button through updateSignInButton, so the login
		// cannot be sent twice.
		sign_in_btn.setText(R.string.loging_in);
		setInputsEnabled(false);
	}


	public void showSavedAccounts()
	{
		AccountsScreenFragment fragment = new AccountsScreenFragment();

		// Replaces the content of R.id.container and adds the change to the back stack, so Back
		// returns to this login screen.
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.container, fragment, null);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	public void clearErrors()
	{
		// Turning error display off after clearing the text also removes the space reserved for
		// the message.
		productIdLayout.setError(null);
		productIdLayout.setErrorEnabled(false);
		productIdEnd.invalidate();

		usernameLayout.setError(null);
		usernameLayout.setErrorEnabled(false);

		passwordLayout.setError(null);
		passwordLayout.setErrorEnabled(false);
	}

	public final void setInputsEnabled(boolean enabled)
	{
		// Set before updateSignInButton runs, because that method reads the flag.
		inputsDisabled = !enabled;
		product_id_et.setEnabled(enabled);
		username_et.setEnabled(enabled);
		password_et.setEnabled(enabled);
		remember_me_iv.setEnabled(enabled);
		updateSignInButton();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		// Any edit in any of the three watched fields re-evaluates the button.
		updateSignInButton();
	}

	public final void updateSignInButton()
	{
		// For example, with all three fields filled and inputs enabled the button is enabled, with
		// white text at full alpha; one empty field disables it, with black text at 0.3 alpha.
		boolean disabled = inputsDisabled || TextUtils.isEmpty(product_id_et.getText())
			|| TextUtils.isEmpty(username_et.getText())
			|| TextUtils.isEmpty(password_et.getText());


		sign_in_btn.setEnabled(!disabled);
		if (sign_in_btn.isEnabled())
		{
			sign_in_btn.setTextColor(Color.WHITE);
			sign_in_btn.setAlpha(1);
		}
		else
		{
			sign_in_btn.setTextColor(Color.BLACK);
			sign_in_btn.setAlpha((float) 0.3);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onStop()
	{
		super.onStop();

	}
}
