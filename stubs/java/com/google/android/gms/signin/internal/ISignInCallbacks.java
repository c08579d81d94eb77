package com.google.android.gms.signin.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.base.zab;

/**
 * Stand-in for the sign-in service's client library: the sign-in callbacks. Within this process
 * the callbacks object itself is passed; no calls back go across processes.
 */
public interface ISignInCallbacks extends IInterface {

    void onSignInComplete(SignInResponse response) throws RemoteException;
    void onAuthAccountComplete(ConnectionResult connectionResult, zaa authAccountResult) throws RemoteException;
    void onRecordConsentComplete(Status status) throws RemoteException;
    void onGetCurrentAccountComplete(Status status, GoogleSignInAccount account) throws RemoteException;
    void onSaveAccountToSessionStoreComplete(Status status) throws RemoteException;

    abstract class Stub extends zab implements ISignInCallbacks {

        public Stub() {
            super("com.google.android.gms.signin.internal.ISignInCallbacks");
        }

        /** Null for null and for a binder of another process, else the callbacks object itself. */
        public static ISignInCallbacks asInterface(IBinder obj) {
            // A binder from another process gives null here, where AIDL stubs such as the
            // library's return a proxy that forwards the calls.
            IInterface local = obj == null ? null
                    : obj.queryLocalInterface("com.google.android.gms.signin.internal.ISignInCallbacks");
            return local instanceof ISignInCallbacks ? (ISignInCallbacks) local : null;
        }
    }
}
