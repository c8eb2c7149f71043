/*
 * Sends blocking OAuth 2.0 token requests that add device fields to the library's standard
 * password and refresh grants. Each method builds the base request through the superclass and
 * appends device_id and device_name as body parameters. It then sends the request with
 * sendAccessTokenRequestSync, so the caller waits and gets back the token parsed by the extractor
 * that the API supplies.
 */
package app.account.token;

import com.github.scribejava.core.builder.api.DefaultApi20;
import com.github.scribejava.core.httpclient.HttpClient;
import com.github.scribejava.core.httpclient.HttpClientConfig;
import com.github.scribejava.core.model.OAuth2AccessToken;
import com.github.scribejava.core.model.OAuthRequest;
import com.github.scribejava.core.oauth.OAuth20Service;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

/** Adds password grant and refresh requests that carry a device id and device name */
public class SecuriumOAuth20Service extends OAuth20Service {
    public SecuriumOAuth20Service(DefaultApi20 api, String apiKey, String apiSecret, String callback, String scope, String state, String responseType, String userAgent, HttpClientConfig httpClientConfig, com.github.scribejava.core.httpclient.HttpClient httpClient) {
        super(api, apiKey, apiSecret, callback, scope, state, responseType, userAgent, httpClientConfig, httpClient);
    }

    public OAuth2AccessToken getAccessTokenByPassword(String username, String domain, String password, String deviceId, String deviceName) throws IOException, InterruptedException, ExecutionException {

        OAuthRequest request = createAccessTokenPasswordGrantRequest(username, password);
        request.addBodyParameter("device_id", deviceId);
        request.addBodyParameter("device_name", deviceName);
        // The domain parameter is sent only when non-null; with null, the request is the plain
        // password grant plus the device fields.
        if(domain != null) {
            request.addBodyParameter("domain", domain);
        }
        return sendAccessTokenRequestSync(request);
    }

    public OAuth2AccessToken refreshAccessToken(String refreshToken, String deviceId, String deviceName) throws IOException, InterruptedException, ExecutionException {
        // Unlike the password grant, a refresh never sends a domain.
        OAuthRequest request = createRefreshTokenRequest(refreshToken);
        request.addBodyParameter("device_id", deviceId);
        request.addBodyParameter("device_name", deviceName);
        return sendAccessTokenRequestSync(request);
    }
}
