package d.n.a;

import android.util.Base64;

/**
 * Stand-in for RxFingerprint's Base64Provider (not served).
 */
public class d_2 {
    public String a(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public byte[] a(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
