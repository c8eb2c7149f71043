package app.session

/**
 * What the security-code screen is for: opening the encrypted local storage, setting the code that
 * encrypts it, or nothing (the storage is open).
 */
enum class SessionMode {
    /**
     * The storage is already open; no code is asked for.
     */
    NORMAL,
    ENABLE_ENCRYPTION_SECURITY_CODE,
    DECRYPT_DATABASE
}
