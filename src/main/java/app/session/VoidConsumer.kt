/*
 * Consumer of Void values that ignores each one it is given.
 */
package app.session

object VoidConsumer : io.reactivex.functions.Consumer<Void?> {
	override fun accept(result: Void?) {}
}
