/*
 * Boolean consumer that drops each emitted value without any effect.
 */
package app.session

object IgnoreBooleanConsumer : io.reactivex.functions.Consumer<Boolean> {
	override fun accept(result: Boolean?) {
	}
}
