package app.chat.ui

/** A resource picked in the chooser: the OTR session starts with that resource. */
class PresenceSelectedListener(val fragment: ChatFragment) : (String) -> Unit {
    override fun invoke(resource: String) {
        fragment.presenter.startOtrSession(resource)
        // Either step may yield null; the dismiss is then skipped.
        fragment.presenceDialog?.get()?.dismiss()
    }
}
