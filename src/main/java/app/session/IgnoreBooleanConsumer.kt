package app.session

/**
 * The unlock result is ignored here; failures are shown by the error callback.
 */
object IgnoreBooleanConsumer : q.c.b0.e<Boolean> {
	override fun accept(result: Boolean?) {
	}
}
