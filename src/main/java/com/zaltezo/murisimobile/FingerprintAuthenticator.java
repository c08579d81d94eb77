/*
 * Adapts the platform fingerprint callbacks to a two-method interface: a match passes the
 * platform's result on unchanged, while a hard error and a finger that does not match both end in
 * onAuthFailure with a message. Construct it with the callback, then call authenticate to start a
 * scan.
 */
package com.zaltezo.murisimobile;

import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

/**
 * Runs one fingerprint check through Android's FingerprintManager (API 23 and later) and tells the
 * callback (LogIn) whether the finger matched.
 */
class FingerprintAuthenticator extends FingerprintManager.AuthenticationCallback {

    interface FingerprintCallback {
        void onAuthSucceeded(FingerprintManager.AuthenticationResult result);

        void onAuthFailure(String error);
    }

    private final FingerprintCallback callback;

    FingerprintAuthenticator(FingerprintCallback callback) {
        this.callback = callback;
    }

    void authenticate(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject) {
        manager.authenticate(cryptoObject, new CancellationSignal(), 0, this, null);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        callback.onAuthSucceeded(result);
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        // String.valueOf turns a null error string into the text null rather than throwing.
        callback.onAuthFailure(String.valueOf(errString));
    }

    @Override
    public void onAuthenticationFailed() {
        callback.onAuthFailure("Fingerprint not recognized");
    }
}
