package app.session

/**
 * Completion of a key unlock needs no further step.
 */
object NoOpCompletionAction : q.c.b0.a {
	override fun run() {}
}
