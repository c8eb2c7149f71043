/*
 * Data class pairing a fingerprint value string with a device string, compared by both.
 */
package app.otr

data class OtrFingerprint(
        val value: String,
        val device: String
)
