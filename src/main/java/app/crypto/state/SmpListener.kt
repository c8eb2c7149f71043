package app.crypto.state

/**
 * Callbacks carry the contact and account so one listener can serve several sessions.
 */
internal interface SmpListener {

    fun onStatusEvent(contact: String, account: String, event: StatusEvent)

    fun onSmpMessage(contact: String, account: String, message: SmpMessage)
}
