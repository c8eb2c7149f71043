/*
 * Stand-in for Android-Image-Cropper's CropImageView (not served by any registry), written from its
 * callers: only the two nested types they name. RequestSizeOptions says how the largest result size of
 * CropImageOptions is applied; b is the crop result (w() = the cropped image's uri, s() = the error).
 */
package com.theartofdev.edmodo.cropper;

import android.net.Uri;

public final class CropImageView {
    private CropImageView() {
    }

    /**
     * The library's enum also has SAMPLING in second place, so the ordinals here differ from it.
     */
    public enum RequestSizeOptions {
        /** no resizing */
        NONE,
        /** scaled down, keeping its proportions, to fit inside the largest size */
        RESIZE_INSIDE,
        /** scaled, keeping its proportions, to fit the largest size */
        RESIZE_FIT,
        /** scaled to exactly the largest size */
        RESIZE_EXACT
    }

    /** A crop result: the cropped image's uri, or the error that stopped the crop. */
    public static class b {
        private final Uri uri;
        private final Exception error;

        public b(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        /** the cropped image, or null on error */
        public Uri w() {
            return uri;
        }

        /** the error, or null on success */
        public Exception s() {
            return error;
        }
    }
}
