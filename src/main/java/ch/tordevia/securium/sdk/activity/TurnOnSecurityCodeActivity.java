/*
 * Lets the user set a master password with a confirmation and a hint, checks the input, and stores
 * it through SecurityPrefs before closing. Both the save button and the editor action on the hint
 * field run the same check.
 */
package ch.tordevia.securium.sdk.activity;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;

import androidx.databinding.DataBindingUtil;

import com.tordevia.swiss.securium.R;

import app.ui.binding.SetPasswordBindingBase;
import app.security.lock.SecurityManager;
import app.securitycode.SecurityPrefs;

/**
 * Handles turning on the security code.
 */
public class TurnOnSecurityCodeActivity extends BaseActivity {
    public SetPasswordBindingBase binding;
    /**
     * Shared by all three fields: any edit in any of them clears every error message, so a stale
     * error never stays next to corrected input.
     */
    public TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            binding.passwordLayout.setError(null);
            binding.confirmPasswordLayout.setError(null);
            binding.hintLayout.setError(null);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_turn_on_security_code);
        setSupportActionBar(binding.toolbar);

        binding.passwordEdit.addTextChangedListener(passwordWatcher);
        binding.confirmPasswordEdit.addTextChangedListener(passwordWatcher);
        binding.hintEdit.addTextChangedListener(passwordWatcher);

        // Any editor action on the hint field, whatever its action id, tries to save, and
        // returning true consumes the event.
        binding.hintEdit.setOnEditorActionListener((v, i, keyEvent) -> {
            savePassword();
            return true;
        });

        binding.saveButton.setOnClickListener(view -> savePassword());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks run in order and only the first failure is shown: empty password, empty confirmation,
     * password shorter than 5 characters, then a mismatch. For example, "abcd" in both fields
     * passes the empty checks but fails the length check, so the mismatch check is never reached.
     * The hint may be empty.
     */
    public final void savePassword() {
        String password = binding.passwordEdit.getText().toString();
        String confirmPassword = binding.confirmPasswordEdit.getText().toString();
        String hint = binding.hintEdit.getText().toString();
        if (TextUtils.isEmpty(password)) {
            binding.passwordLayout.setError(getString(R.string.error_field_required));
        } else if (TextUtils.isEmpty(confirmPassword)) {
            binding.confirmPasswordLayout.setError(getString(R.string.error_field_required));
        } else if (password.length() < 5) {
            binding.passwordLayout.setError(getString(R.string.error_short_password));
        } else if (!password.equals(confirmPassword)) {
            binding.confirmPasswordLayout.setError(getString(R.string.error_confirm_not_match));
        } else {
            SecurityPrefs.setMasterPassword(this, password);
            SecurityPrefs.setHint(this, hint);
            // Stamps the last pause time with SystemClock.elapsedRealtime, which counts from boot
            // and is not affected by changes to the wall clock.
            SecurityPrefs.setLastPauseTimestamp(this, SystemClock.elapsedRealtime());
            SecurityManager.getInstance().getLockScreen().logPassword(password);
            finish();
        }
    }
}
