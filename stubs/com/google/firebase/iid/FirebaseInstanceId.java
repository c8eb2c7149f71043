package com.google.firebase.iid;

import java.security.SecureRandom;

/**
 * Stand-in for Firebase's FirebaseInstanceId under the obfuscated names its callers use
 * (l() = getInstance(), a() = getToken()). There is no FCM server here: the token is a random
 * 152-bit value made once per process, as an instance id is made once per installation.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    public static FirebaseInstanceId l() {
        return INSTANCE;
    }

    public synchronized String a() {
        // Never null here, unlike Firebase before registration.
        if (token == null) {
            byte[] bytes = new byte[19];
            new SecureRandom().nextBytes(bytes);
            token = android.util.Base64.encodeToString(bytes, android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP | android.util.Base64.NO_PADDING);
        }
        return token;
    }
}
