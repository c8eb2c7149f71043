/*
 * Derives a device key once, when the class loads, from the build fingerprint followed by the
 * build serial when it can be read, and stores the text as UTF-8 bytes in deviceKey.
 */
package app.alerts;

import android.os.Build;

import java.io.UnsupportedEncodingException;

public final class DeviceId {

    public static final byte[] deviceKey;

    public static void checkSdkVersion() {
        final int sdkVersion = Build.VERSION.SDK_INT;
    }

    static {
        final StringBuilder devId = new StringBuilder();
        final String fingerPrint = Build.FINGERPRINT;
        if (fingerPrint != null) {
            devId.append(fingerPrint);
        }
        String serial = null;
        try {
            // Read by reflection so that a missing or inaccessible SERIAL field lands in the
            // catch, and the key is then built from the fingerprint alone.
            serial = (String) Build.class.getField("SERIAL").get(null);
        } catch (Exception ignored) {
            // the serial is optional
        }
        if (serial != null) {
            devId.append(serial);
        }
        byte[] encodedBytes;
        try {
            encodedBytes = devId.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new RuntimeException("UTF-8 encoding not supported");
        }
        deviceKey = encodedBytes;
    }
}
