package app.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.RecyclerView;

import com.tordevia.swiss.securium.R;
import com.tordevia.swiss.securium.application.SecuriumApplication;
import com.tordevia.swiss.securium.preference.BaseSoundPreference;
import com.tordevia.swiss.securium.preference.SecurityLevelPreference;

import app.session.SessionMode;

import app.security.DatabaseSecurityManager;
import d.a.a.a.s0.LocaleHelper;
import app.settings2.SettingsHolder;
import app.ui.background.Marker;
import app.sound.dialog.SoundPreferenceDialogFragment;

import app.security.lock.SecurityManager;
import app.securitycode.SecurityPrefs;

import d.n.a.j_2;
import d.n.a.n_2;
import d.n.a.p_2;

import m.a0.l_2;
import m.u.f;

import q.c.o_2;

/**
 * Settings screen for the security level. Levels 1 to 4 are driven by the slider, by this screen's
 * dialogs and by shared-preference changes, and the lock, security code, encryption and
 * fingerprint steps are chained through securityLevelSubject.
 */
public class SecuritySettingsFragment extends SettingsFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Static, so it outlives any one instance; it is set in b() from the stored setting being at
	 * least 4 and cleared whenever a lower level is applied.
	 */
	public static boolean pendingAuthCheck;

	public Integer originalToolbarColor = null;

	public Integer pendingToolbarColor = null;

	public Toolbar toolbar = null;

	public SecurityLevelPreference securityLevelPreference;

	public boolean lockDialogOpen = false;

	public boolean unlockDialogOpen = false;

	public q.c.f0.d_2<Integer> securityLevelSubject;

	public q.c.a0.c encryptionDisposable;

	public q.c.a0.c loginDisposable;

	public boolean encryptionPending = false;

	public q.c.a0.c levelTimerDisposable;

	@SuppressWarnings("deprecation")
	@Override
	public void b(final Bundle state) {
		super.b(state);

		m.u.j_2 pm = this.c0;
		pm.f = "SettingsHolder";
		pm.c = null;
		i(R.xml.preferences);

		// Only a stored value of 4 or more leaves the authorization chain pending; any other value
		// makes the first step of the level-4 pipeline map to 1.
		pendingAuthCheck = SettingsHolder.getGlobalInstance().getIntSetting() >= 4;
	}

	@Override
	public Fragment P0() {
		return this;
	}

	@SuppressLint("RestrictedApi")
	@Override
	public RecyclerView.g b(PreferenceScreen prefScreen) {
		return new m.u.g(prefScreen) {
			@SuppressLint("RestrictedApi")
			@Override
			public void b(m.u.l_2 holder, int position) {
				super.b(holder, position);
				final Preference preference = d(position);
				if (preference instanceof PreferenceCategory) {
					fixPaddingOf(SecuritySettingsFragment.this, holder.a_4);
				} else {
					View widgetFrame = holder.a_4
						.findViewById(R.id.preference_icon_frame);
					if (widgetFrame != null) {
						widgetFrame.setVisibility(
								(preference.f() != null) ? View.VISIBLE : View.GONE
						);
					}
				}
			}
		};
	}

	@Override
	public void a(Bundle savedInstanceState, String rootKey) {
	}

	@Override
	public void s0() {
		super.s0();
		// Stops the level-4 pipeline when the view goes away, so it cannot call back into a
		// detached fragment.
		if (levelTimerDisposable != null) {
			if (!levelTimerDisposable.a()) {
				levelTimerDisposable.dispose();
			}
			levelTimerDisposable = null;
		}
	}

	@Override
	public void a(View view, Bundle savedInstance) {
		super.a(view, savedInstance);
		toolbar = K.findViewById(R.id.asc_toolbar);
		toolbar.setTitle(R.string.pref_title_security);
	}

	@Override
	public void o0() {
		// Puts back the color captured before the first tint; if the toolbar was never tinted,
		// originalToolbarColor is still null and unboxing it throws.
		setToolbarColor(originalToolbarColor);
		super.o0();
	}

	public final void setToolbarColor(@ColorInt int color) {
		if (f0() && toolbar != null) {
			// Captures the untinted color only once, so repeated tints never overwrite the value
			// o0() restores.
			if (originalToolbarColor == null) {
				originalToolbarColor = toolbar.getSolidColor();
			}
			toolbar.setBackgroundColor(color);
		}
	}

	@Override
	public boolean b(f caller, Preference pref) {
		if (pref instanceof BaseSoundPreference) {
			String key = pref.i();
			SoundPreferenceDialogFragment dialogFragment = new SoundPreferenceDialogFragment();
			Bundle args = new Bundle(1);
			args.putString("key", key);
			dialogFragment.k(args);
			dialogFragment.a(this, 0);
			dialogFragment.a(v, "com.tordevia.swiss.securium.fragments.PreferenceFragment.DIALOG");
		} else {
			return false;
		}

		return true;
	}

	@Override
	public boolean a(f caller, Preference pref) {
		final SecuritySettingsFragment fragment = new SecuritySettingsFragment();

		// Only nested screens are handled here; returning false leaves every other preference to
		// the default handling.
		if (pref instanceof PreferenceScreen) {
			caller.c((PreferenceScreen)pref);
		} else {
			return false;
		}

		return true;
	}

	@Override
	public void v0() {
		super.v0();

		// Cleared on each view creation so a request left over from a torn-down view does not
		// block a new one.
		encryptionPending = false;

		String key = LocaleHelper.resources.getString(R.string.preference_security_level);
		securityLevelPreference = (SecurityLevelPreference) b(key);
		if (securityLevelPreference != null) {
			// set security level callback
			securityLevelPreference.setSecurityLevelCallback(new Marker() {
				@Override
				public void mark(final int level) {
					if (A() == null) { return; }
					setSecurityLevel(level);
				}
			});
			// setup pipeline for security level initialization
			if (A() != null) {
				if (securityLevelSubject == null) {
					// The subject is kept across view recreations so that a pipeline already
					// subscribed to it keeps receiving steps.
					securityLevelSubject = new q.c.f0.a<>();
				}

				//noinspection WrongConstant
				securityLevelSubject.a(
						(!pendingAuthCheck ) ? 1 :
								(!SecurityPrefs.hasMasterPassword(A())) ? 2 :
										(!SettingsHolder.getInstance(A()).isSoundEnabled() || !SettingsHolder.getInstance(A()).isPopupEnabled()) ? 3 :
												0
				);
			}
		}

		if (pendingToolbarColor != null) {
			setToolbarColor(pendingToolbarColor);
		}

		// Posted so that the level is applied after the preference views are bound, not during
		// creation.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if (A() == null) { return; }
				//noinspection WrongConstant
				setSecurityLevel(securityLevelPreference.getSecurityLevel());
			}
		});
	}

	@Override
	public void w0() {
		super.w0();
		SettingsHolder.getGlobalInstance().sharedPreferences.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void l0() {
		super.l0();
	}

	@SuppressWarnings({ "checkstyle:MagicNumber", "checkstyle:parameternumber", "unused" })
	public static void setSecurityLevelOf(final SecuritySettingsFragment that, int level) {
		that.setSecurityLevel(level);
	}

	@SuppressWarnings({ "checkstyle:MagicNumber", "checkstyle:parameternumber", "unused" })
	public static void setToolbarColorOf(final SecuritySettingsFragment that, int color) {
		that.setToolbarColor(color);
	}

	@Override
	public void x0() {
		super.x0();
		if (encryptionDisposable != null) {
			encryptionDisposable.dispose();
		}
		if (loginDisposable != null && !loginDisposable.a()) {
			loginDisposable.dispose();
		}
		// Leaving the screen always resets the session mode, even while an encryption request is
		// still open.
		SecuriumApplication.instance.setMode(SessionMode.NORMAL);
		SettingsHolder.getGlobalInstance().sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void n0() {
		m.m.a.g fragmentManager = null;
		if (t() != null) {
			fragmentManager = t().j();
			refreshFragments(fragmentManager);
		}
		super.n0();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (A() != null) {
			if (key.equalsIgnoreCase(A().getString(R.string.preference_security_level))) {
				//noinspection WrongConstant
				final int level = sharedPreferences.getInt(key, 1);
				// Only level 4 keeps the timer pipeline; any other stored level stops it.
				if (level != 4) {
					if (levelTimerDisposable != null) {
						if (!levelTimerDisposable.a()) {
							levelTimerDisposable.dispose();
						}
						levelTimerDisposable = null;
					}
				}
				if (level == 1 && !SecurityPrefs.hasMasterPassword(A())) {
					SecurityLevelPreference.Companion.applyLevel(level);
				}
				// Keeps the slider in step when a master password shows up while it still reads 1.
				if (level == 2 && SecurityPrefs.hasMasterPassword(A()) && securityLevelPreference.getSecurityLevel() == 1) {
					securityLevelPreference.setSecurityLevel(2);
				}
			}
		}
	}


	public final void setEncryptionEnabled(boolean enabled) {
		if (enabled) {
			// Guards against starting a second security-code request and a second status
			// subscription while one is open.
			if (!encryptionPending) {
				encryptionPending = true;
				SecuriumApplication.instance.setMode(SessionMode.ENABLE_ENCRYPTION_SECURITY_CODE);
				SecurityManager.getInstance().requireSecurityCode((AppCompatActivity) t());

				encryptionDisposable = SecuriumApplication.instance.getStatusStream()
						.a(q.c.z.a.a.a())
						.a(password -> {
							SecuriumApplication.instance.setMode(SessionMode.NORMAL);
							submitPasscode(password, true);
						}, throwable -> { /* ignored */ });
			}
		} else {
			encryptionPending = false;
			submitPasscode(null, false);
		}
	}


	public final void submitPasscode(final String password, final boolean enable) {
		Context context = A();
		DatabaseSecurityManager.getInstance().encryptDatabase(A(), password, enable)
				.b(q.c.e0.b.b())
				.a(q.c.z.a.a.a())
				.a(valid -> {
				}, e -> {
					if (X()) {
						l_2.b(
								(AppCompatActivity) t(),
								null,
								e.getLocalizedMessage(),
								null,
								null
						);
					}
				}, () -> {
					// The popup flag records whether encryption is on; the level-4 pipeline reads
					// it to pick its next step.
					SettingsHolder.getInstance(A()).setPopupEnabled(enable);
					if (A() != null && enable) {
						securityLevelPreference.setSecurityLevel(4);
					}
					authenticateWithFingerprint(enable);
				});
	}


	public final void authenticateWithFingerprint(final boolean enable) {

		AppCompatActivity activity = (AppCompatActivity) t();

		if (A() != null && enable) {
			securityLevelPreference.setSecurityLevel(4);
		}

		if (activity != null) {
			// With no fingerprint hardware nothing more is done here; the level read on the next
			// line is not used.
			if (!new j_2(activity).d()) {
				int securityLevel = securityLevelPreference.getSecurityLevel();
			} else if (!new j_2(activity).c()) {
				Toast.makeText(activity, "No fingreprints found. Please configure fingerprints in device settings.", Toast.LENGTH_LONG).show();
			} else {
				if (enable) {
					String password = DatabaseSecurityManager.getInstance().databaseKey;

					if (password == null) {
						Toast.makeText(t(), "Error: database not decrypted", Toast.LENGTH_LONG).show();
						return;
					}

					if (loginDisposable != null && !loginDisposable.a()) {
						loginDisposable.dispose();
					}

					final d.n.a.i method = d.n.a.i.RSA;
					o_2<d.n.a.q.c> encryption;
					// The method is fixed to RSA above, so only one branch runs; ordinal 0 picks
					// the d.n.a.c pair and ordinal 1 the p_2 pair.
					switch (method.ordinal()) {
						case 0:
							try {
								encryption = o_2.a(new d.n.a.c(// throws
										new j_2(activity),
										new d.n.a.a(activity, "SwissSecuriumLogin", true),
										password,
										new d.n.a.d_2()
								));
							} catch (Exception e) {
								// A failure while building the cipher is passed on as an error
								// item instead of being thrown, so the error handler below shows
								// it.
								encryption = o_2.b(e);
							}
							break;
						case 1:
							try {
								encryption = o_2.a(new p_2(// throws
										new j_2(activity),
										new n_2(activity, "SwissSecuriumLogin", true),
										password,
										new d.n.a.d_2()
								));
							} catch (Exception e) {
								encryption = o_2.b(e);
							}
							break;
						default:
							encryption = o_2.b(new IllegalArgumentException("Unknown encryption method: " + method));
							break;
					}
					loginDisposable = encryption
							.a(
									(q.c.b0.e<d.n.a.q.c>) cryptoObject -> {
										switch (cryptoObject.a_4.ordinal()) {
											case 2:
												// This check runs on the AUTHENTICATED branch, so it
												// holds unless the enum ordinals move.
												if (cryptoObject.a_4 != d.n.a.q.d_2.AUTHENTICATED) {
													throw new IllegalAccessError(
															"Fingerprint authentication was not successful, cannot " +
																	"access encryption result"
													);
												}
												savePasscode(cryptoObject.c, true);
												break;
											case 0:
												Toast.makeText(t(), "Fingerprint not recognized, try again!", Toast.LENGTH_LONG).show();
												break;
											case 1:
												showToast(cryptoObject.b);
												break;
										}
									},
									(q.c.b0.e<Throwable>) e -> showToast(e.getMessage())
							);
				}
				else {
					savePasscode(null, false);
				}
			}
		}
	}


	public final void savePasscode(final String password, final boolean enable) {
		DatabaseSecurityManager.getInstance().setKeystorePassphrase(A(), password, enable)
				.b(q.c.e0.b.b())
				.a(q.c.z.a.a.a())
				.a(valid -> {
				}, e -> {
					if (X()) {
						l_2.b(
								(AppCompatActivity) t(),
								null,
								e.getLocalizedMessage(),
								null,
								null
						);
					}
				}, () -> {
					// The LED flag records whether the passphrase is stored in the keystore; the
					// level-4 pipeline reads it as the sound step.
					SettingsHolder.getInstance(A()).setLedEnabled(enable);
					if (enable) {
						securityLevelPreference.setSecurityLevel(4);
					}
				});
	}


	public final void showToast(String text) {
		Toast.makeText(t(), text, Toast.LENGTH_LONG).show();
	}


	// level 1 turns the lock off; levels 2, 3 and 4 log out after 10, 5 and 1 minutes
	public final void setSecurityLevel(final int level) {
		final Context context = A();
		if (context == null) { return; }
		switch (level) {
			// Level 1 removes the lock completely: it cancels the pipeline, turns off encryption
			// and fingerprint, clears the master password and sets the interval to -1.
			case 1:
			{
				if (levelTimerDisposable != null) {
					if (!levelTimerDisposable.a()) {
						levelTimerDisposable.dispose();
					}
					levelTimerDisposable = null;
				}
				pendingAuthCheck = false;
				setEncryptionEnabled(false);
				SecurityPrefs.setUseFingerprint(context, false);
				SecurityPrefs.clearMasterPassword(context);
				SecurityPrefs.setLogoutInterval(context, -1);
				securityLevelPreference.setSecurityLevel(1);
				break;
			}
			case 2:
			{
				if (levelTimerDisposable != null) {
					if (!levelTimerDisposable.a()) {
						levelTimerDisposable.dispose();
					}
					levelTimerDisposable = null;
				}
				pendingAuthCheck = false;
				setEncryptionEnabled(false);
				SecurityPrefs.setUseFingerprint(context, true);
				// 600000 ms is 10 minutes; levels 3 and 4 use 300000 ms (5 minutes) and 60000 ms
				// (1 minute).
				SecurityPrefs.setLogoutInterval(context, 600000L);
				// Without a master password the slider is not moved; the prompt first asks the
				// user to create one.
				if (!SecurityPrefs.hasMasterPassword(context)) {
					showEncryptionPrompt();
				} else {
					securityLevelPreference.setSecurityLevel(2);
				}
				break;
			}
			case 3:
			{
				if (levelTimerDisposable != null) {
					if (!levelTimerDisposable.a()) {
						levelTimerDisposable.dispose();
					}
					levelTimerDisposable = null;
				}
				pendingAuthCheck = false;
				setEncryptionEnabled(false);
				SecurityPrefs.setUseFingerprint(context, true);
				SecurityPrefs.setLogoutInterval(context, 300000L);
				if (!SecurityPrefs.hasMasterPassword(context)) {
					showEncryptionPrompt();
				} else {
					securityLevelPreference.setSecurityLevel(3);
				}
				break;
			}
			case 4:
			{
				SecurityPrefs.setUseFingerprint(context, true);
				SecurityPrefs.setLogoutInterval(context, 60000L);

				// Subscribes only once; later steps are pushed into the subject and not started
				// again.
				if (levelTimerDisposable == null) {
					levelTimerDisposable = securityLevelSubject
							.b(q.c.e0.b.b())
							.a(q.c.z.a.a.a())
							.a((q.c.b0.e<Integer>) sec -> {
								// When no authorization is pending, every step is turned into the
								// unlock confirmation.
								sec = (!pendingAuthCheck) ? 1 : sec;
								// A step can arrive after s0() or a level change has cleared the
								// timer; such a step is dropped.
								if (levelTimerDisposable == null) {
									return;
								}
								switch (sec) {
									case 1:
										// The flag keeps the confirmation from opening twice while
										// the user is still answering.
										if (!unlockDialogOpen) {
											unlockDialogOpen = true;
											securityLevelPreference.setSeekBarEnabled(false);
											AppCompatActivity activity = (AppCompatActivity) t();
											Resources res = LocaleHelper.resources;
											String msg =  res.getString(R.string.confirmation_message_unlock_encryption);
											String positive = res.getString(android.R.string.ok);
											String negative = res.getString(android.R.string.cancel);
											l_2.c(
													activity,
													msg,
													positive,
													negative,
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int action) {
															if (action == DialogInterface.BUTTON_POSITIVE) {
																pendingAuthCheck = true;
																securityLevelSubject.a(2);
															} else if (action == DialogInterface.BUTTON_NEGATIVE) {
																pendingAuthCheck = false;
																// Cancel puts both the slider and the applied
																// settings back to the level that was set when the
																// drag began.
																securityLevelPreference.setSecurityLevel(securityLevelPreference.getLevelAtTouchStart());
																setSecurityLevel(securityLevelPreference.getLevelAtTouchStart());
															}
															unlockDialogOpen = false;
															securityLevelPreference.setSeekBarEnabled(true);
															securityLevelPreference.requestSeekBarFocus();
														}
													}
											);
										}
										break;
									case 2:
										if (!SecurityPrefs.hasMasterPassword(context)) {
											showEncryptionPrompt();
										} else {
											securityLevelSubject.a(3);
										}
										break;
									case 3:
										// Encryption comes before fingerprint: a step-3 value only
										// moves on to fingerprint once popup is already enabled.
										if (!SettingsHolder.getInstance(A()).isPopupEnabled()) {
											setEncryptionEnabled(true);
										} else if (!SettingsHolder.getInstance(A()).isSoundEnabled()) {
											authenticateWithFingerprint(true);
										}
										break;
									default:
										securityLevelPreference.setSecurityLevel(4);
										break;
								}
							}).g();
				}
				break;
			}
		}
	}


	@SuppressWarnings("checkstyle:MagicNumber")
	public final void fixRtlPadding(View v) {
		if (!(v instanceof ViewGroup)) {
			return;
		}
		ViewGroup that = (ViewGroup)v;
		// Recurses first and then clears the parent's start padding, keeping top, end and bottom;
		// this repeats once per child.
		for (int i = 0, size = that.getChildCount(); i < size; i++) {
			fixRtlPadding(that.getChildAt(i));
			that.setPaddingRelative(0, that.getPaddingTop(), that.getPaddingEnd(), that.getPaddingBottom());
		}
	}

	@SuppressWarnings({ "checkstyle:parameternumber", "checkstyle:MagicNumber", "unused" })
	public static void fixPaddingOf(final SecuritySettingsFragment that, View view) {
		that.fixRtlPadding(view);
	}


	public final void showEncryptionPrompt() {
		// Returns without a dialog when a password already exists or a prompt is already open, so
		// nested steps cannot stack dialogs.
		if (A() == null || SecurityPrefs.hasMasterPassword(A()) || lockDialogOpen) {
			return;
		}
		lockDialogOpen = true;
		securityLevelPreference.setSeekBarEnabled(false);
		l_2.c(
				(AppCompatActivity) t(),
				f(R.string.confirmation_enable_security),
				f(R.string.secured_storage_continue_question),
				t().getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int action) {
						if (action == DialogInterface.BUTTON_POSITIVE) {
							if (A() != null) {
								SecurityManager.getInstance().requireSecurityCode((AppCompatActivity) t());
							}
						} else if (action == DialogInterface.BUTTON_NEGATIVE) {
							// Declining to create a password drops the screen all the way back to
							// level 1.
							pendingAuthCheck = false;
							securityLevelPreference.setSecurityLevel(1);
							setSecurityLevel(1);
						}
						lockDialogOpen = false;
						securityLevelPreference.setSeekBarEnabled(true);
						securityLevelPreference.requestSeekBarFocus();
					}
				}
		);
	}


	@SuppressLint("ClickableViewAccessibility")
	public static void refreshFragments(final m.m.a.g fm) {
		for (Fragment f: fm.e()) {
			if (f instanceof m.m.a.b) {
				((m.m.a.b) f).a(true, false);
			}
			// Walks child managers too, so dialog fragments inside nested fragments are closed as
			// well.
			refreshFragments(f.z());
		}
	}
}
