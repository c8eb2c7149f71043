package app.account.token;

/**
 * The outcome of a token request: the access token, and the XMPP user name and domain that the
 * server allocated for the account, when it sent them.
 */
public class TokenResult {
    public final String token;
    public final String realUsername;
    public final String jabberDomain;

    /**
     * All fields are final, so a result never changes once built.
     */
    public TokenResult(String token, String realUsername, String jabberDomain) {
        this.token = token;
        this.realUsername = realUsername;
        this.jabberDomain = jabberDomain;
    }
}
