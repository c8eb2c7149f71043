/*
 * Registers an Android account authenticator whose every operation completes at once with a fixed
 * answer: calls that return a Bundle give an empty one, the feature and removal checks answer
 * true, and the label and property-editing calls give null. No method reads its arguments, so no
 * account state is kept between calls.
 */
package app.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

/**
 * Account authenticator that accepts every request without doing any work.
 */
public class StubAccountAuthenticator extends AbstractAccountAuthenticator {

	public StubAccountAuthenticator(Context context) {
		super(context);
	}

	/**
	 * Returns an empty result Bundle straight away, with no account name, type or intent in it.
	 */
	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
			String authTokenType, String[] requiredFeatures, Bundle options) {
		return new Bundle();
	}

	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
			Bundle options) {
		return new Bundle();
	}

	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
			String authTokenType, Bundle options) {
		return new Bundle();
	}

	@Override
	public String getAuthTokenLabel(String authTokenType) {
		return null;
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
			String authTokenType, Bundle options) {
		return new Bundle();
	}

	/**
	 * Answers true under KEY_BOOLEAN_RESULT whatever the feature list is, even null or empty.
	 */
	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
			String[] features) {
		final Bundle result = new Bundle();
		result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
		return result;
	}

	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
		return null;
	}

	/**
	 * Always permits removal of the given account by putting true under KEY_BOOLEAN_RESULT.
	 */
	@Override
	public Bundle getAccountRemovalAllowed(final AccountAuthenticatorResponse response, final Account account) {
		final Bundle result = new Bundle();
		result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
		return result;
	}
}
