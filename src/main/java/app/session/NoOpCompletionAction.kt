/*
 * Another RxJava action with an empty body, for ignored completion events.
 */
package app.session

object NoOpCompletionAction : io.reactivex.functions.Action {
	override fun run() {}
}
