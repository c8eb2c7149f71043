/*
 * Names which side asked or answered in the exchange, with NONE for no step.
 */
package app.crypto.state

internal enum class SmpAction {
    NONE,
    I_ASKED,
    THEY_ASKED,
    I_ANSWERED
}
