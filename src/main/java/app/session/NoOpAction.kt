/*
 * RxJava action that does nothing, used as an empty completion callback.
 */
package app.session

object NoOpAction : io.reactivex.functions.Action {
	override fun run() {}
}
