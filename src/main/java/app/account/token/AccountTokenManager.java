/*
 * Obtains OAuth2 access tokens for stored accounts and keeps them in a shared account store.
 * requestTokenSync trades a username, domain and password for a token, then inserts or updates the
 * account record. getTokenSync returns the cached token while it is still valid beyond a margin,
 * and otherwise uses the stored refresh token. Both refuse to run on the Android main thread. Both
 * hold the same lock for the whole request-and-store sequence, so two calls on one manager never
 * interleave their network request and record update.
 */
package app.account.token;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import ch.tordevia.securium.sdk.account.AccountException;

import com.github.scribejava.core.builder.ServiceBuilder;
import com.github.scribejava.core.httpclient.jdk.JDKHttpClient;
import com.github.scribejava.core.httpclient.jdk.JDKHttpClientConfig;
import com.github.scribejava.core.model.OAuth2AccessToken;
import com.github.scribejava.core.model.OAuth2AccessTokenErrorResponse;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.ExecutionException;

/**
 * Manages account authentication using tokens.
 */
public class AccountTokenManager {
    /**
     * Used as both the connect and the read timeout of the HTTP client, in milliseconds.
     */
    public static final Integer TIMEOUT_MS = 10000;
    /** Cached tokens that expire within this margin (in milliseconds) are refreshed */
    public static final Integer EXPIRY_MARGIN_MS = 30000;

    /**
     * Built once in the constructor; every token request and refresh goes through it.
     */
    public SecuriumOAuth20Service oauthService;
    /**
     * Serializes token requests and refreshes, including the write of the shared API instance's
     * productId just before each call.
     */
    public final Object lock = new Object();
    public SharedAccountCache accountStore = new SharedAccountCache();

    /**
     * Configures a JDK HTTP client with the ten-second timeouts and builds the OAuth service for
     * the shared API instance.
     */
    public AccountTokenManager() {
        ServiceBuilder builder = new ServiceBuilder("YOUR_API_KEY");
        builder.apiSecret("YOUR_API_SECRET");
        JDKHttpClientConfig config = JDKHttpClientConfig.defaultConfig();
        config.setConnectTimeout(TIMEOUT_MS);
        config.setReadTimeout(TIMEOUT_MS);
        builder.httpClient(new JDKHttpClient(config));
        // The cast holds only if the API instance builds that service type; any other type fails
        // here with a ClassCastException.
        oauthService = (SecuriumOAuth20Service) builder.build(SecuriumOAuth2Api.InstanceHolder.INSTANCE);
    }

    /**
     * Plain store lookup without the lock or any network call; the methods below treat a null
     * result as an unknown account.
     */
    public SharedAccount getAccount(AccountKey key) {
        return accountStore.findAccount(key);
    }

    /**
     * Requests a fresh token with the password grant and saves it. Returns the access token with
     * the device id and name from the response, or with nulls when the response is a plain OAuth2
     * token. Throws AccountException when called on the main thread or when the service returns no
     * token.
     */
    public TokenResult requestTokenSync(Context context, AccountKey accountKey, String password) throws AccountException, IOException, InterruptedException, ExecutionException {
        // The request blocks on network I/O for up to the timeouts, so the main thread is refused
        // before any work starts.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new AccountException("SharedAccountManager.getTokenSync(): this method must not be called from UI thread");
        }

        String deviceId=null, deviceName=null;
        synchronized (lock) {
            try {
                // productId lives on the shared API instance, so it is set inside the lock right
                // before the request that reads it.
                SecuriumOAuth2Api.InstanceHolder.INSTANCE.productId = accountKey.productId;
                String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                String scope = m.a0.l_2.e();
                String username = accountKey.displayName;

                String logMsg = "requesting accessToken using credentials [" +
                        accountKey.productId + ", " + accountKey.username + "," + accountKey.domain + ", *******]";
                OAuth2AccessToken token = oauthService.getAccessTokenByPassword(
                        accountKey.username,
                        accountKey.domain, password, androidId, scope);
                // instanceof is false for a null token, so this runs without error before the null
                // check below, and the device fields then stay null.
                if (token instanceof SecuriumAccessToken) {
                    deviceId = ((SecuriumAccessToken) token).deviceId;
                    deviceName = ((SecuriumAccessToken) token).deviceName;
                    // Apply allocated username only if domainName is empty
                    if (deviceId != null && deviceName != null && accountKey.domain == null) {
                        // Example: deviceId "d7" and deviceName "n2" with a null domain give the
                        // username "d7@n2".
                        username = deviceId + "@" + deviceName;
                    }
                }
                if (token == null) {
                    throw new AccountException("Empty response");
                }
                logMsg = "accessToken requested: " + token.getAccessToken();
                Date expiresAtDate = null;
                // A lifetime of zero or less leaves the expiry null. Example: expiresIn 3600 gives
                // now plus 3,600,000 ms.
                if (token.getExpiresIn() > 0) {
                    expiresAtDate = new Date();
                    expiresAtDate.setTime(expiresAtDate.getTime() + token.getExpiresIn() * 1000);
                }
                // Save the token
                // A new record is stored under the username and domain returned with the token, if any.
                AccountKey realAccountKey = deviceId == null ? accountKey :
                        new AccountKey(accountKey.productId, deviceId, deviceName, username);
                // The lookup uses the caller's key, while a new record is created under
                // realAccountKey, so the two differ when the response carried device fields.
                SharedAccount record = accountStore.findAccount(accountKey);
                // If this is first log in, insert a new record
                if (record == null) {
                    record = new SharedAccount(realAccountKey);
                    record.password = password;
                    record.accessToken = token.getAccessToken();
                    record.refreshToken = token.getRefreshToken();
                    record.tokenExpiresAt = expiresAtDate;
                    accountStore.addAccountRecord(record);
                } else {
                    // Update if record exists
                    if (password != null) record.password = password;
                    record.accessToken = token.getAccessToken();
                    // A null refresh token or a null expiry from this response keeps the stored
                    // value, just as a null password did above.
                    if (token.getRefreshToken() != null) {
                        record.refreshToken = token.getRefreshToken();
                    }
                    if (expiresAtDate != null) record.tokenExpiresAt = expiresAtDate;
                    accountStore.updateAccount(record);
                }
                return new TokenResult(token.getAccessToken(), deviceId, deviceName);
            } catch (Exception ex) {
                // The exception is rethrown unchanged, so checked types such as IOException reach
                // the caller as declared.
                String logMsg = "failed to obtain accessToken: " + ex.getLocalizedMessage();
                throw ex;
            }
        }
    }

    /**
     * Obtains valid accessToken. Either from cache or by requesting new using refreshToken.
     * Token is saved to cache.
     */
    public TokenResult getTokenSync(Context context, AccountKey key) {
        // Any Throwable from the body, checked or not, is rethrown unchanged through sneakyThrow.
        // This method therefore declares no exceptions, yet callers can still receive
        // AccountException or IOException.
        try {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                throw new AccountException("SharedAccountManager.getTokenSync(): this method must not be called from UI thread");
            }
            synchronized (lock) {
                try {
                    SharedAccount account = accountStore.findAccount(key);
                    boolean needsUpdate = true;
                    // Use existing token if not expired
                    if (account != null && account.accessToken != null) {
                        // Example: a token expiring 20 s from now is below now plus 30 s and is
                        // refreshed, while one expiring in 60 s is returned as is. A null expiry
                        // always forces a refresh.
                        needsUpdate = account.tokenExpiresAt == null ||
                                account.tokenExpiresAt.getTime() < ((new Date()).getTime() + EXPIRY_MARGIN_MS);
                        if (!needsUpdate) {
                            String logMsg = "using accessToken: " + account.accessToken;
                            // The cached path returns the account's username and domain in the two
                            // fields that requestTokenSync fills with the device id and name.
                            return new TokenResult(account.accessToken, account.username, account.domain);
                        }
                    }
                    // Use refresh token
                    SecuriumOAuth2Api.InstanceHolder.INSTANCE.productId = key.productId;
                    String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    String scope = m.a0.l_2.e();
                    // An account whose access token is missing or stale, but which has a refresh
                    // token, reaches this branch.
                    if (account != null && account.refreshToken != null) {
                        String logMsg = "refreshing accessToken using refreshToken: " + account.refreshToken;
                        OAuth2AccessToken token = null;
                        try {
                            // Only a token error response clears the stored tokens; network or
                            // other failures leave them in place.
                            token = oauthService.refreshAccessToken(account.refreshToken, androidId, scope);
                        } catch (OAuth2AccessTokenErrorResponse e) {
                            // The refresh token was rejected, so the stored tokens are cleared
                            accountStore.clearTokens(key);
                            throw e;
                        }
                        logMsg = "accessToken refreshed: " + ((token == null) ? null : token.getAccessToken());
                        if (token == null) {
                            throw new AccountException("Empty response");
                        }
                        Date expiresAtDate = null;
                        // Same rule as requestTokenSync: a non-positive lifetime keeps the
                        // previous expiry.
                        if (token.getExpiresIn() > 0) {
                            expiresAtDate = new Date();
                            expiresAtDate.setTime(expiresAtDate.getTime() + token.getExpiresIn() * 1000);
                        }
                        // Save the token
                        account.accessToken = token.getAccessToken();
                        if (token.getRefreshToken() != null) {
                            account.refreshToken = token.getRefreshToken();
                        }
                        if (expiresAtDate != null) account.tokenExpiresAt = expiresAtDate;
                        accountStore.updateAccount(account);
                        // Unlike the cached path, a refreshed token is returned with null identity
                        // fields.
                        return new TokenResult(token.getAccessToken(), null, null);
                    } else if (account == null) {
                        throw new AccountException("Account not found");
                    } else {
                        throw new AccountException("Refresh token not found");
                    }
                } catch (Exception ex) {
                    String logMsg = "failed to obtain accessToken: " + ex.getLocalizedMessage();
                    throw ex;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure turns the cast to T into a no-op, so the original throwable is thrown
        // without a throws clause being required. The RuntimeException return type lets callers
        // write throw sneakyThrow(...) so the compiler sees the path end.
        throw (T) thrown;
    }
}
