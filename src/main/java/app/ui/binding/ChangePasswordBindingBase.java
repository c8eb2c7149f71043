/*
 * Holds the views of the change-code layout as public final fields, so the screen's code can reach
 * them without lookups. The constructor passes the binding arguments on to ViewDataBinding and
 * stores each view.
 */
package app.ui.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Binding of fragment_change_security_code: the new code (password fields), its confirmation and the
 * hint (the "old" fields carry the hint), and the change button.
 */
public abstract class ChangePasswordBindingBase extends ViewDataBinding {
    /**
     * Parameter names follow the layout's view ids, while the field names are the ones the
     * screen's code uses: changeButton becomes submitButton, and passwordEditText with its layout
     * become the newPassword pair.
     */
    public ChangePasswordBindingBase(Object bindingComponent, View root, int localFieldCount
          , MaterialButton changeButton
          , TextInputEditText confirmEditText
          , TextInputLayout confirmTextInputLayout
          , TextInputEditText hintEditText
          , TextInputLayout hintTextInputLayout
          , TextInputEditText passwordEditText
          , TextInputLayout passwordTextInputLayout
    ) {
        // The binding component, the root view and the count of observed fields go unchanged to
        // ViewDataBinding.
        super(bindingComponent, root, localFieldCount);
        this.submitButton = changeButton;
        this.confirmPasswordEditText = confirmEditText;
        this.confirmPasswordLayout = confirmTextInputLayout;
        this.oldPasswordEditText = hintEditText;
        this.oldPasswordLayout = hintTextInputLayout;
        this.newPasswordEditText = passwordEditText;
        this.newPasswordLayout = passwordTextInputLayout;
    }
    /**
     * Each field is final and assigned once in the constructor, so it refers to the same view for
     * the life of the binding.
     */
    public final MaterialButton submitButton;
    public final TextInputEditText confirmPasswordEditText;
    public final TextInputLayout confirmPasswordLayout;
    public final TextInputEditText oldPasswordEditText;
    public final TextInputLayout oldPasswordLayout;
    public final TextInputEditText newPasswordEditText;
    public final TextInputLayout newPasswordLayout;
}
