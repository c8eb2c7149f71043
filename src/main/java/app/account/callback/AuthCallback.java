package app.account.callback;

/**
 * Callback while authenticating user.
 */
public interface AuthCallback {

    /**
     * Called when authentication starts.
     */
    void onStart();

    /**
     * Called when authentication finishes.
     */
    void onFinish();

    /**
     * Delivers a titled message to show to the user while authentication is in progress.
     */
    void onMessage(String title, String message);
}
