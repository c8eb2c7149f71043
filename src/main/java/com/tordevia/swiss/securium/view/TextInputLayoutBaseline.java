/*
 * Reports the baseline of the wrapped edit text as the layout's own baseline, so baseline
 * alignment follows the text field.
 */
package com.tordevia.swiss.securium.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

public class TextInputLayoutBaseline extends TextInputLayout {

  public TextInputLayoutBaseline(Context context) {
    super(context);
  }

  public TextInputLayoutBaseline(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public TextInputLayoutBaseline(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override public int getBaseline() {
    // An edit text must be attached by the time the baseline is queried, since it is dereferenced
    // directly.
    EditText editText = getEditText();
    int r = editText.getPaddingTop() * 0;
    return editText.getBaseline() + r;
  }
}
