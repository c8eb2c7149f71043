/*
 * Describes an OAuth 2.0 provider whose token and authorization URLs embed productId as a
 * host-name label, and plugs in its own token extractor and service class. The one instance lives
 * in InstanceHolder, so productId is shared state that must be assigned before either endpoint
 * getter runs. Until then, both getters throw a RuntimeException. createService passes this API
 * into SecuriumOAuth20Service, which is where the device-aware requests are built.
 */
package app.account.token;

import com.github.scribejava.core.builder.api.DefaultApi20;
import com.github.scribejava.core.extractors.TokenExtractor;
import com.github.scribejava.core.httpclient.HttpClient;
import com.github.scribejava.core.httpclient.HttpClientConfig;
import com.github.scribejava.core.model.OAuth2AccessToken;
import com.github.scribejava.core.oauth.OAuth20Service;

import java.io.OutputStream;
import java.util.Locale;

import app.sdk.auth.core.account.extractor.SecuriumTokenExtractor;

/**
 * OAuth 2.0 API whose endpoints are built from the product id.
 */
public class SecuriumOAuth2Api extends DefaultApi20 {

    /**
     * Read again on each endpoint call, so a later assignment changes the URLs used from then on.
     */
    public String productId;

    private SecuriumOAuth2Api() {}

    public static class InstanceHolder {
        public static final SecuriumOAuth2Api INSTANCE = new SecuriumOAuth2Api();
    }

    @Override
    public String getAccessTokenEndpoint() {
        if(productId == null) {
            throw new RuntimeException("SecuriumOAuth2Api.getAccessTokenEndpoint(): productId is not set. Call setProductId() first");
        }
        // Locale.ENGLISH keeps String.format independent of the device locale, and the product id
        // fills the first host label.
        return String.format(Locale.ENGLISH, "https://%s.auth-host.example/oauth/v2/token", productId);
    }

    @Override
    public TokenExtractor<OAuth2AccessToken> getAccessTokenExtractor() {
        return SecuriumTokenExtractor.instance();
    }

    @Override
    public String getAuthorizationBaseUrl() {
        if(productId == null) {
            throw new RuntimeException("SecuriumOAuth2Api.getAuthorizationBaseUrl(): productId is not set. Call setProductId() first");
        }
        return String.format(Locale.ENGLISH, "https://%s.auth-host.example/oauth/v2", productId);
    }

    @Override
    public OAuth20Service createService(String apiKey, String apiSecret, String callback, String scope, OutputStream debugStream, String state, String responseType, String userAgent, HttpClientConfig httpClientConfig, com.github.scribejava.core.httpclient.HttpClient httpClient) {
        return new SecuriumOAuth20Service(this, apiKey, apiSecret, callback, scope, state, responseType, userAgent, httpClientConfig, httpClient);
    }
}
