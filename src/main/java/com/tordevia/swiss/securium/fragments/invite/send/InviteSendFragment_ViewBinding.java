/*
 * Looks up the invite screen's email field, expiration text and invite button in an inflated view
 * and stores them in the fragment's fields; ButterKnife's Utils throws if an id is missing or the
 * view has another type.
 */
package com.tordevia.swiss.securium.fragments.invite.send;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tordevia.swiss.securium.R;

public final class InviteSendFragment_ViewBinding implements Unbinder {
  private InviteSendFragment target;

  /**
   * Every field is set before the constructor returns, so the fragment can use the views as soon
   * as binding finishes.
   */
  public InviteSendFragment_ViewBinding(InviteSendFragment target, View source) {
    this.target = target;
    target.emailField = Utils.findRequiredViewAsType(source, R.id.email, "field 'emailField'", EditText.class);
    target.expirationDateText = Utils.findRequiredViewAsType(source, R.id.expiration_text, "field 'expirationDateText'", TextView.class);
    target.btnInvite = Utils.findRequiredViewAsType(source, R.id.btn_invite, "field 'btnInvite'", Button.class);
  }

  /** Lets go of the views; a second call is an error, as ButterKnife's generated unbinders have it. */
  @Override
  public void unbind() {
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    target = null;
  }
}
