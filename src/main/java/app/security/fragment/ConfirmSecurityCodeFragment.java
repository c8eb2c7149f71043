/*
 * Asks for the current security code before letting the user change it or turn it off. Both
 * buttons run the same checks: empty first, then SecurityPrefs.checkMasterPassword. The buttons
 * differ only in the host callback they call, showChangeSecurityCodePage or onTurnOffRequested.
 * Errors go on passwordLayout through showError, and any edit clears them. If the host activity
 * does not implement SecurityCodeOptionsListener, a correct password only clears the field.
 */
package app.security.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tordevia.swiss.securium.R;

import androidx.databinding.DataBindingUtil;

import securitycode.sdk.core.impl.ui.listener.SecurityCodeOptionsListener;
import app.ui.binding.PasswordFormBinding;
import app.securitycode.SecurityPrefs;

public class ConfirmSecurityCodeFragment extends Fragment {

    public PasswordFormBinding binding;
    /**
     * The watcher dereferences binding, so it must only be attached after onCreateView assigns it.
     */
    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            binding.passwordLayout.setError(null);
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = (PasswordFormBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_confirm_security_code, container, false);
        binding.passwordEditText.addTextChangedListener(textWatcher);
        // Primary button asks for the change page after a correct password.
        binding.buttonPrimary.setOnClickListener(v -> {
            String password = binding.passwordEditText.getText().toString();
            // The empty check comes first, so a blank entry reports "required" instead of running
            // the password check and reporting "incorrect".
            if (TextUtils.isEmpty(password)) {
                showError(R.string.error_field_required);
            } else if (!SecurityPrefs.checkMasterPassword(getActivity(), password)) {
                showError(R.string.error_incorrect_password);
            } else {
                // clear cleartext password
                clearPasswordField();
                // The field is cleared before the callback runs, so the page being left holds no
                // typed password.
                FragmentActivity activity = getActivity();
                if (activity instanceof SecurityCodeOptionsListener) {
                    SecurityCodeOptionsListener callback = (SecurityCodeOptionsListener) activity;
                    callback.showChangeSecurityCodePage();
                }
            }
        });
        // Secondary button asks to turn the code off after a correct password.
        binding.buttonSecondary.setOnClickListener(v -> {
            // The same validation as the primary button, so both actions need a correct current
            // password.
            String password = binding.passwordEditText.getText().toString();
            if (TextUtils.isEmpty(password)) {
                showError(R.string.error_field_required);
            } else if (!SecurityPrefs.checkMasterPassword(getActivity(), password)) {
                showError(R.string.error_incorrect_password);
            } else {
                // clear cleartext password
                clearPasswordField();
                FragmentActivity activity = getActivity();
                if (activity instanceof SecurityCodeOptionsListener) {
                    SecurityCodeOptionsListener callback = (SecurityCodeOptionsListener) activity;
                    callback.onTurnOffRequested();
                }
            }
        });

        return binding.getRoot();
    }

    public final void showError(int msgId) {
        // The message id is resolved to text here and shown as the layout's error.
        String errorMessage = getResources().getString(msgId);
        binding.passwordLayout.setError(errorMessage);
    }

    public final void clearPasswordField() {
        // setText fires the watcher, so this also clears any error shown on the layout.
        binding.passwordEditText.setText("");
    }
}
