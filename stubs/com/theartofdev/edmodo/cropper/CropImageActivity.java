/*
 * Stand-in for Android-Image-Cropper's CropImageActivity (not served by any registry), written from its
 * callers (ChatBackgroundDialog, AvatarSettingsFragment). They start it with the extra bundle
 * "CROP_IMAGE_EXTRA_BUNDLE" holding "CROP_IMAGE_EXTRA_SOURCE" (the image uri; null: let the user pick
 * one first) and "CROP_IMAGE_EXTRA_OPTIONS" (CropImageOptions). It crops the image to the options'
 * aspect ratio (centred, no interactive crop window), sizes it to the options' largest size, writes it
 * to a file in the cache dir and finishes with RESULT_OK and a CropImage.ActivityResult holding the
 * file's uri under "CROP_IMAGE_EXTRA_RESULT"; on failure it finishes with
 * CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE and the error in the same extra.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    static final int PICK_IMAGE_REQUEST = 200;

    private CropImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra("CROP_IMAGE_EXTRA_BUNDLE");
        Uri source = bundle == null ? null : (Uri) bundle.getParcelable("CROP_IMAGE_EXTRA_SOURCE");
        options = bundle == null ? null : (CropImageOptions) bundle.getParcelable("CROP_IMAGE_EXTRA_OPTIONS");
        if (options == null) {
            options = new CropImageOptions();
        }
        if (savedInstanceState != null) {
            return;
        }
        if (source == null) {
            // Offers only gallery pickers; the library's chooser also lists camera apps.
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(Intent.createChooser(pick, null), PICK_IMAGE_REQUEST);
        } else {
            cropAndFinish(source);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE_REQUEST) {
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                cropAndFinish(data.getData());
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    void cropAndFinish(Uri source) {
        Intent result = new Intent();
        try {
            Bitmap cropped = crop(decode(source), options);
            File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".png");
            OutputStream out = new FileOutputStream(file);
            try {
                // Always writes PNG at full quality here; the library uses the options' output
                // format, which is JPEG at quality 90 by default.
                cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            result.putExtra("CROP_IMAGE_EXTRA_RESULT", new CropImage.ActivityResult(Uri.fromFile(file), null));
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            result.putExtra("CROP_IMAGE_EXTRA_RESULT", new CropImage.ActivityResult(null, e));
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        }
        finish();
    }

    Bitmap decode(Uri source) throws IOException {
        InputStream in = getContentResolver().openInputStream(source);
        if (in == null) {
            throw new IOException("Failed to open " + source);
        }
        try {
            // Decodes at full size and ignores EXIF rotation; the library samples large images
            // down and turns them upright by EXIF.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("Failed to decode image " + source);
            }
            return bitmap;
        } finally {
            in.close();
        }
    }

    /** The centred part of the bitmap with the options' aspect ratio (if fixed), sized to the options. */
    static Bitmap crop(Bitmap bitmap, CropImageOptions options) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (options.m && options.n > 0 && options.p > 0) {
            if ((long) width * options.p > (long) height * options.n) {
                width = (int) ((long) height * options.n / options.p);
            } else {
                height = (int) ((long) width * options.p / options.n);
            }
            width = Math.max(1, width);
            height = Math.max(1, height);
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2,
                    width, height);
        }
        int maxWidth = options.M > 0 ? options.M : width;
        int maxHeight = options.N > 0 ? options.N : height;
        switch (options.O) {
            case RESIZE_INSIDE:
                if (width <= maxWidth && height <= maxHeight) {
                    return bitmap;
                }
                // fall through: scale down
            case RESIZE_FIT: {
                float scale = Math.min(maxWidth / (float) width, maxHeight / (float) height);
                return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
                        Math.max(1, Math.round(height * scale)), true);
            }
            case RESIZE_EXACT:
                return Bitmap.createScaledBitmap(bitmap, maxWidth, maxHeight, true);
            default:
                return bitmap;
        }
    }
}
