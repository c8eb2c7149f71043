/*
 * Outcome of an Smp exchange: VERIFIED, or one of three endings that are not verified.
 */
package app.crypto.state

internal enum class SmpResult {
    VERIFIED,
    ERROR,
    ABORTED,
    FAILED
}
