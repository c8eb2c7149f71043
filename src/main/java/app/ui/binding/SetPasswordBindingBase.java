/*
 * Holds the views of the turn-on-code layout as public final fields. The constructor passes the
 * binding arguments on to ViewDataBinding and stores each view, including the toolbar the screen
 * sets up.
 */
package app.ui.binding;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Binding of activity_turn_on_security_code: the code, its confirmation, the hint and the save button.
 */
public abstract class SetPasswordBindingBase extends ViewDataBinding {
    /**
     * Parameter names follow the layout's view ids. turnOnButton is stored as saveButton, and the
     * edit texts lose their "Text" suffix; the layouts and the toolbar keep their names.
     */
    public SetPasswordBindingBase(Object bindingComponent, View root, int localFieldCount
          , TextInputEditText confirmEditText
          , TextInputLayout confirmTextInputLayout
          , TextInputEditText hintEditText
          , TextInputLayout hintTextInputLayout
          , TextInputEditText passwordEditText
          , TextInputLayout passwordTextInputLayout
          , Toolbar toolbar
          , MaterialButton turnOnButton
    ) {
        // The binding component, the root view and the count of observed fields go unchanged to
        // ViewDataBinding.
        super(bindingComponent, root, localFieldCount);
        this.confirmPasswordEdit = confirmEditText;
        this.confirmPasswordLayout = confirmTextInputLayout;
        this.hintEdit = hintEditText;
        this.hintLayout = hintTextInputLayout;
        this.passwordEdit = passwordEditText;
        this.passwordLayout = passwordTextInputLayout;
        this.toolbar = toolbar;
        this.saveButton = turnOnButton;
    }
    /**
     * Each field is final and set once in the constructor, so it refers to the same view for the
     * life of the binding.
     */
    public final TextInputEditText confirmPasswordEdit;
    public final TextInputLayout confirmPasswordLayout;
    public final TextInputEditText hintEdit;
    public final TextInputLayout hintLayout;
    public final TextInputEditText passwordEdit;
    public final TextInputLayout passwordLayout;
    public final Toolbar toolbar;
    public final MaterialButton saveButton;
}
