/*
 * Subscribing checks for hardware and an enrolled fingerprint, builds the cipher, then either
 * emits at once or waits on FingerprintManager; failed and help scans emit without completing.
 */
package d.n.a;

import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import javax.crypto.Cipher;

/**
 * Stand-in for RxFingerprint's fingerprint observables (not served): checks that a fingerprint can be
 * used, gets the cipher, has the user authenticate it by fingerprint (unless the operation needs no
 * authentication), then runs the cipher and emits the result.
 */
abstract class FingerprintOperation<R> implements ObservableOnSubscribe<R> {
    final j_2 fingerprint;
    final d_2 base64;

    FingerprintOperation(j_2 fingerprint, d_2 base64) {
        this.fingerprint = fingerprint;
        this.base64 = base64;
    }

    abstract Cipher cipher() throws Exception;

    abstract boolean needsAuthentication();

    abstract R result(d.n.a.q.d_2 outcome, String message, Cipher cipher) throws Exception;

    @Override
    public void subscribe(ObservableEmitter<R> emitter) throws Exception {
        if (!fingerprint.d() || !fingerprint.c()) {
            // This is a plain IllegalStateException, unlike RxFingerprint, which signals this case
            // with its own FingerprintUnavailableException.
            emitter.onError(new IllegalStateException("Fingerprint authentication is not available on this device"));
            return;
        }
        Cipher cipher = cipher();
        if (!needsAuthentication()) {
            emitter.onNext(result(d.n.a.q.d_2.AUTHENTICATED, null, cipher));
            emitter.onComplete();
            return;
        }
        CancellationSignal signal = new CancellationSignal();
        emitter.setCancellable(signal::cancel);
        fingerprint.manager().authenticate(new FingerprintManager.CryptoObject(cipher), signal, 0,
                new FingerprintManager.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult authentication) {
                        try {
                            emitter.onNext(result(d.n.a.q.d_2.AUTHENTICATED, null, authentication.getCryptoObject().getCipher()));
                            emitter.onComplete();
                        } catch (Exception e) {
                            emitter.onError(e);
                        }
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        try {
                            emitter.onNext(result(d.n.a.q.d_2.FAILED, null, null));
                        } catch (Exception e) {
                            emitter.onError(e);
                        }
                    }

                    @Override
                    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                        try {
                            emitter.onNext(result(d.n.a.q.d_2.HELP, String.valueOf(helpString), null));
                        } catch (Exception e) {
                            emitter.onError(e);
                        }
                    }

                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        // This is a plain Exception carrying only the message, unlike
                        // RxFingerprint's FingerprintAuthenticationException.
                        emitter.onError(new Exception(String.valueOf(errString)));
                    }
                }, null);
    }
}
