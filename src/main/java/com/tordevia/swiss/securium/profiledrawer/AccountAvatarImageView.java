/*
 * Paints the current drawable scaled to the whole view, corner to corner, ignoring padding and the
 * image matrix; nothing is drawn when no drawable is set.
 */
package com.tordevia.swiss.securium.profiledrawer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.mikepenz.materialdrawer.view.BezelImageView;

/**
 * Draws the avatar drawable stretched over the full view bounds.
 */
public class AccountAvatarImageView extends BezelImageView {

  /**
   * Reused on every draw instead of allocating a Rect per frame.
   */
  public Rect bounds = new Rect();

  public AccountAvatarImageView(Context context) {
    super(context);
  }

  public AccountAvatarImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AccountAvatarImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public void onDraw(Canvas canvas) {
    // super.onDraw is never called, so only this stretched drawable appears.
    Drawable drawable = getDrawable();

    if (drawable != null) {
      bounds.set(0, 0, getWidth(), getHeight());
      drawable.setBounds(bounds);
      drawable.draw(canvas);
    }
  }
}
