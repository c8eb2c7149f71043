/*
 * Error consumer that swallows every throwable without reporting it anywhere.
 */
package app.session

object IgnoreErrorConsumer : io.reactivex.functions.Consumer<Throwable> {
	override fun accept(error: Throwable?) {
	}
}
