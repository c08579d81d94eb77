/*
 * Keeps two pieces of state between calls: the listener, which initialize stores and
 * startPassAuth's dialog later reports to, and the ready flag. initialize must run before
 * startPassAuth, since the dialog's onFinished calls the stored listener.
 */
package com.zaltezo.murisimobile;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;

/**
 * Fingerprint check through Samsung Pass. initialize asks whether the phone has Samsung Pass with a
 * fingerprint sensor (isReady tells); startPassAuth shows Samsung's fingerprint dialog and passes its
 * result to the listener's onStatusChanged (0 = the finger matched).
 */
class SamsungPassAuth {
    private final Context context;
    private final Spass spass = new Spass();
    private StatusListener listener;
    private boolean ready;

    SamsungPassAuth(Context context) {
        this.context = context;
    }

    void initialize(StatusListener listener) {
        this.listener = listener;
        try {
            spass.initialize(context);
            // Ready only when initialization succeeds and the fingerprint feature is present; an
            // unsupported device lands in the catch and stays not ready.
            ready = spass.isFeatureEnabled(Spass.DEVICE_FINGERPRINT);
        } catch (SsdkUnsupportedException e) {
            ready = false;
        }
    }

    void startPassAuth() throws SsdkUnsupportedException {
        // Unlike initialize, this lets SsdkUnsupportedException reach the caller.
        spass.initialize(context);
        new SpassFingerprint(context).startIdentifyWithDialog(context, new SpassFingerprint.IdentifyListener() {
            @Override
            public void onFinished(int eventStatus) {
                // The other three listener methods are empty, so only the final status reaches the
                // listener.
                listener.onStatusChanged(eventStatus);
            }

            @Override
            public void onReady() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onCompleted() {
            }
        }, false);
    }

    boolean isReady() {
        return ready;
    }

    void setReady(boolean ready) {
        this.ready = ready;
    }
}
