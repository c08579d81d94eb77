package com.google.android.gms.DxDJysLV5r.HISPj7KHQ7;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for the sign-in service's client library: the sign-in callbacks. Within this process
 * the callbacks object itself is passed; no calls back go across processes.
 */
public interface R7N8DF4OVS extends IInterface {

    void HISPj7KHQ7(else_ response) throws RemoteException;
    void HISPj7KHQ7(com.google.android.gms.common.HISPj7KHQ7_2 connStatus,
            com.google.android.gms.DxDJysLV5r.HISPj7KHQ7.HISPj7KHQ7_2 authCodeResult) throws RemoteException;
    void HISPj7KHQ7(Status status) throws RemoteException;
    void HISPj7KHQ7(Status status, GoogleSignInAccount account) throws RemoteException;
    void Wja3o2vx62(Status status) throws RemoteException;

    abstract class HISPj7KHQ7_2 extends com.google.android.gms.eyd3OXAZgV.eyd3OXAZgV.Wja3o2vx62
            implements R7N8DF4OVS {

        public HISPj7KHQ7_2() {
            super("com.google.android.gms.signin.internal.ISignInCallbacks");
        }

        /** Null for null and for a binder of another process, else the callbacks object itself. */
        public static R7N8DF4OVS HISPj7KHQ7(IBinder obj) {
            IInterface local = obj == null ? null
                    : obj.queryLocalInterface("com.google.android.gms.signin.internal.ISignInCallbacks");
            return local instanceof R7N8DF4OVS ? (R7N8DF4OVS) local : null;
        }
    }
}
