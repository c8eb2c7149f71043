/*
 * Finds each login view by id and stores it in the matching LoginFragment field. It also wires
 * events to the fragment: the password editor action goes to onEditorAction, sign-in clicks to
 * login, and saved-accounts clicks to showSavedAccounts. The product id help button shows an
 * explanatory dialog. Missing or mistyped views make the constructor throw. unbind detaches the
 * password, sign-in and saved-accounts listeners and then nulls the fragment's view fields.
 */
package com.tordevia.swiss.securium.fragments.login;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tordevia.swiss.securium.R;
import com.google.android.material.textfield.TextInputLayout;

import ui.navigation.ActivityNavigator;

import d.a.a.a.s0.LocaleHelper;

public class LoginFragment_ViewBinding implements Unbinder {
  private LoginFragment target;

  public LoginFragment_ViewBinding(LoginFragment target, View source) {
    this.target = target;
    target.product_id_et = Utils.findRequiredViewAsType(source, R.id.product_id, "field 'product_id_et'", EditText.class);
    target.productIdLayout = Utils.findRequiredViewAsType(source, R.id.product_id_layout, "field 'productIdLayout'", TextInputLayout.class);
    target.productIdEnd = Utils.findRequiredViewAsType(source, R.id.product_id_end, "field 'productIdEnd'", TextView.class);
    target.username_et = Utils.findRequiredViewAsType(source, R.id.username, "field 'username_et'", EditText.class);
    target.usernameLayout = Utils.findRequiredViewAsType(source, R.id.username_layout, "field 'usernameLayout'", TextInputLayout.class);
    // The view is looked up raw and then cast, so that the same object can take both the field and
    // the editor-action listener; the description string names both uses for the error message.
    View view = Utils.findRequiredView(source, R.id.password, "field 'password_et' and method 'onEditorAction'");
    target.password_et = Utils.castView(view, R.id.password, "field 'password_et'", EditText.class);
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The listener captures the fragment itself, not this binding, so it keeps calling the
        // fragment until unbind removes it.
        return target.onEditorAction(actionId, event);
      }
    });
    target.passwordLayout = Utils.findRequiredViewAsType(source, R.id.password_layout, "field 'passwordLayout'", TextInputLayout.class);
    target.remember_me_iv = Utils.findRequiredViewAsType(source, R.id.remember_me_iv, "field 'remember_me_iv'", SwitchCompat.class);
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'sign_in_btn' and method 'login'");
    target.sign_in_btn = Utils.castView(view, R.id.btn_login, "field 'sign_in_btn'", AppCompatButton.class);
    // A debouncing listener drops further debounced clicks until the current one has been handled,
    // so a double tap does not start two logins.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.login();
      }
    });
    target.loginScreenLogo = Utils.findRequiredView(source, R.id.login_screen_logo, "field 'loginScreenLogo'");
    target.btnLoginWithSavedAcc = Utils.findRequiredView(source, R.id.btnLoginWithSavedAcc, "field 'btnLoginWithSavedAcc' and method 'showSavedAccounts'");
    target.btnLoginWithSavedAcc.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showSavedAccounts();
      }
    });
    // This button is not stored in any field; only its click handler is bound.
    view = Utils.findRequiredView(source, R.id.btn_product_id, "method 'showProductIdHint'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        Fragment fragment = target;
        // After detachment getActivity could be null, so the dialog is shown only while the
        // fragment is added.
        if (fragment.isAdded()) {
          AppCompatActivity activity = (AppCompatActivity) fragment.getActivity();
          String title = LocaleHelper.getResources().getString(R.string.Product_ID);
          String message = LocaleHelper.getResources().getString(R.string.Product_ID_desc);
          String button = LocaleHelper.getResources().getString(R.string.Close_Button);
          ActivityNavigator.showDialog(activity, title, message, button, null);
        }
      }
    });
  }

  /** Clears the bound views and the listeners set in the constructor; a second call is an error. */
  @Override
  public void unbind() {
    LoginFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    ((TextView) target.password_et).setOnEditorActionListener(null);
    target.sign_in_btn.setOnClickListener(null);
    target.btnLoginWithSavedAcc.setOnClickListener(null);
    target.product_id_et = null;
    target.productIdLayout = null;
    target.productIdEnd = null;
    target.username_et = null;
    target.usernameLayout = null;
    target.password_et = null;
    target.passwordLayout = null;
    target.remember_me_iv = null;
    target.sign_in_btn = null;
    target.loginScreenLogo = null;
    target.btnLoginWithSavedAcc = null;
  }
}
