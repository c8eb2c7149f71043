package app.security

/**
 * Set by refreshState from the settings file; INITIAL only until the first refresh.
 */
enum class PassphraseState {
    INITIAL,

    /** No passphrase found. Need to generate and store */
    NOT_GENERATED,

    /** Found encrypted passphrase */
    ENCRYPTED,

    /** Found plain passphrase */
    PLAIN
}
