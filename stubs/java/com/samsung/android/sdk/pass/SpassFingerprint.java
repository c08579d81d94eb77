package com.samsung.android.sdk.pass;

import android.content.Context;

/**
 * Stand-in for the Samsung Pass SDK's SpassFingerprint, as on a phone without Samsung Pass: there is no
 * Samsung fingerprint service, so identification is refused.
 */
public class SpassFingerprint {
    public static final int STATUS_AUTHENTIFICATION_SUCCESS = 0;

    public interface IdentifyListener {
        void onFinished(int eventStatus);

        void onReady();

        void onStarted();

        void onCompleted();
    }

    public SpassFingerprint(Context context) {
    }

    public void startIdentifyWithDialog(Context context, IdentifyListener listener, boolean withPassword) {
        throw new UnsupportedOperationException("Samsung fingerprint service is not on this device");
    }
}
