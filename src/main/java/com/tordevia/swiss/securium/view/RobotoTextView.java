package com.tordevia.swiss.securium.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view whose typeface setter passes values straight through.
 */
public class RobotoTextView extends AppCompatTextView {

  /**
   * Constructor for programmatic creation
   */
  public RobotoTextView(Context context) {
    super(context);

  }

  /**
   * Constructor for XML Files
   */
  public RobotoTextView(Context context, AttributeSet attrs) {
    super(context, attrs);

  }

  /**
   * Constructor for themed XML files
   */
  public RobotoTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Passes the typeface and style through unchanged
   */
  @Override
  public void setTypeface(Typeface tf, int style) {
    super.setTypeface(tf, style);
  }
}
