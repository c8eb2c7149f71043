/*
 * Draws its image clipped to a circle or a rounded rectangle, with an optional stroked border and
 * blurred shadow. Each image setter turns the drawable into a bitmap and calls updateShader, which
 * builds a clamped BitmapShader, derives the inner rectangle and radii from view size and border
 * width, and sets a centre-crop shader matrix. onDraw then paints shadow, fill and border in that
 * order.
 */
package com.tordevia.swiss.securium.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tordevia.swiss.securium.R;

public class FormFactorImageView extends ImageView {

  public static final ScaleType DEFAULT_SCALE_TYPE = ScaleType.CENTER_CROP;
  public static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

  /**
   * View bounds inset by borderWidth on each side; it is the fill area for both shapes and the
   * outline for the rounded rectangle.
   */
  public final RectF innerRect = new RectF();
  public final RectF viewRect = new RectF();
  public final Matrix shaderMatrix = new Matrix();
  public final Paint bitmapPaint = new Paint();
  public final Paint borderPaint = new Paint();

  /**
   * False until a constructor body ends; updateShader calls made before then only set
   * pendingUpdate, which the constructor replays.
   */
  public boolean ready;
  public boolean pendingUpdate;
  public boolean shadowEnabled;
  public Bitmap bitmap;
  public BitmapShader shader;
  /**
   * Radius of the border stroke's centre line; fillRadius is the radius of the image fill inside
   * innerRect.
   */
  public float borderRadius;
  public float fillRadius;
  public int borderColor = Color.BLACK;
  public int borderWidth = 0;
  public int bitmapWidth;
  public int bitmapHeight;
  public int shadowColor = 0x101010;
  public Paint shadowPaint;
  /**
   * Default for the one-argument constructor; the attribute-reading constructor falls back to 20
   * instead.
   */
  public float cornerRadius = 10.0f;

  public enum FormFactorType {
    CIRCLE,
    ROUND_RECT
  }

  public FormFactorType formType;

  public FormFactorImageView(Context context) {
    super(context);
    this.formType = FormFactorType.CIRCLE;
    super.setScaleType(DEFAULT_SCALE_TYPE);
    ready = true;
    if (pendingUpdate) {
      updateShader();
      pendingUpdate = false;
    }
  }

  public FormFactorImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public FormFactorImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FormFactorImageView, defStyle, 0);

    this.borderWidth = array.getDimensionPixelSize(1, 0);
    this.borderColor = array.getColor(0, Color.BLACK);
    this.shadowColor = array.getColor(4, 0x101010);
    this.shadowEnabled = array.getBoolean(5, false);
    this.cornerRadius = array.getDimension(2, 20.0f);

    int typeId = array.getInt(3, 0);
    switch (typeId) {
      case 0:
        this.formType = FormFactorType.CIRCLE;
        break;
      case 1:
        this.formType = FormFactorType.ROUND_RECT;
        break;
    }

    array.recycle();

    // Goes through super because the overridden setScaleType only validates and never stores the
    // type.
    super.setScaleType(DEFAULT_SCALE_TYPE);
    ready = true;
    if (pendingUpdate) {
      updateShader();
      pendingUpdate = false;
    }
  }

  public final void drawCircleForm(Canvas canvas) {
    // Shadow goes first so the fill covers it, and the border is stroked last; all three share the
    // view centre, rounded down by integer division.
    if (shadowEnabled) {
      canvas.drawCircle(getWidth() / 2, getHeight() / 2, fillRadius, shadowPaint);
    }
    canvas.drawCircle(getWidth() / 2, getHeight() / 2, fillRadius, bitmapPaint);
    if (borderWidth != 0) {
      canvas.drawCircle(getWidth() / 2, getHeight() / 2, borderRadius, borderPaint);
    }
  }

  public final void updateShader() {
    // Deferred rather than dropped, so a bitmap set during construction still gets a shader; a
    // null bitmap leaves the previous shader and paints untouched.
    if (!ready) {
      pendingUpdate = true;
      return;
    }

    if (bitmap == null) {
      return;
    }

    switch (formType) {

      case CIRCLE:

        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setShader(shader);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();

        viewRect.set(0f, 0f, getWidth(), getHeight());

        // A stroke straddles its path, so subtracting borderWidth keeps it inside the view; e.g. a
        // 100x100 view with borderWidth 10 gives borderRadius 45, the stroke covering radii 40 to
        // 50, and innerRect 10..90 gives fillRadius 40, meeting its inner edge.
        borderRadius = Math.min((viewRect.height() - borderWidth) / 2.0f, (viewRect.width() - borderWidth) / 2.0f);

        innerRect.set(borderWidth, borderWidth, viewRect.width() - borderWidth, viewRect.height() - borderWidth);
        fillRadius = Math.min(innerRect.height() / 2.0f, innerRect.width() / 2.0f);

        break;
      default:

        setupShader();
    }


    if (shadowEnabled) {
      // Created only when shadows are on; onDraw reads it under the same flag.
      shadowPaint = new Paint(0);
      shadowPaint.setAntiAlias(true);
      shadowPaint.setColor(shadowColor);
      shadowPaint.setMaskFilter(new BlurMaskFilter(6f, BlurMaskFilter.Blur.NORMAL));
    }

    // Reset to identity so scale and translation from an earlier call do not accumulate.
    shaderMatrix.set(null);

    float scale;
    float dx = 0.0f;
    float dy = 0.0f;

    // Cross-multiplied aspect comparison: if the inner area is relatively taller, height sets the
    // scale and excess width is split to both sides. E.g. inner 80x80, bitmap 200x100: 16000 >
    // 8000, scale 0.8, width 160, dx -40.
    if (innerRect.height() * bitmapWidth > innerRect.width() * bitmapHeight) {
      scale = innerRect.height() / bitmapHeight;
      dx = (innerRect.width() - bitmapWidth * scale) * 0.5f;
    } else {
      scale = innerRect.width() / bitmapWidth;
      dy = (innerRect.height() - bitmapHeight * scale) * 0.5f;
    }

    shaderMatrix.setScale(scale, scale);
    // The offsets are truncated to whole pixels after adding 0.5, and borderWidth shifts the
    // image's origin to innerRect's top-left corner.
    shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth, (int) (dy + 0.5f) + borderWidth);
    shader.setLocalMatrix(shaderMatrix);

    invalidate();
  }

  public int getBorderColor() {
    return borderColor;
  }

  public int getBorderWidth() {
    return borderWidth;
  }

  public float getCornerRadius() {
    return cornerRadius;
  }

  public FormFactorType getCurrentFormType() {
    return formType;
  }

  @Override
  public ScaleType getScaleType() {
    return DEFAULT_SCALE_TYPE;
  }

  @Override
  public void onDraw(Canvas canvas) {
    // Nothing is painted without a drawable, so no shadow or border appears for an empty view.
    if (getDrawable() == null) {
      return;
    }

    switch (formType) {
      case CIRCLE:

        drawCircleForm(canvas);

        break;
      case ROUND_RECT:

        if (shadowEnabled) {
          canvas.drawRoundRect(innerRect, cornerRadius, cornerRadius, shadowPaint);
        }
        canvas.drawRoundRect(innerRect, cornerRadius, cornerRadius, bitmapPaint);
        if (borderWidth != 0) {
          // The rounded border is stroked on innerRect itself, so half the stroke lies over the
          // image edge.
          canvas.drawRoundRect(innerRect, cornerRadius, cornerRadius, borderPaint);
        }
        break;
      default:
        drawCircleForm(canvas);
    }
  }

  @Override
  public void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Radii, innerRect and the crop matrix all depend on view size, so a resize rebuilds them.
    updateShader();
  }

  public void setBorderColor(int borderColor) {
    if (borderColor == this.borderColor) {
      return;
    }
    this.borderColor = borderColor;
    // Only the paint changes, since the colour does not affect geometry; an unchanged value skips
    // the redraw.
    borderPaint.setColor(this.borderColor);
    invalidate();
  }

  public void setBorderWidth(int borderWidth) {
    if (borderWidth == this.borderWidth) {
      return;
    }
    this.borderWidth = borderWidth;
    // Width changes innerRect and both radii, so the full update runs.
    updateShader();
  }

  public void setCornerRadius(float cornerRadius) {
    this.cornerRadius = cornerRadius;
  }

  public void setCurrentFormType(FormFactorType formType) {
    this.formType = formType;
  }

  @Override
  public void setImageBitmap(Bitmap bm) {
    super.setImageBitmap(bm);
    bitmap = bm;
    updateShader();
  }

  @Override
  public void setImageDrawable(Drawable drawable) {
    super.setImageDrawable(drawable);
    bitmap = drawableToBitmap(drawable);
    updateShader();
  }

  @Override
  public void setImageResource(int resId) {
    super.setImageResource(resId);
    bitmap = drawableToBitmap(getDrawable());
    updateShader();
  }

  @Override
  public void setImageURI(Uri uri) {
    super.setImageURI(uri);
    bitmap = drawableToBitmap(getDrawable());
    updateShader();
  }

  @Override
  public void setScaleType(ScaleType scaleType) {
    // CENTER_CROP passes silently without being stored; any other type throws.
    if (scaleType != DEFAULT_SCALE_TYPE) {
      throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
    }
  }

  public void setShadowEnabled(boolean shadowEnabled) {
    this.shadowEnabled = shadowEnabled;
    updateShader();
  }

  public final Bitmap drawableToBitmap(Drawable drawable) {
    // A BitmapDrawable hands back its own bitmap; anything else is rasterised into a new ARGB_8888
    // bitmap at its intrinsic size.
    if (drawable == null) {
      return null;
    } else if (drawable instanceof BitmapDrawable) {
      return ((BitmapDrawable) drawable).getBitmap();
    }

    try {
      Bitmap bitmap;

      if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
        // A colour drawable, or one without intrinsic size, is drawn into a single pixel, which the
        // clamped shader stretches to fill the shape.
        bitmap = Bitmap.createBitmap(1, 1, BITMAP_CONFIG);
      } else {
        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
      }

      Canvas canvas = new Canvas(bitmap);
      // Bounds match the bitmap so the drawable fills it completely.
      drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
      drawable.draw(canvas);
      return bitmap;
    } catch (OutOfMemoryError e) {
      // Out of memory yields null, which updateShader treats as having no bitmap.
      return null;
    }
  }

  public final void setupShader() {
    shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

    bitmapPaint.setAntiAlias(true);
    bitmapPaint.setShader(shader);

    borderPaint.setStyle(Paint.Style.STROKE);
    borderPaint.setAntiAlias(true);
    borderPaint.setColor(borderColor);
    borderPaint.setStrokeWidth(borderWidth);

    bitmapHeight = bitmap.getHeight();
    bitmapWidth = bitmap.getWidth();

    viewRect.set(0f, 0f, getWidth(), getHeight());

    borderRadius = Math.min((viewRect.height() - borderWidth) / 2.0f, (viewRect.width() - borderWidth) / 2.0f);

    innerRect.set(borderWidth, borderWidth, viewRect.width() - borderWidth, viewRect.height() - borderWidth);
    fillRadius = Math.min(innerRect.height() / 2.0f, innerRect.width() / 2.0f);
  }
}
