/*
 * Implements the receiving end of the sign-in callbacks as a binder stub. An instance can
 * therefore be passed as the listener argument of ISignInService methods and written into their
 * parcels.
 */
package com.google.android.gms.signin.internal;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

/**
 * Every callback is an empty no-op, so a subclass overrides only the ones it needs and the rest
 * are dropped.
 */
public class BaseSignInCallbacks extends ISignInCallbacks.Stub
{
    @Override
    public void onSignInComplete(SignInResponse response) {}

    @Override
    public void onAuthAccountComplete(com.google.android.gms.common.ConnectionResult connStatus,
            com.google.android.gms.signin.internal.zaa authAccountResult) {}

    @Override
    public void onRecordConsentComplete(Status statusCode) {}

    @Override
    public void onGetCurrentAccountComplete(Status statusCode, GoogleSignInAccount account) {}

    @Override
    public void onSaveAccountToSessionStoreComplete(Status status) {}
}
