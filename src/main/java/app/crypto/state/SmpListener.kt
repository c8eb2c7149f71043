/*
 * Callback pair that receives session status changes and Smp messages, each tagged with an account
 * and a contact.
 */
package app.crypto.state

internal interface SmpListener {

    fun onStatusEvent(account: String, contact: String, event: StatusEvent)

    fun onSmpMessage(account: String, contact: String, message: SmpMessage)
}
