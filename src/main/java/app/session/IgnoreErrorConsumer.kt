package app.session

/**
 * Drops every error, so a failure in the unlocked-state stream is never reported.
 */
object IgnoreErrorConsumer : q.c.b0.e<Throwable> {
	override fun accept(error: Throwable?) {
	}
}
