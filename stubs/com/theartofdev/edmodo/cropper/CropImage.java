/*
 * Stand-in for Android-Image-Cropper's CropImage (not served by any registry), written from its callers:
 * the error result code of CropImageActivity and ActivityResult, the crop result it puts in its result
 * intent under "CROP_IMAGE_EXTRA_RESULT".
 */
package com.theartofdev.edmodo.cropper;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public final class CropImage {
    /** result code of CropImageActivity when the crop failed */
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    private CropImage() {
    }

    public static final class ActivityResult extends CropImageView.b implements Parcelable {
        public ActivityResult(Uri uri, Exception error) {
            super(uri, error);
        }

        private ActivityResult(Parcel in) {
            super((Uri) in.readParcelable(Uri.class.getClassLoader()), (Exception) in.readSerializable());
        }

        /**
         * Parcels only the uri and the error; the library's result also carries the crop rectangle
         * and rotation.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(w(), flags);
            dest.writeSerializable(s());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ActivityResult> CREATOR = new Creator<ActivityResult>() {
            @Override
            public ActivityResult createFromParcel(Parcel in) {
                return new ActivityResult(in);
            }

            @Override
            public ActivityResult[] newArray(int size) {
                return new ActivityResult[size];
            }
        };
    }
}
