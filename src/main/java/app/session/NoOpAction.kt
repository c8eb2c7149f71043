package app.session

/**
 * Completion needs no action after a security-code unlock.
 */
object NoOpAction : q.c.b0.a {
	override fun run() {}
}
