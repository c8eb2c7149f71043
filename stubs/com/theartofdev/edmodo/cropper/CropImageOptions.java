/*
 * Stand-in for Android-Image-Cropper's CropImageOptions (com.theartofdev.edmodo:android-image-cropper,
 * not served by any registry), written from its callers (ChatBackgroundDialog, AvatarSettingsFragment)
 * and under the member names they use: n / p = aspect ratio x / y, m = keep that aspect ratio,
 * M / N = largest result width / height, O = how M and N are applied, q() = check the options.
 * It travels to CropImageActivity in the intent bundle, so it is Parcelable.
 */
package com.theartofdev.edmodo.cropper;

import android.os.Parcel;
import android.os.Parcelable;

public class CropImageOptions implements Parcelable {
    /** aspect ratio, x part */
    public int n = 1;
    /** aspect ratio, y part */
    public int p = 1;
    /** crop to the aspect ratio n:p */
    public boolean m;
    /** largest result width (0: no limit) */
    public int M;
    /** largest result height (0: no limit) */
    public int N;
    /** how the result is sized to M x N */
    public CropImageView.RequestSizeOptions O = CropImageView.RequestSizeOptions.NONE;

    public CropImageOptions() {
    }

    protected CropImageOptions(Parcel in) {
        n = in.readInt();
        p = in.readInt();
        m = in.readByte() != 0;
        M = in.readInt();
        N = in.readInt();
        O = CropImageView.RequestSizeOptions.values()[in.readInt()];
    }

    /** Throws IllegalArgumentException when an option is out of range. */
    public void q() {
        // Checks only these fields; the library's check also covers zoom, touch radius, crop
        // window and rotation values.
        if (n <= 0 || p <= 0) {
            throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
        }
        if (M < 0 || N < 0) {
            throw new IllegalArgumentException("Cannot set request width/height value to a number < 0 ");
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(n);
        dest.writeInt(p);
        dest.writeByte((byte) (m ? 1 : 0));
        dest.writeInt(M);
        dest.writeInt(N);
        dest.writeInt(O.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CropImageOptions> CREATOR = new Creator<CropImageOptions>() {
        @Override
        public CropImageOptions createFromParcel(Parcel in) {
            return new CropImageOptions(in);
        }

        @Override
        public CropImageOptions[] newArray(int size) {
            return new CropImageOptions[size];
        }
    };
}
