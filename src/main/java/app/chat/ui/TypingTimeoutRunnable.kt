package app.chat.ui

/** Posted after each keystroke: when it runs, typing has stopped. */
class TypingTimeoutRunnable(val presenter: ConversationPresenter) : Runnable {
    override fun run() {
        // Only the presenter is held, so a pending post keeps no fragment alive.
        presenter.stopTyping()
    }
}
