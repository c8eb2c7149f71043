/*
 * Form for changing the security code, with new, confirm and old password fields. Typing in any
 * field clears the errors on all three. Submit runs the checks in a fixed order and shows only the
 * first failure. On success it clears the fields and passes the new and old password to the host
 * activity, but only if that activity implements SecurityCodeOptionsListener. The old password is
 * not checked here and may be passed on empty.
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
import app.ui.binding.ChangePasswordBindingBase;

public class ChangeSecurityCodeFragment extends Fragment {

    public ChangePasswordBindingBase binding;
    /**
     * One watcher is shared by all three fields, so an edit in any of them clears every error. It
     * uses binding, which is only assigned in onCreateView.
     */
    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            binding.newPasswordLayout.setError(null);
            binding.confirmPasswordLayout.setError(null);
            binding.oldPasswordLayout.setError(null);
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = (ChangePasswordBindingBase) DataBindingUtil.inflate(inflater, R.layout.fragment_change_security_code, container, false);

        // The watchers are attached after binding is assigned, because the watcher dereferences
        // binding.
        binding.newPasswordEditText.addTextChangedListener(textWatcher);
        binding.confirmPasswordEditText.addTextChangedListener(textWatcher);
        binding.oldPasswordEditText.addTextChangedListener(textWatcher);
        binding.submitButton.setOnClickListener(v -> {
            String newPassword = binding.newPasswordEditText.getText().toString();
            String confirmPassword = binding.confirmPasswordEditText.getText().toString();
            String oldPassword = binding.oldPasswordEditText.getText().toString();

            // Example: new "abcd" with confirm "abcd" passes both empty checks and then fails the
            // length check, so the short-password error shows even though the two match. New
            // "abcde" with confirm "abcdf" reaches the mismatch check, and that error goes on the
            // confirm field.
            if (TextUtils.isEmpty(newPassword)) {
                binding.newPasswordLayout.setError(getString(R.string.error_field_required));
            } else if (TextUtils.isEmpty(confirmPassword)) {
                binding.confirmPasswordLayout.setError(getString(R.string.error_field_required));
            } else if (newPassword.length() < 5) {
                binding.newPasswordLayout.setError(getString(R.string.error_short_password));
            } else if (!newPassword.equals(confirmPassword)) {
                binding.confirmPasswordLayout.setError(getString(R.string.error_confirm_not_match));
            } else {
                // Clear cleartext passwords
                if (binding.newPasswordEditText != null) {
                    // The values were already read into locals, so clearing the fields does not
                    // change what is passed on. Each setText also fires the watcher, which clears
                    // the errors.
                    binding.newPasswordEditText.setText("");
                }
                if (binding.confirmPasswordEditText != null) {
                    binding.confirmPasswordEditText.setText("");
                }
                if (binding.oldPasswordEditText != null) {
                    binding.oldPasswordEditText.setText("");
                }
                FragmentActivity activity = getActivity();
                // If the activity is not a SecurityCodeOptionsListener the fields are cleared and nothing else
                // happens.
                if (activity instanceof SecurityCodeOptionsListener) {
                    SecurityCodeOptionsListener callback = (SecurityCodeOptionsListener) activity;
                    // The arguments go new password first, then old password.
                    callback.onSecurityCodeChanged(newPassword, oldPassword);
                }
            }
        });

        return binding.getRoot();
    }
}
