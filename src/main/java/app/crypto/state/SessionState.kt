package app.crypto.state

/**
 * Represents the current session state.
 */
enum class SessionState {

    UNENCRYPTED,

    IN_PROGRESS,

    /**
     * Connection is encrypted but the identity is unknown.
     */
    ESTABLISHED_UNVERIFIED,

    /**
     * Connection is encrypted, but still in the verification phase.
     */
    VERIFICATION_IN_PROGRESS,

    /**
     * Same as ESTABLISHED_UNVERIFIED, but the identity was verified.
     */
    ESTABLISHED_VERIFIED;

    /**
     * Only the three established or verifying states count as encrypted; a handshake still in
     * progress does not.
     */
    val isEncrypted: Boolean
        get() = when (this) {
            UNENCRYPTED, IN_PROGRESS -> false
            ESTABLISHED_UNVERIFIED, VERIFICATION_IN_PROGRESS, ESTABLISHED_VERIFIED -> true
        }
}
