/*
 * Describes a failed login as a type plus an optional message, built either directly from a type
 * or by classifying a thrown exception. fromThrowable tests the exception's class in a fixed
 * order, and some branches also ask whether the network is up. It keeps a server-supplied
 * description only for OAuth token errors. getMessage returns that description when present,
 * otherwise a localized string chosen by type.
 */
package app.login2;

import com.tordevia.swiss.securium.R;
import com.tordevia.swiss.securium.model.dao.AccountDao;
import com.tordevia.swiss.securium.xmpp.service.XmppConnectionService;
import com.github.scribejava.core.exceptions.OAuthException;
import com.github.scribejava.core.model.OAuth2AccessTokenErrorResponse;

import d.a.a.a.s0.LocaleHelper;
import util.android.ActivityNavigator;

import java.net.ConnectException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

public class LoginError {
    public enum LoginErrorType {
        EMPTY_PRODUCT_ID,
        EMPTY_USERNAME,
        EMPTY_PASSWORD,
        WRONG_PRODUCT_ID_OR_USERNAME,
        WRONG_PRODUCT_ID,
        WRONG_USERNAME_OR_PASSWORD,
        NO_INTERNET,
        INVALID_SERVER_CERTIFICATE,
        INVALID_SERVER_CONFIGURATION,
        ACCOUNT_ALREDY_EXISTS,
        OTHER
    }

    /**
     * Both fields are public and mutable, and getMessage reads them at call time, so a later
     * change to either changes the text shown.
     */
    public LoginErrorType type;
    public String message;

    public LoginError(LoginErrorType type, String message) {
        this.type = type;
        this.message = message;
    }

    public LoginErrorType getType() {
        return type;
    }

    /**
     * A non-null message, set only by fromThrowable for OAuth token errors, takes priority over
     * the per-type resource text.
     */
    public String getMessage() {
        if (message != null)
            return message;

        int res;
        switch (type) {
            case EMPTY_PRODUCT_ID:
                res = R.string.login_error_empty_product_id;
                break;
            case EMPTY_USERNAME:
                res = R.string.login_error_empty_username;
                break;
            case EMPTY_PASSWORD:
                res = R.string.login_error_empty_password;
                break;
            case WRONG_PRODUCT_ID_OR_USERNAME:
                res = R.string.login_error_wrong_product_id_or_username;
                break;
            case WRONG_PRODUCT_ID:
                res = R.string.login_error_wrong_product_id;
                break;
            case WRONG_USERNAME_OR_PASSWORD:
                res = R.string.login_error_wrong_username_or_password;
                break;
            case NO_INTERNET:
                res = R.string.login_error_no_internet;
                break;
            case INVALID_SERVER_CERTIFICATE:
                res = R.string.login_error_invalid_server_certificate;
                break;
            case INVALID_SERVER_CONFIGURATION:
                res = R.string.login_error_invalid_server_configuration;
                break;
            case ACCOUNT_ALREDY_EXISTS:
                res = R.string.login_error_account_alredy_exists;
                break;
            case OTHER:
                res = R.string.login_error_other;
                break;
            // Reached only for an enum value not listed above; res stays 0, and the literal
            // fallback below is returned instead of a resource lookup.
            default:
                res = 0;
        }

        return res == 0 ? "Unknown error" : LocaleHelper.resources.getString(res);
    }

    public static LoginError fromThrowable(Throwable e) {
        LoginErrorType type;

        if (e instanceof XmppConnectionService.StatusError) {
            XmppConnectionService.StatusError connectionError = (XmppConnectionService.StatusError) e;
            // mapped by the ordinal of the connection status
            switch (connectionError.getStatus().ordinal()) {
                // The mapping depends on the declaration order of the status enum, so inserting or
                // reordering its constants changes which status reaches each case.
                case 1:
                case 4:
                    type = LoginErrorType.NO_INTERNET;
                    break;
                case 5:
                    type = LoginErrorType.INVALID_SERVER_CONFIGURATION;
                    break;
                case 6:
                    type = LoginErrorType.WRONG_USERNAME_OR_PASSWORD;
                    break;
                case 7:
                    type = LoginErrorType.WRONG_PRODUCT_ID;
                    break;
                case 12:
                    type = LoginErrorType.INVALID_SERVER_CERTIFICATE;
                    break;
                default:
                    type = LoginErrorType.OTHER;
            }
        } else if (e instanceof OAuth2AccessTokenErrorResponse) {
            OAuth2AccessTokenErrorResponse oAuthError = (OAuth2AccessTokenErrorResponse) e;
            // mapped by the ordinal of the OAuth error code
            switch(oAuthError.getErrorCode().ordinal()) {
                // Only ordinal 2 yields WRONG_USERNAME_OR_PASSWORD; ordinals 0, 1 and 5 are listed
                // but end in OTHER, the same as the default.
                case 0:
                case 1:
                    type = LoginErrorType.OTHER;
                    break;
                case 2:
                    type = LoginErrorType.WRONG_USERNAME_OR_PASSWORD;
                    break;
                case 5:
                default:
                    type = LoginErrorType.OTHER;
            }

        } else if (e instanceof UnknownHostException || e instanceof ConnectException || e instanceof OAuthException) {
            // With a network present these failures are reported as WRONG_PRODUCT_ID, otherwise as
            // NO_INTERNET, so the result depends on connectivity at the moment of this check, not
            // when the error occurred.
            if (ActivityNavigator.isNetworkAvailable())
                type = LoginErrorType.WRONG_PRODUCT_ID;
            else
                type = LoginErrorType.NO_INTERNET;

        } else if (e instanceof SSLException) {
            // TLS failures follow the same connectivity split and give INVALID_SERVER_CERTIFICATE
            // only while the network is reported available.
            if (ActivityNavigator.isNetworkAvailable())
                type = LoginErrorType.INVALID_SERVER_CERTIFICATE;
            else
                type = LoginErrorType.NO_INTERNET;

        } else if (e instanceof AccountDao.AccountExistsException) {
            type = LoginErrorType.ACCOUNT_ALREDY_EXISTS;
        } else {
            // Any other throwable ends here as OTHER, including null, since instanceof is false
            // for null.
            type = LoginErrorType.OTHER;
        }

        // Only OAuth token errors carry a message, their error description; every other path
        // stores null, so getMessage falls back to the resource string.
        return new LoginError(type, e instanceof OAuth2AccessTokenErrorResponse ? ((OAuth2AccessTokenErrorResponse) e).getErrorDescription() : null);
    }

    /**
     * Used for validation failures that have no exception; the message is null, so the text always
     * comes from the type's resource.
     */
    public static LoginError fromType(LoginErrorType type) {
        return new LoginError(type, null);
    }
}
