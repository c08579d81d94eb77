package com.google.android.gms.eyd3OXAZgV.eyd3OXAZgV;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the sign-in service's client library: the base of a binder stub. It attaches itself
 * under its descriptor, checks the interface token of each call and hands the call to
 * HISPj7KHQ7(code, data, reply, flags).
 */
public class Wja3o2vx62 extends Binder implements IInterface {

    public Wja3o2vx62(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code > LAST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(getInterfaceDescriptor());
        return HISPj7KHQ7(code, data, reply, flags);
    }

    /** Handles one call; false for a code it does not know. */
    protected boolean HISPj7KHQ7(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return false;
    }
}
