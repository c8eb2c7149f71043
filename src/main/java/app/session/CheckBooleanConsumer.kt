/*
 * Boolean consumer that discards every value it receives from a stream.
 */
package app.session

object CheckBooleanConsumer : io.reactivex.functions.Consumer<Boolean> {
	override fun accept(result: Boolean?) {
	}
}
