/*
 * Runs the security settings screen, where a slider preference picks a lock level from 1 to 4 that
 * setSecurityLevel turns into fingerprint, logout-interval, master-password and encryption
 * settings. Levels 1 to 3 apply at once. Level 4 runs a step pipeline fed by a BehaviorSubject:
 * step 1 asks for confirmation, step 2 needs a master password, step 3 starts database encryption
 * or fingerprint storage of the key, and any other value settles the slider on 4. The Rx chains
 * for encryption and the keystore end by updating settings flags and the slider, while the static
 * pendingAuthCheck decides where the pipeline starts.
 */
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
import androidx.preference.PreferenceFragmentCompat;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceViewHolder;

public class SecuritySettingsFragment extends SettingsFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Shared by every instance. onCreate sets it when the global integer setting is 4 or more.
	 * Levels 1 to 3 and cancelled dialogs clear it, and an accepted unlock confirmation sets it
	 * again. While it is false, every pipeline value is handled as step 1.
	 */
	public static boolean pendingAuthCheck;

	/**
	 * Toolbar background captured on the first tint so onDetach can put it back; null means no
	 * tint has happened yet.
	 */
	public Integer originalToolbarColor = null;

	/**
	 * When not null, applied as the toolbar tint on each resume.
	 */
	public Integer pendingToolbarColor = null;

	public Toolbar toolbar = null;

	/**
	 * Looked up again on each resume; most level changes end by moving its slider.
	 */
	public SecurityLevelPreference securityLevelPreference;

	/**
	 * Stops a second master-password dialog from stacking while one is shown; the dialog's button
	 * handler resets it.
	 */
	public boolean lockDialogOpen = false;

	/**
	 * Same guard for the unlock confirmation in step 1 of the pipeline.
	 */
	public boolean unlockDialogOpen = false;

	/**
	 * Feeds the level 4 pipeline; a BehaviorSubject replays its latest value to a new subscriber,
	 * so the value pushed in onResume is the step the pipeline starts at.
	 */
	public io.reactivex.subjects.Subject<Integer> securityLevelSubject;

	/**
	 * Waits on the application's status stream for the security code typed for encryption;
	 * disposed in onStop.
	 */
	public io.reactivex.disposables.Disposable encryptionDisposable;

	/**
	 * Subscription to the fingerprint-bound encryption of the database key; a new request disposes
	 * the old one first.
	 */
	public io.reactivex.disposables.Disposable loginDisposable;

	/**
	 * Keeps a second enable request from asking for the code again until onResume or a disable
	 * clears it.
	 */
	public boolean encryptionPending = false;

	/**
	 * Subscription of the level 4 pipeline; null means none is running. Levels 1 to 3, onPause and
	 * a stored level other than 4 dispose and clear it.
	 */
	public io.reactivex.disposables.Disposable levelTimerDisposable;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(final Bundle state) {
		super.onCreate(state);

		PreferenceManager pm = getPreferenceManager();
		// Set before the XML loads, so every preference on the screen reads and writes the file
		// with this name.
		pm.setSharedPreferencesName("SettingsHolder");

		addPreferencesFromResource(R.xml.preferences);

		pendingAuthCheck = SettingsHolder.getGlobalInstance().getIntSetting() >= 4;
	}

	@Override
	public Fragment getCallbackFragment() {
		// Makes androidx send dialog and sub-screen requests to onPreferenceDisplayDialog and
		// onPreferenceStartFragment below.
		return this;
	}

	@SuppressLint("RestrictedApi")
	@Override
	public RecyclerView.Adapter onCreateAdapter(PreferenceScreen prefScreen) {
		// After the default binding, category rows lose their start padding, and other rows hide
		// the icon frame when the preference has no icon, so the frame takes no space.
		return new PreferenceGroupAdapter(prefScreen) {
			@SuppressLint("RestrictedApi")
			@Override
			public void onBindViewHolder(PreferenceViewHolder holder, int position) {
				super.onBindViewHolder(holder, position);
				final Preference preference = getItem(position);
				if (preference instanceof PreferenceCategory) {
					fixPaddingOf(SecuritySettingsFragment.this, holder.itemView);
				} else {
					View widgetFrame = holder.itemView
						.findViewById(R.id.preference_icon_frame);
					if (widgetFrame != null) {
						widgetFrame.setVisibility(
								(preference.getIcon() != null) ? View.VISIBLE : View.GONE
						);
					}
				}
			}
		};
	}

	/**
	 * Left empty because onCreate builds the screen from the XML resource.
	 */
	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the level 4 pipeline while the screen is not in front; the runnable posted from
		// onResume starts it again if the slider still shows 4.
		if (levelTimerDisposable != null) {
			if (!levelTimerDisposable.isDisposed()) {
				levelTimerDisposable.dispose();
			}
			levelTimerDisposable = null;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstance) {
		super.onViewCreated(view, savedInstance);
		// Looked up in this fragment's own layout; setToolbarColor does nothing until it is set.
		toolbar = view.findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.pref_title_security);
	}

	@Override
	public void onDetach() {
		// Puts back the color captured before the first tint; if the toolbar was never tinted,
		// originalToolbarColor is still null and there is nothing to restore.
		if (originalToolbarColor != null) {
			setToolbarColor(originalToolbarColor);
		}
		super.onDetach();
	}

	public final void setToolbarColor(@ColorInt int color) {
		// Only a resumed fragment with a toolbar is tinted; other calls are dropped, not queued.
		// The first tint records getSolidColor as the color to restore.
		if (isResumed() && toolbar != null) {
			if (originalToolbarColor == null) {
				originalToolbarColor = toolbar.getSolidColor();
			}
			toolbar.setBackgroundColor(color);
		}
	}

	@Override
	public boolean onPreferenceDisplayDialog(PreferenceFragmentCompat caller, Preference pref) {
		// Sound preferences get their own dialog fragment, given the preference key and this
		// fragment as target; any other preference returns false, so default dialog handling
		// applies.
		if (pref instanceof BaseSoundPreference) {
			String key = pref.getKey();
			SoundPreferenceDialogFragment dialogFragment = new SoundPreferenceDialogFragment();
			Bundle args = new Bundle(1);
			args.putString("key", key);
			dialogFragment.setArguments(args);
			dialogFragment.setTargetFragment(this, 0);
			dialogFragment.show(getFragmentManager(), "com.tordevia.swiss.securium.fragments.PreferenceFragment.DIALOG");
		} else {
			return false;
		}

		return true;
	}

	@Override
	public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
		final SecuritySettingsFragment fragment = new SecuritySettingsFragment();

		// A nested screen replaces the caller's screen in place instead of opening a new fragment;
		// other preferences report the request as unhandled.
		if (pref instanceof PreferenceScreen) {
			caller.setPreferenceScreen((PreferenceScreen)pref);
		} else {
			return false;
		}

		return true;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Each resume allows a new encryption request.
		encryptionPending = false;

		// The key comes from LocaleHelper's resources; if the preference is missing, the callback
		// and the starting step are skipped.
		String key = LocaleHelper.resources.getString(R.string.preference_security_level);
		securityLevelPreference = (SecurityLevelPreference) findPreference(key);
		if (securityLevelPreference != null) {
			// set security level callback
			securityLevelPreference.setSecurityLevelCallback(new Marker() {
				@Override
				public void mark(final int level) {
					if (getContext() == null) { return; }
					setSecurityLevel(level);
				}

				@Override
				public void setToolbarColor(int color) {
					SecuritySettingsFragment.this.setToolbarColor(color);
				}
			});
			// setup pipeline for security level initialization
			if (getContext() != null) {
				// Created once per fragment and kept across resumes. The value then pushed is the
				// starting step: 1 when pendingAuthCheck is false, 2 without a master password, 3
				// when sound or popup is off, else 0, which the pipeline treats as done. Example:
				// flag true, master password set, popup off gives 3, which starts encryption.
				if (securityLevelSubject == null) {
					securityLevelSubject = io.reactivex.subjects.BehaviorSubject.create();
				}

				//noinspection WrongConstant
				securityLevelSubject.onNext(
						(!pendingAuthCheck ) ? 1 :
								(!SecurityPrefs.hasMasterPassword(getContext())) ? 2 :
										(!SettingsHolder.getInstance(getContext()).isSoundEnabled() || !SettingsHolder.getInstance(getContext()).isPopupEnabled()) ? 3 :
												0
				);
			}
		}

		// Re-applies a queued tint on resume.
		if (pendingToolbarColor != null) {
			setToolbarColor(pendingToolbarColor);
		}

		// Posted so the slider's level is applied after this resume returns. It rewrites the
		// fingerprint and interval settings and, at level 4, subscribes the pipeline that onPause
		// disposed.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if (getContext() == null) { return; }
				//noinspection WrongConstant
				setSecurityLevel(securityLevelPreference.getSecurityLevel());
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// Listens to the global settings' preferences only between onStart and onStop, where it is
		// unregistered.
		SettingsHolder.getGlobalInstance().sharedPreferences.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@SuppressWarnings({ "checkstyle:MagicNumber", "checkstyle:parameternumber", "unused" })
	public static void setSecurityLevelOf(final SecuritySettingsFragment that, int level) {
		// Static entry point that forwards to the instance method; setToolbarColorOf and
		// fixPaddingOf below do the same.
		that.setSecurityLevel(level);
	}

	@SuppressWarnings({ "checkstyle:MagicNumber", "checkstyle:parameternumber", "unused" })
	public static void setToolbarColorOf(final SecuritySettingsFragment that, int color) {
		that.setToolbarColor(color);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops waiting for a code or a fingerprint result, then puts the application back into
		// normal mode.
		if (encryptionDisposable != null) {
			encryptionDisposable.dispose();
		}
		if (loginDisposable != null && !loginDisposable.isDisposed()) {
			loginDisposable.dispose();
		}
		SecuriumApplication.instance.setMode(SessionMode.NORMAL);
		SettingsHolder.getGlobalInstance().sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onDestroyView() {
		FragmentManager fragmentManager = null;
		// Dismisses every dialog fragment of the activity, nested ones included, before the view
		// goes; allowing state loss lets this run after state is saved.
		if (getActivity() != null) {
			fragmentManager = getActivity().getSupportFragmentManager();
			refreshFragments(fragmentManager);
		}
		super.onDestroyView();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (getContext() != null) {
			// Only the security level key matters; the stored value defaults to 1 when absent.
			if (key.equalsIgnoreCase(getContext().getString(R.string.preference_security_level))) {
				//noinspection WrongConstant
				final int level = sharedPreferences.getInt(key, 1);
				// Any stored level other than 4 ends the level 4 pipeline.
				if (level != 4) {
					if (levelTimerDisposable != null) {
						if (!levelTimerDisposable.isDisposed()) {
							levelTimerDisposable.dispose();
						}
						levelTimerDisposable = null;
					}
				}
				// A stored 1 without a master password goes through the companion's applyLevel. A
				// stored 2 with a master password, while the slider still shows 1, moves the
				// slider to 2.
				if (level == 1 && !SecurityPrefs.hasMasterPassword(getContext())) {
					SecurityLevelPreference.Companion.applyLevel(level);
				}
				if (level == 2 && SecurityPrefs.hasMasterPassword(getContext()) && securityLevelPreference.getSecurityLevel() == 1) {
					securityLevelPreference.setSecurityLevel(2);
				}
			}
		}
	}


	public final void setEncryptionEnabled(boolean enabled) {
		// Enabling puts the application in security-code mode, asks for the code and waits on the
		// status stream. Each value it delivers returns to normal mode and encrypts with it, and
		// stream errors are dropped. Disabling calls submitPasscode with no password.
		if (enabled) {
			if (!encryptionPending) {
				encryptionPending = true;
				SecuriumApplication.instance.setMode(SessionMode.ENABLE_ENCRYPTION_SECURITY_CODE);
				SecurityManager.getInstance().requireSecurityCode((AppCompatActivity) getActivity());

				encryptionDisposable = SecuriumApplication.instance.getStatusStream()
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(password -> {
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
		Context context = getContext();
		// Encryption runs on the io scheduler and reports on the main thread. An error shows its
		// message through l_2.b only while the fragment is attached. On completion the popup flag
		// records the new state, which step 3 reads, the slider moves to 4 when enabling, and the
		// fingerprint step follows.
		DatabaseSecurityManager.getInstance().encryptDatabase(getContext(), password, enable)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(valid -> {
				}, e -> {
					if (isAdded()) {
						l_2.b(
								(AppCompatActivity) getActivity(),
								null,
								e.getLocalizedMessage(),
								null,
								null
						);
					}
				}, () -> {
					SettingsHolder.getInstance(getContext()).setPopupEnabled(enable);
					if (getContext() != null && enable) {
						securityLevelPreference.setSecurityLevel(4);
					}
					authenticateWithFingerprint(enable);
				});
	}


	public final void authenticateWithFingerprint(final boolean enable) {

		AppCompatActivity activity = (AppCompatActivity) getActivity();

		// Enabling moves the slider to 4 before any check below.
		if (getContext() != null && enable) {
			securityLevelPreference.setSecurityLevel(4);
		}

		if (activity != null) {
			// When j_2's d() is false nothing more happens. When c() is false, a toast asks for
			// enrolled fingerprints. Only after both pass is the key stored or cleared.
			if (!new j_2(activity).d()) {
				int securityLevel = securityLevelPreference.getSecurityLevel();
			} else if (!new j_2(activity).c()) {
				Toast.makeText(activity, "No fingreprints found. Please configure fingerprints in device settings.", Toast.LENGTH_LONG).show();
			} else {
				if (enable) {
					String password = DatabaseSecurityManager.getInstance().databaseKey;

					// The key held by DatabaseSecurityManager; a null key ends here with an error
					// toast.
					if (password == null) {
						Toast.makeText(getActivity(), "Error: database not decrypted", Toast.LENGTH_LONG).show();
						return;
					}

					if (loginDisposable != null && !loginDisposable.isDisposed()) {
						loginDisposable.dispose();
					}

					// The method is fixed, and which case runs depends on its ordinal in d.n.a.i.
					// A constructor exception becomes an error observable, so the failure reaches
					// the error handler below instead of throwing here.
					final d.n.a.i method = d.n.a.i.RSA;
					Observable<d.n.a.q.c> encryption;
					switch (method.ordinal()) {
						case 0:
							try {
								encryption = Observable.create(new d.n.a.c(// throws
										new j_2(activity),
										new d.n.a.a(activity, "SwissSecuriumLogin", true),
										password,
										new d.n.a.d_2()
								));
							} catch (Exception e) {
								encryption = Observable.error(e);
							}
							break;
						case 1:
							try {
								encryption = Observable.create(new p_2(// throws
										new j_2(activity),
										new n_2(activity, "SwissSecuriumLogin", true),
										password,
										new d.n.a.d_2()
								));
							} catch (Exception e) {
								encryption = Observable.error(e);
							}
							break;
						default:
							encryption = Observable.error(new IllegalArgumentException("Unknown encryption method: " + method));
							break;
					}
					// Results branch on the ordinal of a_4. At 2 the status must be AUTHENTICATED,
					// and field c is stored in the keystore. At 0 a retry toast shows, at 1 field
					// b is shown, and other ordinals are ignored. Stream errors show their
					// message.
					loginDisposable = encryption
							.subscribe(
									cryptoObject -> {
										switch (cryptoObject.a_4.ordinal()) {
											case 2:
												if (cryptoObject.a_4 != d.n.a.q.d_2.AUTHENTICATED) {
													throw new IllegalAccessError(
															"Fingerprint authentication was not successful, cannot " +
																	"access encryption result"
													);
												}
												savePasscode(cryptoObject.c, true);
												break;
											case 0:
												Toast.makeText(getActivity(), "Fingerprint not recognized, try again!", Toast.LENGTH_LONG).show();
												break;
											case 1:
												showToast(cryptoObject.b);
												break;
										}
									},
									e -> showToast(e.getMessage())
							);
				}
				else {
					// Disabling passes a null passphrase with enable set to false.
					savePasscode(null, false);
				}
			}
		}
	}


	public final void savePasscode(final String password, final boolean enable) {
		// Same threading and error dialog as submitPasscode; on completion the LED flag records
		// the new state, and enabling moves the slider to 4.
		DatabaseSecurityManager.getInstance().setKeystorePassphrase(getContext(), password, enable)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(valid -> {
				}, e -> {
					if (isAdded()) {
						l_2.b(
								(AppCompatActivity) getActivity(),
								null,
								e.getLocalizedMessage(),
								null,
								null
						);
					}
				}, () -> {
					SettingsHolder.getInstance(getContext()).setLedEnabled(enable);
					if (enable) {
						securityLevelPreference.setSecurityLevel(4);
					}
				});
	}


	public final void showToast(String text) {
		Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
	}


	// level 1 turns the lock off; levels 2, 3 and 4 log out after 10, 5 and 1 minutes
	public final void setSecurityLevel(final int level) {
		// Returns early when detached, since every branch needs a context. Levels 1 to 3 first end
		// the level 4 pipeline, clear pendingAuthCheck and turn encryption off; values outside 1
		// to 4 do nothing.
		final Context context = getContext();
		if (context == null) { return; }
		switch (level) {
			case 1:
			{
				if (levelTimerDisposable != null) {
					if (!levelTimerDisposable.isDisposed()) {
						levelTimerDisposable.dispose();
					}
					levelTimerDisposable = null;
				}
				pendingAuthCheck = false;
				setEncryptionEnabled(false);
				// Also turns fingerprint use off, clears the master password and stores -1 as the
				// interval.
				SecurityPrefs.setUseFingerprint(context, false);
				SecurityPrefs.clearMasterPassword(context);
				SecurityPrefs.setLogoutInterval(context, -1);
				securityLevelPreference.setSecurityLevel(1);
				break;
			}
			case 2:
			{
				if (levelTimerDisposable != null) {
					if (!levelTimerDisposable.isDisposed()) {
						levelTimerDisposable.dispose();
					}
					levelTimerDisposable = null;
				}
				pendingAuthCheck = false;
				setEncryptionEnabled(false);
				// The interval is in milliseconds: 600000 is 10 minutes. Without a master password
				// the prompt opens and its buttons settle the slider.
				SecurityPrefs.setUseFingerprint(context, true);
				SecurityPrefs.setLogoutInterval(context, 600000L);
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
					if (!levelTimerDisposable.isDisposed()) {
						levelTimerDisposable.dispose();
					}
					levelTimerDisposable = null;
				}
				pendingAuthCheck = false;
				setEncryptionEnabled(false);
				SecurityPrefs.setUseFingerprint(context, true);
				// 300000 ms is 5 minutes; the rest matches level 2.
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
				// 60000 ms is one minute. Unlike levels 1 to 3, pendingAuthCheck and encryption
				// are left as they are.
				SecurityPrefs.setLogoutInterval(context, 60000L);

				// Subscribes only when no pipeline is running, so repeated calls at level 4
				// neither stack subscriptions nor restart a step; the replayed last value decides
				// where it resumes.
				if (levelTimerDisposable == null) {
					levelTimerDisposable = securityLevelSubject
							.subscribeOn(Schedulers.io())
							.observeOn(AndroidSchedulers.mainThread())
							.doOnNext(sec -> {
								// With pendingAuthCheck false every value becomes step 1; an
								// emission that arrives after the field was cleared is skipped.
								sec = (!pendingAuthCheck) ? 1 : sec;
								if (levelTimerDisposable == null) {
									return;
								}
								switch (sec) {
									case 1:
										// Step 1 asks once, with the slider disabled. OK sets
										// pendingAuthCheck and pushes step 2. Cancel returns the
										// slider and the settings to the level held when the touch
										// began.
										if (!unlockDialogOpen) {
											unlockDialogOpen = true;
											securityLevelPreference.setSeekBarEnabled(false);
											AppCompatActivity activity = (AppCompatActivity) getActivity();
											Resources res = LocaleHelper.resources;
											String msg =  res.getString(R.string.confirmation_message_unlock_encryption);
											String positive = res.getString(android.R.string.ok);
											String negative = res.getString(android.R.string.cancel);
											showConfirmation(
													activity,
													msg,
													positive,
													negative,
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int action) {
															if (action == DialogInterface.BUTTON_POSITIVE) {
																pendingAuthCheck = true;
																securityLevelSubject.onNext(2);
															} else if (action == DialogInterface.BUTTON_NEGATIVE) {
																pendingAuthCheck = false;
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
										// Step 2 needs a master password: without one the prompt
										// opens, otherwise step 3 is pushed as the next emission.
										if (!SecurityPrefs.hasMasterPassword(context)) {
											showEncryptionPrompt();
										} else {
											securityLevelSubject.onNext(3);
										}
										break;
									case 3:
										// Step 3 enables encryption while the popup flag is off.
										// With popup on but sound off, the fingerprint step runs;
										// with both on, nothing happens. Any other value, 0
										// included, settles the slider on 4.
										if (!SettingsHolder.getInstance(getContext()).isPopupEnabled()) {
											setEncryptionEnabled(true);
										} else if (!SettingsHolder.getInstance(getContext()).isSoundEnabled()) {
											authenticateWithFingerprint(true);
										}
										break;
									default:
										securityLevelPreference.setSecurityLevel(4);
										break;
								}
							}).subscribe();
				}
				break;
			}
		}
	}


	@SuppressWarnings("checkstyle:MagicNumber")
	public final void fixRtlPadding(View v) {
		// Walks the tree depth first, setting each ViewGroup's start padding to 0 while keeping
		// top, end and bottom. The padding is set inside the loop, so a group without children
		// keeps its padding, and views that are not groups are left as they are.
		if (!(v instanceof ViewGroup)) {
			return;
		}
		ViewGroup that = (ViewGroup)v;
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
		// Shown at most once at a time, and only while no master password exists. OK asks
		// SecurityManager for a security code, and Cancel drops back to level 1. Either way the
		// slider is enabled and focused again.
		if (getContext() == null || SecurityPrefs.hasMasterPassword(getContext()) || lockDialogOpen) {
			return;
		}
		lockDialogOpen = true;
		securityLevelPreference.setSeekBarEnabled(false);
		showQuestion(
				(AppCompatActivity) getActivity(),
				getString(R.string.confirmation_enable_security),
				getString(R.string.secured_storage_continue_question),
				getActivity().getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int action) {
						if (action == DialogInterface.BUTTON_POSITIVE) {
							if (getContext() != null) {
								SecurityManager.getInstance().requireSecurityCode((AppCompatActivity) getActivity());
							}
						} else if (action == DialogInterface.BUTTON_NEGATIVE) {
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
	public static void refreshFragments(final FragmentManager fm) {
		for (Fragment f: fm.getFragments()) {
			// Dismisses dialog fragments at this level before recursing into child managers.
			if (f instanceof DialogFragment) {
				((DialogFragment) f).dismissAllowingStateLoss();
			}
			// Walks child managers too, so dialog fragments inside nested fragments are closed as
			// well; a fragment already detached (the screen closing) has none.
			if (f.getHost() != null) refreshFragments(f.getChildFragmentManager());
		}
	}

	/** A confirmation with the message and a confirming and a cancelling button. */
	public static androidx.appcompat.app.AlertDialog showConfirmation(AppCompatActivity activity, String message,
			String positive, String negative, DialogInterface.OnClickListener listener) {
		// Returns null when there is no activity or it is finishing. The dialog cannot be
		// cancelled, so only a button closes it; both buttons share the listener, which tells them
		// apart by its action argument.
		if (activity == null || activity.isFinishing()) {
			return null;
		}
		return new androidx.appcompat.app.AlertDialog.Builder(activity)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(positive, listener)
				.setNegativeButton(negative, listener)
				.show();
	}

	/** A question with a title and a message, OK and the cancelling button. */
	public static androidx.appcompat.app.AlertDialog showQuestion(AppCompatActivity activity, String title,
			String message, String negative, DialogInterface.OnClickListener listener) {
		// Same guard and non-cancellable buttons as showConfirmation; the positive button always
		// shows the platform OK text.
		if (activity == null || activity.isFinishing()) {
			return null;
		}
		return new androidx.appcompat.app.AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(negative, listener)
				.show();
	}
}
