/*
 * Adapts a Kotlin lambda to Runnable so handlers can post it.
 */
package app.session

class CallbackRunnable(private val callback: () -> Unit) : Runnable {
	override fun run() {
		callback()
	}
}
