package app.session

/**
 * Encryption emits nothing worth handling; only errors and completion matter.
 */
object VoidConsumer : q.c.b0.e<Void?> {
	override fun accept(result: Void?) {}
}
