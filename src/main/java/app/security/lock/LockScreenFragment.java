/*
 * Full-screen lock dialog that SecurityManager shows until the master password is entered. The
 * unlock button and the Enter key both reach verifyPassword, throttled to one attempt per 200 ms
 * through lastUnlockTime. Every third wrong password opens an InfoDialog with the stored hint, and
 * a correct one goes through unlockWithPassword to SecurityManager.unlock. Layout, logo, icons,
 * tints and status bar colour come from SecurityManager's config when it is set. onStart and
 * onStop save, change and restore the window's status bar and register the fragment with the
 * current lock screen. onResume and onPause start and cancel fingerprint authentication when it is
 * enabled.
 */
package app.security.lock;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.FragmentActivity;

import com.tordevia.swiss.securium.R;

import com.google.android.material.textfield.TextInputLayout;

import d.h.a.a.a.f;
import d.h.a.a.a.g;

import java.lang.ref.WeakReference;

import m.a0.l_2;
import androidx.fragment.app.DialogFragment;

import app.security.dialog.InfoDialog;
import app.security.lock.config.SecurityConfig;
import app.securitycode.SecurityPrefs;

public class LockScreenFragment extends DialogFragment {

    public TextInputLayout passwordLayout;
    public AppCompatEditText passwordInput;
    public AppCompatButton unlockButton;
    public TextView hintText;
    /**
     * Counts consecutive wrong passwords for this fragment instance; empty input is not counted.
     */
    public int failedAttempts = 0;
    /**
     * SystemClock.elapsedRealtime of the last accepted attempt. It starts at 0, so the first
     * attempt always passes the 200 ms throttle.
     */
    public long lastUnlockTime;
    public ImageView fingerprintImage;

    public void verifyPassword() {
        // Listeners can fire after the fragment is detached, when getActivity would be null.
        if (!isAdded()) {
            // activity is not active
            return;
        }
        FragmentActivity c = getActivity();
        String pass = passwordInput.getText().toString();
        // An empty entry shows the required error and does not count as a failed attempt.
        if (TextUtils.isEmpty(pass)) {
            passwordInput.setText("");
            passwordLayout.setError(getString(R.string.error_field_required));
        } else if (!SecurityPrefs.checkMasterPassword(c, pass)) {
            passwordInput.setText("");
            passwordLayout.setError(getString(R.string.error_incorrect_password));
            ++failedAttempts;
            // Example: the third wrong entry resets the counter to 0 and opens the hint dialog.
            // The fourth counts as 1, so the dialog appears again on the sixth.
            if (failedAttempts == 3) {
                failedAttempts = 0;
                if (isAdded()) {
                    AppCompatActivity activity = (AppCompatActivity) getActivity();
                    String title = activity.getString(R.string.hint);
                    SharedPreferences prefs = activity.getSharedPreferences("preferences_cloudsecurium", Context.MODE_PRIVATE);
                    // The hint is read straight from preferences. It is null when none was stored,
                    // and the InfoDialog then has no message.
                    String hint = prefs.getString("hint", null);
                    String buttonLabel = activity.getString(R.string.close);
                    InfoDialog dialog = new InfoDialog();
                    Bundle args = new Bundle();
                    args.putString("title", title);
                    args.putString("message", hint);
                    args.putString("button", buttonLabel);
                    dialog.setArguments(args);
                    dialog.show(activity.getSupportFragmentManager(), null);
                }
            }
        } else if (pass.length() < 5) {
            passwordLayout.setError(getString(R.string.error_short_password));
        } else {
            this.unlockWithPassword(pass);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        SecurityConfig securityConfig = SecurityManager.getInstance().config;
        int resId;
        // resId is assigned inside the condition. The custom layout is used only when config
        // exists and its layoutResId is non-zero, and it must contain the same view ids, because
        // the views found below are used without null checks.
        if (securityConfig != null && (resId = securityConfig.layoutResId) != 0) {
            view = inflater.inflate(resId, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_lock, container, false);
        }

        fingerprintImage = view.findViewById(R.id.fingerprintImageView);

        passwordLayout = view.findViewById(R.id.input_password_layout);
        passwordInput = view.findViewById(R.id.input_password);
        unlockButton = view.findViewById(R.id.btn_unlock);
        hintText = view.findViewById(R.id.actionText);

        // resize the window when the keyboard is shown
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // consume clicks on the root view
        view.setOnClickListener(v -> {
                // do nothing
        });

        unlockButton.setOnClickListener(v -> {
            // Example: a press at 1000 ms sets lastUnlockTime to 1000. A press at 1150 fails 1150
            // > 1200 and is ignored, and one at 1250 goes through.
            if (SystemClock.elapsedRealtime() > lastUnlockTime + 200L) {
                lastUnlockTime = SystemClock.elapsedRealtime();
                verifyPassword();
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit removes the error shown on the password field.
                passwordLayout.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (SystemClock.elapsedRealtime() > lastUnlockTime + 200L) {
                    // Only key events with KEYCODE_ENTER count. An editor action that arrives with
                    // a null event, or within the 200 ms window, returns false and is left to the
                    // default handling.
                    if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        lastUnlockTime = SystemClock.elapsedRealtime();
                        verifyPassword();
                        return true;
                    }
                }
                return false;
            }
        });

        // Set the logo
        if (securityConfig != null) {
            // The > 0 checks skip each customisation whose resource value is zero or unset.
            if (securityConfig.logoResId > 0) {
                ImageView logo = (ImageView) view.findViewById(R.id.imageView);
                if (logo != null) {
                    logo.setImageResource(securityConfig.logoResId);
                }
            }
            if (securityConfig.fingerprintIconResId > 0) {
                ImageView fingerprint = (ImageView) view.findViewById(R.id.fingerprintImageView);
                if (fingerprint != null) {
                    fingerprint.setImageResource(securityConfig.fingerprintIconResId);
                }
            }
            // Tints are applied only when their value in config is positive.
            if (securityConfig.passwordInputTint > 0) {
                l_2.a(view, R.id.input_password, securityConfig.passwordInputTint);
            }
            if (securityConfig.unlockButtonTint > 0) {
                l_2.a(view, R.id.btn_unlock, securityConfig.unlockButtonTint);
            }
        }
        // The hint comes from the current lock screen, and the default no-op one returns null.
        // With no hint the text is hidden and the fingerprint image shown; with a hint the text is
        // shown and the image hidden.
        String hint = SecurityManager.getInstance().getLockScreen().getHint();
        if (hint == null) {
            hintText.setVisibility(View.GONE);
            fingerprintImage.setVisibility(View.VISIBLE);
        } else {
            hintText.setVisibility(View.VISIBLE);
            hintText.setText(hint);
            fingerprintImage.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int theme = R.style.AppTheme_LockScreenTheme;
        // setStyle must run before the dialog is created, so the lock theme is set in onCreate; a
        // style of 0 is DialogFragment.STYLE_NORMAL.
        setStyle(0, theme);
    }

    public void unlockWithPassword(String pass) {
        // The keyboard is hidden first. SecurityManager.unlock then submits the password to the
        // lock screen, dismisses this fragment by its tag and clears the locked flag.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
        SecurityManager.getInstance().unlock((AppCompatActivity) getActivity(), pass);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (SecurityPrefs.getUseFingerprint(getActivity())) {
            // The signal that onResume stored is swapped out for null before cancelling, so a
            // later pause finds nothing to cancel again.
            if (l_2.k() && l_2.i()) {
                // cancel a running fingerprint authentication
                androidx.core.os.CancellationSignal signal = d.h.a.a.a.e.INSTANCE.a.getAndSet(null);
                if (signal != null) {
                    try {
                        // A NullPointerException thrown while cancelling is ignored, so pausing
                        // still completes.
                        signal.cancel();
                    } catch (NullPointerException ignored) {
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (SecurityPrefs.getUseFingerprint(getActivity())) {
            // Authentication starts only when the lock screen reports no fingerprint check in
            // progress.
            if (!SecurityManager.getInstance().getLockScreen().isFingerprintActive() && l_2.k() && l_2.i()) {
                FingerprintListener listener = new FingerprintListener(this);
                final g mCancellationSignal = new g(5);
                d.h.a.a.a.e authenticator = d.h.a.a.a.e.INSTANCE;
                f module = authenticator.b;
                // Without hardware, or with no fingerprint registered, the matching message
                // resource is passed on and no authentication starts.
                if (module != null && module.isHardwarePresent()) {
                    if (!authenticator.b.hasFingerprintRegistered()) {
                        d.h.a.a.a.a reason = d.h.a.a.a.a.NO_FINGERPRINTS_REGISTERED;
                        authenticator.a(R.string.fingerprint_not_recognized);
                    } else {
                        // A fresh signal is stored before authenticating, so onPause can cancel
                        // this attempt.
                        authenticator.a.set(new androidx.core.os.CancellationSignal());
                        authenticator.b.authenticate(authenticator.a.get(), listener, mCancellationSignal);
                    }
                } else {
                    d.h.a.a.a.a reason = d.h.a.a.a.a.NO_HARDWARE;
                    authenticator.a(R.string.fingerprint_error_hw_not_available);
                }
            }
        }
    }

    /**
     * Saved in onStart before the window is changed, and written back in onStop.
     */
    public int savedWindowFlags;
    public int savedStatusBarColor;

    @Override
    public void onStart() {
        super.onStart();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            savedWindowFlags = window.getAttributes().flags;
            savedStatusBarColor = window.getStatusBarColor();
            SecurityConfig securityConfig = SecurityManager.getInstance().config;
            // Translucent status is cleared and system bar backgrounds are enabled so that
            // setStatusBarColor takes effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (securityConfig != null) {
                int statusColor = securityConfig.colorResId;
                // config.colorResId must name a valid colour resource whenever config is set.
                window.setStatusBarColor(getResources().getColor(statusColor));
            }
        }
        // Registration here is paired with unregisterFragment in onStop.
        SecurityManager.getInstance().getLockScreen().registerFragment(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            // With the saved value as both flags and mask, each saved bit is set again, such as
            // FLAG_TRANSLUCENT_STATUS; bits outside the saved value are left as they are.
            window.setFlags(savedWindowFlags, savedWindowFlags);
            window.setStatusBarColor(savedStatusBarColor);
        }
        SecurityManager.getInstance().getLockScreen().unregisterFragment(this);
    }

    /**
     * Holds the fragment through a WeakReference, so a pending fingerprint callback does not keep
     * a stopped fragment reachable.
     */
    public static class FingerprintListener implements d.h.a.a.a.b {

        public WeakReference<LockScreenFragment> fragmentRef;

        public FingerprintListener(LockScreenFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void a(d.h.a.a.a.a fingerprintError, boolean canRetry, CharSequence errMsgId, int helpMsgId, int attemptCount) {
        }

    }

}
