/*
 * Holds the four views of a password form with two buttons for subclasses that find them in a
 * layout. It adds no binding logic beyond its superclass.
 */
package app.ui.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public abstract class PasswordFormBinding extends ViewDataBinding {
    /**
     * mboundView12 becomes buttonPrimary and mboundView22 buttonSecondary; a subclass must pass
     * the views in exactly this order.
     */
    public PasswordFormBinding(Object bindingComponent, View root, int localFieldCount
          , MaterialButton mboundView12
          , TextInputEditText mboundView2
          , TextInputLayout mboundView1
          , MaterialButton mboundView22
    ) {
        super(bindingComponent, root, localFieldCount);
        this.buttonPrimary = mboundView12;
        this.passwordEditText = mboundView2;
        this.passwordLayout = mboundView1;
        this.buttonSecondary = mboundView22;
    }
    public final MaterialButton buttonPrimary;
    public final TextInputEditText passwordEditText;
    public final TextInputLayout passwordLayout;
    public final MaterialButton buttonSecondary;
}
