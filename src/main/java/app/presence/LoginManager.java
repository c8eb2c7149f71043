package app.presence;

/**
 * The current-account manager under the name the connection service uses: it hands out the one
 * AccountManager2.
 */
public final class LoginManager {

    private LoginManager() {
    }

    public static AccountManager2 getInstance() {
        // Pure delegation, so it always returns AccountManager2's single instance.
        return AccountManager2.getInstance();
    }
}
