package app.account.token;

import java.util.Date;

/** Models a shared account to be stored in the Android AccountManager. */
public class SharedAccount {
    /**
     * Builds the key of this shared account
     * @return a new account key that corresponds to this shared account
     */
    public AccountKey toAccountKey() {
        // Throws if productId, username or accountName is null, because the AccountKey constructor
        // requires them.
        return new AccountKey(productId, username, domain, accountName);
    }

    /** Creates an empty account. */
    public SharedAccount() {}

    /** Creates an account from the values of the given key. */
    public SharedAccount(AccountKey key) {
        productId = key.productId;
        username = key.username;
        domain = key.domain;
        // The key's displayName becomes accountName; password and token fields stay null.
        accountName = key.displayName;
    }

    public String productId;
    public String username;
    public String domain;
    public String accountName;
    public String password;
    public String accessToken;
    public Date tokenExpiresAt;
    public String refreshToken;
}
