package app.session

import android.content.Context
import android.content.Intent
import android.os.Handler
import app.broadcast.BroadcastHelper
import app.security.DatabaseSecurityManager as DatabaseBackend
import app.settings2.SettingsHolder

/**
 * provides information about the current state of the application. The state can either be
 * active, background or inactive
 */
class SessionTracker(val context: Context) {

	companion object {
		/**
		 * The handler is shared by every tracker, so removeCallbacks only clears runnables this
		 * instance posted.
		 */
		private val handler = Handler()
	}

	/** The application's resources, read by the settings for their keys. */
	val resources: android.content.res.Resources get() = context.resources

	var isExiting = false
	var hasLaunched = false
	private var activeCount = 0
	private val updateStateAction = { this.updateState() }
	// one instance, so that a pending delayed update can be removed again
	private val updateStateRunnable = CallbackRunnable(updateStateAction)
	var state = SessionStatus.INACTIVE
		private set

	fun acquire() {
		// Cancels a pending delayed update, so a release followed by an acquire within one second
		// never leaves ACTIVE.
		handler.removeCallbacks(updateStateRunnable)
		activeCount++
		updateState()
	}

	/**
	 * The state change is delayed one second so that a quick release and acquire, as between two
	 * screens, does not flicker to background.
	 */
	fun release() {
		activeCount--
		handler.postDelayed(updateStateRunnable, 1000L)
	}

	/**
	 * Broadcasts only on a real transition; repeated calls with the same count send nothing.
	 */
	private fun updateState() {
		if (activeCount > 0 && state != SessionStatus.ACTIVE) {
			state = SessionStatus.ACTIVE
			SettingsHolder.sharedInstance().disconnectedAfterOffline = false
			BroadcastHelper.instance.sendBroadcast(Intent("became_active"))
		} else if (activeCount <= 0 && state == SessionStatus.ACTIVE) {
			// isExiting picks INACTIVE over BACKGROUND once the count drops to zero or below.
			if (isExiting) {
				state = SessionStatus.INACTIVE
				BroadcastHelper.instance.sendBroadcast(Intent("became_inactive"))
			} else {
				state = SessionStatus.BACKGROUND
				BroadcastHelper.instance.sendBroadcast(Intent("became_background"))
			}
		}
	}

	val isDatabaseOpen: Boolean
		get() = DatabaseBackend.getInstance().isUnlocked

	// Under the names the Java callers use (SecuriumApplication, BaseActivity, ConnectionChangeReceiver).
	fun isDbOpen(): Boolean = isDatabaseOpen

	fun isDatabaseRetrieved(): Boolean = isDatabaseOpen

	fun onActivityStarted() = acquire()

	fun onActivityStopped() = release()

	/** Sets the state without a broadcast: the app's start sets BACKGROUND when it keeps its own connection. */
	fun changeState(value: SessionStatus) {
		state = value
	}
}
