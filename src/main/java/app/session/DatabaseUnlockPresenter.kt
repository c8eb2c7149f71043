/*
 * Drives the database lock screen: supplies the hint, takes passwords and security codes, and
 * listens for fingerprint results. The mode starts at DECRYPT_DATABASE and becomes NORMAL once the
 * backend reports the database unlocked. Registering a fragment starts a fingerprint listen whose
 * key unlocks the screen and then the database, and unregistering disposes that listen. Backend
 * errors show as toasts.
 */
package app.session

import android.content.Context
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.presence.CallManager
import d.a.a.a.s0.LocaleHelper as AppResources
import app.security.DatabaseSecurityManager as DatabaseBackend
import app.security.lock.SecurityManager
import com.tordevia.swiss.securium.BaseActivity
import com.tordevia.swiss.securium.R
import java.lang.ref.WeakReference

class DatabaseUnlockPresenter(private val context: Context) : SecurityManager.LockScreen {

	/**
	 * Decides the hint, the fingerprint flag and whether registerFragment listens.
	 */
	private var mode: Mode = Mode.DECRYPT_DATABASE
	/**
	 * Every submission reaches getPasswordStream subscribers, and a null arrives as an empty
	 * string.
	 */
	private val passwordSubject = io.reactivex.subjects.PublishSubject.create<String>()
	private var decryptDisposable: io.reactivex.disposables.Disposable? = null

	fun setMode(mode: Mode) {
		this.mode = mode
	}

	init {
		// Only true changes the mode, so a later false keeps NORMAL, and stream errors are
		// dropped.
		DatabaseBackend.getInstance().unlockedState
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe({ unlocked: Boolean ->
					if (unlocked) {
						setMode(Mode.NORMAL)
					}
				}, IgnoreErrorConsumer)
	}

	/**
	 * Encrypts the database with the entered password.
	 */
	override fun logPassword(password: String?) {
		// A null password means no security code, and on completion this flag becomes
		// popupEnabled.
		val usesSecurityCode = password != null
		DatabaseBackend.getInstance().encryptDatabase(context, password, usesSecurityCode)
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(VoidConsumer, {
					showToast("Database not decrypted: " + it.localizedMessage)
				}, SetDecryptEnabledAction(usesSecurityCode))
	}

	private fun decryptDatabase(password: String) {
		DatabaseBackend.getInstance().unlockWithKey(password)
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(CheckBooleanConsumer, {
					showToast(it.localizedMessage)
				}, NoOpCompletionAction)
	}

	override fun isFingerprintActive(): Boolean {
		return mode != Mode.NORMAL
	}

	override fun submitPassword(password: String?) {
		passwordSubject.onNext(password ?: "")
		// Only a real password is tried as a security code.
		if (password != null) {
			DatabaseBackend.getInstance().unlockWithSecurityCode(password)
					.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
					.subscribe(IgnoreBooleanConsumer, {
						showToast("Database not decrypted: " + it.localizedMessage)
					}, NoOpAction)
		}
	}

	override fun registerFragment(fragment: androidx.fragment.app.Fragment) {
		// Held weakly so the listen does not keep a closed fragment alive.
		val weakFragment = WeakReference(fragment)
		val store = DatabaseBackend.getInstance().store.getKeystore()
		// Listens only in DECRYPT_DATABASE mode with a keystore.
		if (mode == Mode.DECRYPT_DATABASE && store != null) {
			// An earlier listen is disposed first, so repeated registrations never overlap.
			decryptDisposable?.let {
				if (!it.isDisposed) {
					it.dispose()
				}
			}
			val method = d.n.a.i.RSA
			// the position of the encryption method selects the decryption source
			decryptDisposable = when (method.ordinal) {
				0 -> {
					// A failure building the source becomes an error stream, shown by the toast
					// handler below.
					try {
						io.reactivex.Observable.create<d.n.a.q.b>(d.n.a.b(d.n.a.j_2(context), d.n.a.a(context, "SwissSecuriumLogin", true), store, d.n.a.d_2()))
					} catch (ex: Exception) {
						io.reactivex.Observable.error<d.n.a.q.b>(ex)
					}
				}
				1 -> {
					try {
						io.reactivex.Observable.create<d.n.a.q.b>(d.n.a.o_2(d.n.a.j_2(context), d.n.a.n_2(context, "SwissSecuriumLogin", true), store, d.n.a.d_2()))
					} catch (ex: Exception) {
						io.reactivex.Observable.error<d.n.a.q.b>(ex)
					}
				}
				else -> io.reactivex.Observable.error<d.n.a.q.b>(IllegalArgumentException("Unknown decryption method: $method"))

			}.subscribe({ result: d.n.a.q.b ->
				when (result.b()) {
					d.n.a.q.d_2.HELP -> showToast(result.a())
					d.n.a.q.d_2.FAILED -> {
						val text = "Fingerprint not recognized, try again!"
						val duration = Toast.LENGTH_SHORT
						Toast.makeText(context, text, duration).show()
					}
					d.n.a.q.d_2.AUTHENTICATED -> {
						// Stops before reading the key when the result does not confirm success.
						if (!result.c()) {
							throw IllegalAccessError("Fingerprint authentication was not successful, cannot access decryption result")
						}
						val key = result.c
						val f = weakFragment.get()
						val activity = f?.activity as AppCompatActivity?
						if (activity != null) {
							SecurityManager.getInstance().unlock(activity, null)
						}
						decryptDatabase(key)
					}
					else -> {
					}
				}
			}, {
				showToast(it.message)
			})
		}
	}

	override fun getHint(): String? {
		// NORMAL, like any other unlisted mode, gives no hint.
		return when (mode) {
			Mode.DECRYPT_DATABASE -> AppResources.resources.getString(R.string.enter_database_pass)
			Mode.ENABLE_ENCRYPTION_SECURITY_CODE -> AppResources.resources.getString(R.string.enter_security_code_twice)
			else -> null
		}
	}

	override fun unregisterFragment(fragment: androidx.fragment.app.Fragment) {
		// Ends the fingerprint listen started by registerFragment.
		decryptDisposable?.dispose()
		decryptDisposable = null
		// requireActivity throws when the fragment is detached, and only a BaseActivity restarts
		// its lock timer.
		val activity = fragment.requireActivity()

		if (activity is BaseActivity) {
			activity.restartLockTimer()
		}
	}

	/**
	 * The lock is suppressed while a call is in progress.
	 */
	override fun isLockSuppressed(): Boolean {
		return CallManager.getInstance().hasCall()
	}

	private fun showToast(text: String?) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show()
	}

	/** The submitted passwords, for SecuriumApplication.getStatusStream. */
	fun getPasswordStream(): io.reactivex.Observable<String> = passwordSubject
}
