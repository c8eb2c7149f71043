package app.crypto.state

/**
 * Represents a status change.
 */
internal class StatusEvent(var status: SessionState, var error: Exception?) {

    /**
     * Mirrors the status enum, so UNENCRYPTED and IN_PROGRESS read as false.
     */
    val isEncrypted: Boolean
        get() = status.isEncrypted
}
