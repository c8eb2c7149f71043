package com.tordevia.swiss.securium.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageButton;

import com.tordevia.swiss.securium.R;

public class ToggleImageButton extends AppCompatImageButton {

  public boolean checked = false;
  public Drawable drawableOn;
  public Drawable drawableOff;
  public Drawable foregroundOn;
  public Drawable foregroundOff;

  public ToggleImageButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    readAttributes(context, attrs);
  }

  public ToggleImageButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    readAttributes(context, attrs);
  }

  /**
   * Reads the drawables from the view's attributes during instantiation
   */
  public final void readAttributes(Context context, AttributeSet attrs) {
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ToggleImageButton, 0, 0);

    drawableOn = getDrawableResource(typedArray, 1);
    drawableOff = getDrawableResource(typedArray, 0);

    foregroundOn = getDrawableResource(typedArray, 3);
    foregroundOff = getDrawableResource(typedArray, 2);

    typedArray.recycle();
  }

  public final Drawable getDrawableResource(TypedArray typedArray, int resourceId) {
    Drawable drawable = null;

    // -1 marks an unset attribute, and the image then stays null.
    int imageResourceId = typedArray.getResourceId(resourceId, -1);

    if (imageResourceId != -1) {

      drawable = AppCompatResources.getDrawable(getContext(), imageResourceId);
    }

    return drawable;
  }

  /**
   * Whether the toggle button is currently activated
   */
  public boolean isChecked() {
    return checked;
  }

  /**
   * A missing drawable for the current state leaves the previous image in place rather than
   * clearing it.
   */
  public final void updateImage() {
    if (checked && drawableOn != null) {
      setImageDrawable(drawableOn);
    } else if (!checked && drawableOff != null) {
      setImageDrawable(drawableOff);
    }
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // The foreground is drawn over the image and stretched across the whole view, padding
    // included.
    if (checked && foregroundOn != null) {
      foregroundOn.setBounds(0, 0, getWidth(), getHeight());
      foregroundOn.draw(canvas);
    } else if (!checked && foregroundOff != null) {
      foregroundOff.setBounds(0, 0, getWidth(), getHeight());
      foregroundOff.draw(canvas);
    }
  }

  @Override
  public void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);

    // Reapplies the image for the current state on every layout.
    updateImage();
  }

  /**
   * Set the drawable to be visible when the toggle button is inactive
   */
  public void setDrawableOff(Drawable drawableOff) {
    this.drawableOff = drawableOff;
    updateImage();
  }

  /**
   * Set the drawable to be visible when the toggle button is active
   */
  public void setDrawableOn(Drawable drawableOn) {
    this.drawableOn = drawableOn;
    updateImage();
  }

  /**
   * Set the drawable to be used as the toggle button's foreground when the toggle button is inactive
   */
  public void setForegroundOff(Drawable drawableOff) {
    this.foregroundOff = drawableOff;
    // Foregrounds are painted in onDraw, which updateImage only triggers when it actually changes
    // the image.
    updateImage();
  }

  /**
   * Set the drawable to be used as the toggle button's foreground when the toggle button is active
   */
  public void setForegroundOn(Drawable drawableOn) {
    this.foregroundOn = drawableOn;
    updateImage();
  }

  /**
   * Set the toggle button to the specified state (on or off)
   */
  public void setOn(boolean on) {
    checked = on;
    updateImage();
  }
}
