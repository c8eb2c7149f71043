/*
 * Identifies a shared account by product id, username, domain and display name, and tests whether
 * a stored product id, username and domain refer to it. The constructor throws a RuntimeException
 * for a null product id, username or display name, but domain may be null.
 */
package app.account.token;

/** Identifies a {@link SharedAccount} */
public class AccountKey {
    public AccountKey(String productId, String username, String domain, String displayName) {
        if(productId == null) throw new RuntimeException("productId must be non-null");
        this.productId = productId;

        if(username == null) throw new RuntimeException("username must be non-null");
        if(username.contains("@")) {
            this.username = username.substring(0, username.indexOf("@"));
        } else {
            this.username = username;
        }

        this.domain = domain; //allowed to be null

        if(displayName == null) throw new RuntimeException("displayName must be non-null");
        this.displayName = displayName;

        // Built from the argument, not the trimmed field, so "ann@x" with domain "corp" gives
        // "ann@x_at_corp".
        this.matchKey = username + "_at_" + domain;
    }

    /**
     * Determines if the provided credentials match this account key
     * @return true if the credentials match. false otherwise
     */
    public boolean matches(String productId, String username, String domain) {
        boolean exactMatch = false;
        if(this.productId.equals(productId)) {
            // A key without a domain accepts any domain here, null included.
            if((this.domain == null || this.domain.equals(domain)) && this.username.equals(username)) {
                exactMatch = true;
            }
        }
        // Fallback: with a non-null domain, a username equal to matchKey also matches. For
        // example, key ("p","ann","corp") matches username "ann_at_corp".
        return exactMatch || (this.productId.equals(productId) && this.domain != null && matchKey.equals(username));
    }

    public String productId;
    public String username;
    public String domain;
    public String displayName;
    public String matchKey;
}
