/*
 * Extends the OAuth 2.0 access token with the given device id and device name, and leaves every
 * token field and the raw response to the superclass.
 */
package app.account.token;

import com.github.scribejava.core.model.OAuth2AccessToken;

/** Access token that also carries a device id and device name */
public class SecuriumAccessToken extends OAuth2AccessToken {

    public SecuriumAccessToken(String accessToken, String tokenType, Integer expiresIn, String refreshToken, String scope, String deviceId, String deviceName, String response) {
        super(accessToken, tokenType, expiresIn, refreshToken, scope, response);
        this.deviceId = deviceId;
        this.deviceName = deviceName;
    }

    public String deviceId;
    public String deviceName;
}
