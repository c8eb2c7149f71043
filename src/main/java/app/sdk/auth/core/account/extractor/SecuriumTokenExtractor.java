package app.sdk.auth.core.account.extractor;

import app.account.token.SecuriumAccessToken;

import com.github.scribejava.core.extractors.OAuth2AccessTokenJsonExtractor;
import com.github.scribejava.core.model.OAuth2AccessToken;

import java.util.regex.Pattern;

/**
 * Reads the token endpoint's JSON answer into a {@link SecuriumAccessToken}: the standard OAuth 2
 * fields, plus the "device_id" and "device_name" the server returns for the account (its XMPP user
 * name and domain).
 */
public class SecuriumTokenExtractor extends OAuth2AccessTokenJsonExtractor {
    /**
     * \S*? cannot cross whitespace, so a value containing a space is not matched at all.
     */
    private static final Pattern DEVICE_ID = Pattern.compile("\"device_id\"\\s*:\\s*\"(\\S*?)\"");
    private static final Pattern DEVICE_NAME = Pattern.compile("\"device_name\"\\s*:\\s*\"(\\S*?)\"");

    private static final SecuriumTokenExtractor INSTANCE = new SecuriumTokenExtractor();

    /**
     * Protected rather than private so subclasses remain possible; instance() hands out the shared
     * one.
     */
    protected SecuriumTokenExtractor() {
    }

    public static SecuriumTokenExtractor instance() {
        return INSTANCE;
    }

    @Override
    protected OAuth2AccessToken createToken(String accessToken, String tokenType, Integer expiresIn,
                                            String refreshToken, String scope, String response) {
        // false: a missing device field gives null instead of an exception.
        String deviceId = extractParameter(response, DEVICE_ID, false);
        String deviceName = extractParameter(response, DEVICE_NAME, false);
        return new SecuriumAccessToken(accessToken, tokenType, expiresIn, refreshToken, scope, deviceId, deviceName, response);
    }
}
