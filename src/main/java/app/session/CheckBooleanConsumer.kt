package app.session

/**
 * The boolean from a key unlock is received but not checked.
 */
object CheckBooleanConsumer : q.c.b0.e<Boolean> {
	override fun accept(result: Boolean?) {
	}
}
