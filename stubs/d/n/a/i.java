package d.n.a;

/**
 * Stand-in for RxFingerprint's EncryptionMethod (com.mtramin.rxfingerprint, not served), under the name
 * the app uses.
 */
public enum i {
    AES,
    RSA
}
