package com.google.android.gms.DxDJysLV5r.HISPj7KHQ7;

import android.accounts.Account;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.internal.final_;
import com.google.android.gms.common.internal.throw_;
import com.google.android.gms.common.internal.void_;

/**
 * Each method maps to one transaction code. For a given method, the stub and the proxy below must
 * agree on both the code and the order of the arguments.
 */
public interface q7UsoAgP4 extends IInterface {

    public void HISPj7KHQ7(int state) throws RemoteException;
    public void HISPj7KHQ7(int version, Account account, R7N8DF4OVS listener)
            throws RemoteException;
    public void HISPj7KHQ7(DxDJysLV5r request) throws RemoteException;
    public void HISPj7KHQ7(R7N8DF4OVS listener) throws RemoteException;
    public void HISPj7KHQ7(cWbN6pumKk request, R7N8DF4OVS listener)
            throws RemoteException;
    public void HISPj7KHQ7(case_ request, R7N8DF4OVS listener)
            throws RemoteException;
    public void HISPj7KHQ7(com.google.android.gms.common.internal.Wja3o2vx62 request, R7N8DF4OVS listener)
            throws RemoteException;
    public void HISPj7KHQ7(throw_ data, final_ callbacks)
            throws RemoteException;
    public void HISPj7KHQ7(void_ service, int destination, boolean sessionsdata)
            throws RemoteException;
    public void HISPj7KHQ7(boolean consentGiven) throws RemoteException;
    public void Wja3o2vx62(boolean consentGiven) throws RemoteException;

    public abstract static class HISPj7KHQ7_2 extends com.google.android.gms.eyd3OXAZgV.eyd3OXAZgV.Wja3o2vx62
            implements q7UsoAgP4 {

        protected HISPj7KHQ7_2() {
            super("com.google.android.gms.signin.internal.ISignInService");
        }

        /**
         * A null binder gives null. If the binder lives in this process, the local object is
         * returned directly and nothing is parcelled. Otherwise calls go through the proxy.
         */
        public static q7UsoAgP4 HISPj7KHQ7(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // This descriptor must be the same string the proxy constructor passes, or the local
            // lookup never matches.
            IInterface localIface = obj.queryLocalInterface("com.google.android.gms.signin.internal.ISignInService");
            if ((localIface instanceof q7UsoAgP4)) {
                return (q7UsoAgP4)localIface;
            }
            return new q7UsoAgP4.HISPj7KHQ7_2.HISPj7KHQ7_3(obj);
        }

        @Override
        protected boolean HISPj7KHQ7(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Every case reads its arguments in exactly the order the matching proxy method writes
            // them.
            switch (code) {
                case 2:
                    HISPj7KHQ7(com.google.android.gms.eyd3OXAZgV.eyd3OXAZgV.eyd3OXAZgV.HISPj7KHQ7(data,
                            com.google.android.gms.common.internal.Wja3o2vx62.CREATOR),
                            R7N8DF4OVS.HISPj7KHQ7_2.HISPj7KHQ7(data.readStrongBinder()));
                    break;
                case 3:
                    HISPj7KHQ7(com.google.android.gms.eyd3OXAZgV.eyd3OXAZgV.eyd3OXAZgV.HISPj7KHQ7(data,
                            DxDJysLV5r.CREATOR));
                    break;
                case 4:
                    HISPj7KHQ7(com.google.android.gms.eyd3OXAZgV.eyd3OXAZgV.eyd3OXAZgV.HISPj7KHQ7(data));
                    break;
                case 5:
                    HISPj7KHQ7(com.google.android.gms.eyd3OXAZgV.eyd3OXAZgV.eyd3OXAZgV.HISPj7KHQ7(data,
                            throw_.CREATOR),
                            final_.HISPj7KHQ7_2.HISPj7KHQ7(data.readStrongBinder()));
                    break;
                // Code 7 carries one int.
                case 7:
                    HISPj7KHQ7(data.readInt());
                    break;
                // Code 8 carries an int, then an Account, then a listener binder.
                case 8:
                    HISPj7KHQ7(data.readInt(),
                            com.google.android.gms.eyd3OXAZgV.eyd3OXAZgV.eyd3OXAZgV.HISPj7KHQ7(data, Account.CREATOR),
                            R7N8DF4OVS.HISPj7KHQ7_2.HISPj7KHQ7(data.readStrongBinder()));
                    break;
                // The binder comes first, then the int, then the boolean, matching the proxy's
                // code 9.
                case 9:
                    HISPj7KHQ7(void_.HISPj7KHQ7_2.HISPj7KHQ7(data.readStrongBinder()),
                            data.readInt(),
                            com.google.android.gms.eyd3OXAZgV.eyd3OXAZgV.eyd3OXAZgV.HISPj7KHQ7(data));
                    break;
                case 10:
                    HISPj7KHQ7(com.google.android.gms.eyd3OXAZgV.eyd3OXAZgV.eyd3OXAZgV.HISPj7KHQ7(data,
                            cWbN6pumKk.CREATOR),
                            R7N8DF4OVS.HISPj7KHQ7_2.HISPj7KHQ7(data.readStrongBinder()));
                    break;
                case 11:
                    HISPj7KHQ7(R7N8DF4OVS.HISPj7KHQ7_2.HISPj7KHQ7(data.readStrongBinder()));
                    break;
                case 12:
                    HISPj7KHQ7(com.google.android.gms.eyd3OXAZgV.eyd3OXAZgV.eyd3OXAZgV.HISPj7KHQ7(data,
                            case_.CREATOR),
                            R7N8DF4OVS.HISPj7KHQ7_2.HISPj7KHQ7(data.readStrongBinder()));
                    break;
                case 13:
                    Wja3o2vx62(com.google.android.gms.eyd3OXAZgV.eyd3OXAZgV.eyd3OXAZgV.HISPj7KHQ7(data));
                    break;
                // Unknown codes return false without writing anything to the reply.
                default:
                    return false;
            }
            // Reached only after a handled code. The reply carries no result, only the
            // no-exception marker.
            reply.writeNoException();

            return true;
        }

        /**
         * Proxy for a remote binder. Each method fills a parcel from Wja3o2vx62() and sends it
         * under a fixed code, and no method reads a value back.
         */
        public static class HISPj7KHQ7_3 extends com.google.android.gms.eyd3OXAZgV.eyd3OXAZgV.HISPj7KHQ7_2
                implements q7UsoAgP4 {

            HISPj7KHQ7_3(IBinder remote) {
                super(remote, "com.google.android.gms.signin.internal.ISignInService");
            }

            @Override
            public void HISPj7KHQ7(int state) throws RemoteException {
                Parcel data = Wja3o2vx62();
                data.writeInt(state);
                // Code 7 pairs with case 7 in the stub.
                Wja3o2vx62(7, data);
            }

            @Override
            public void HISPj7KHQ7(int version, Account account, R7N8DF4OVS listener)
                    throws RemoteException {
                Parcel data = Wja3o2vx62();
                data.writeInt(version);
                // The account follows the int and the listener follows the account, which is the
                // order case 8 reads.
                com.google.android.gms.eyd3OXAZgV.eyd3OXAZgV.eyd3OXAZgV.HISPj7KHQ7(data, account);
                com.google.android.gms.eyd3OXAZgV.eyd3OXAZgV.eyd3OXAZgV.HISPj7KHQ7(data, listener);
                Wja3o2vx62(8, data);
            }

            @Override
            public void HISPj7KHQ7(DxDJysLV5r request)
                    throws RemoteException {
                Parcel data = Wja3o2vx62();
                com.google.android.gms.eyd3OXAZgV.eyd3OXAZgV.eyd3OXAZgV.HISPj7KHQ7(data, request);
                Wja3o2vx62(3, data);
            }

            @Override
            public void HISPj7KHQ7(R7N8DF4OVS listener)
                    throws RemoteException {
                Parcel data = Wja3o2vx62();
                com.google.android.gms.eyd3OXAZgV.eyd3OXAZgV.eyd3OXAZgV.HISPj7KHQ7(data, listener);
                Wja3o2vx62(11, data);
            }

            @Override
            public void HISPj7KHQ7(cWbN6pumKk authRequest, R7N8DF4OVS listener)
                    throws RemoteException {
                Parcel data = Wja3o2vx62();
                com.google.android.gms.eyd3OXAZgV.eyd3OXAZgV.eyd3OXAZgV.HISPj7KHQ7(data, authRequest);
                com.google.android.gms.eyd3OXAZgV.eyd3OXAZgV.eyd3OXAZgV.HISPj7KHQ7(data, listener);
                Wja3o2vx62(10, data);
            }

            @Override
            public void HISPj7KHQ7(case_ resolveRequest, R7N8DF4OVS listener)
                    throws RemoteException {
                Parcel data = Wja3o2vx62();
                com.google.android.gms.eyd3OXAZgV.eyd3OXAZgV.eyd3OXAZgV.HISPj7KHQ7(data, resolveRequest);
                com.google.android.gms.eyd3OXAZgV.eyd3OXAZgV.eyd3OXAZgV.HISPj7KHQ7(data, listener);
                Wja3o2vx62(12, data);
            }

            @Override
            public void HISPj7KHQ7(com.google.android.gms.common.internal.Wja3o2vx62 resolveAccountRequest,
                    R7N8DF4OVS listener)
                    throws RemoteException {
                Parcel data = Wja3o2vx62();
                com.google.android.gms.eyd3OXAZgV.eyd3OXAZgV.eyd3OXAZgV.HISPj7KHQ7(data, resolveAccountRequest);
                com.google.android.gms.eyd3OXAZgV.eyd3OXAZgV.eyd3OXAZgV.HISPj7KHQ7(data, listener);
                // This request type uses code 2, which has nothing to do with its position in the
                // interface.
                Wja3o2vx62(2, data);
            }

            @Override
            public void HISPj7KHQ7(throw_ resolveData, final_ callbacks)
                    throws RemoteException {
                Parcel data = Wja3o2vx62();
                com.google.android.gms.eyd3OXAZgV.eyd3OXAZgV.eyd3OXAZgV.HISPj7KHQ7(data, resolveData);
                com.google.android.gms.eyd3OXAZgV.eyd3OXAZgV.eyd3OXAZgV.HISPj7KHQ7(data, callbacks);
                Wja3o2vx62(5, data);
            }

            @Override
            public void HISPj7KHQ7(void_ service, int destination, boolean sessionsData)
                    throws RemoteException {
                Parcel data = Wja3o2vx62();
                // The order binder, int, boolean must match case 9.
                com.google.android.gms.eyd3OXAZgV.eyd3OXAZgV.eyd3OXAZgV.HISPj7KHQ7(data, service);
                data.writeInt(destination);
                com.google.android.gms.eyd3OXAZgV.eyd3OXAZgV.eyd3OXAZgV.HISPj7KHQ7(data, sessionsData);
                Wja3o2vx62(9, data);
            }

            @Override
            public void HISPj7KHQ7(boolean consentGiven) throws RemoteException {
                Parcel data = Wja3o2vx62();
                com.google.android.gms.eyd3OXAZgV.eyd3OXAZgV.eyd3OXAZgV.HISPj7KHQ7(data, consentGiven);
                // The two boolean methods differ only by code: 4 here and 13 below. Swapping the
                // codes swaps which handler runs on the other side.
                Wja3o2vx62(4, data);
            }

            @Override
            public void Wja3o2vx62(boolean consentGiven) throws RemoteException {
                Parcel data = Wja3o2vx62();
                com.google.android.gms.eyd3OXAZgV.eyd3OXAZgV.eyd3OXAZgV.HISPj7KHQ7(data, consentGiven);
                Wja3o2vx62(13, data);
            }
        }
    }
}
