package app.service;

import app.presence.AccountManager2;

/**
 * The current-account manager under the name the conversation screen uses: it hands out the one
 * AccountManager2.
 */
public final class AccountService {

    private AccountService() {
    }

    public static AccountManager2 getInstance() {
        // Pure delegation; LoginManager returns the same AccountManager2 instance.
        return AccountManager2.getInstance();
    }
}
