package com.google.android.gms.eyd3OXAZgV.eyd3OXAZgV;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Stand-in for the sign-in service's client library: the base of a binder proxy. */
public class HISPj7KHQ7_2 implements IInterface {

    private final IBinder remote;
    private final String descriptor;

    protected HISPj7KHQ7_2(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /** A call's data parcel, starting with the interface token. */
    protected Parcel Wja3o2vx62() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    /** Sends the call and rethrows the exception the reply carries, if any. */
    protected void Wja3o2vx62(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}
