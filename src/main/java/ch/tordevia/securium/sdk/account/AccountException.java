package ch.tordevia.securium.sdk.account;

/**
 * Checked exception for account errors.
 */
public class AccountException extends Exception {

    /**
     * Creates an exception wrapping a cause.
     *
     * @param cause underlying cause
     */
    public AccountException(Throwable cause) {
        // The cause's message becomes this exception's message, so callers can log it without
        // unwrapping.
        super(cause);
    }

    /**
     * Creates an exception with an explicit message.
     *
     * @param message error message
     */
    public AccountException(String message) {
        super(message);
    }
}
