/*
 * Declares the sign-in service contract and holds both ends of its binder transport. asInterface
 * picks either a local object or a Proxy. The Proxy writes each call's arguments into a parcel and
 * passes it to zab with that call's code. The Stub's dispatchTransaction reads the arguments back
 * in the same order and calls the implementing method. Codes run from 2 to 13, with no 1 or 6, and
 * they do not follow the order of the declarations.
 */
package com.google.android.gms.signin.internal;

import android.accounts.Account;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.internal.IResolveAccountCallbacks;
import com.google.android.gms.common.internal.ResolveAccountRequest;
import com.google.android.gms.common.internal.IAccountAccessor;

/**
 * Each method maps to one transaction code. For a given method, the stub and the proxy below must
 * agree on both the code and the order of the arguments.
 */
public interface ISignInService extends IInterface {

    /**
     * Code 7: the session id as an int.
     */
    public void clearAccountFromSessionStore(int sessionId) throws RemoteException;
    /**
     * Code 8: the int, then the account, then the listener.
     */
    public void saveAccountToSessionStore(int sessionId, Account account, ISignInCallbacks listener)
            throws RemoteException;
    /**
     * Code 3: one request object.
     */
    public void onCheckServerAuthorization(CheckServerAuthResult request) throws RemoteException;
    /**
     * Code 11: the listener alone.
     */
    public void getCurrentAccount(ISignInCallbacks listener) throws RemoteException;
    /**
     * Code 10: the request, then the listener.
     */
    public void recordConsent(RecordConsentRequest request, ISignInCallbacks listener)
            throws RemoteException;
    /**
     * Code 12: the request, then the listener.
     */
    public void signIn(SignInRequest request, ISignInCallbacks listener)
            throws RemoteException;
    /**
     * Code 2: the request, then the listener.
     */
    public void authAccount(com.google.android.gms.common.internal.AuthAccountRequest request, ISignInCallbacks listener)
            throws RemoteException;
    /**
     * Code 5: the request, then the callbacks binder.
     */
    public void resolveAccount(ResolveAccountRequest data, IResolveAccountCallbacks callbacks)
            throws RemoteException;
    /**
     * Code 9: the accessor binder, the int, then the boolean.
     */
    public void saveDefaultAccountToSharedPref(IAccountAccessor service, int destination, boolean sessionsdata)
            throws RemoteException;
    /**
     * Code 4: one boolean.
     */
    public void onUploadServerAuthCode(boolean consentGiven) throws RemoteException;
    /**
     * Code 13: one boolean; only the code tells it apart from code 4.
     */
    public void setGamesHasBeenGreeted(boolean consentGiven) throws RemoteException;

    public abstract static class Stub extends com.google.android.gms.internal.base.zab
            implements ISignInService {

        /**
         * Passes the same descriptor string that asInterface looks up and that the Proxy hands to
         * its own superclass.
         */
        protected Stub() {
            super("com.google.android.gms.signin.internal.ISignInService");
        }

        /**
         * A null binder gives null. If the binder lives in this process, the local object is
         * returned directly and nothing is parcelled. Otherwise calls go through the proxy.
         */
        public static ISignInService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // This descriptor must be the same string the proxy constructor passes, or the local
            // lookup never matches.
            IInterface localIface = obj.queryLocalInterface("com.google.android.gms.signin.internal.ISignInService");
            // A binder from another process yields no local interface, so this check fails and a
            // Proxy is built.
            if ((localIface instanceof ISignInService)) {
                return (ISignInService)localIface;
            }
            // Calls on the returned Proxy go out through the remote binder.
            return new ISignInService.Stub.Proxy(obj);
        }

        @Override
        protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Every case reads its arguments in exactly the order the matching proxy method writes
            // them.
            switch (code) {
                case 2:
                    // The request is taken from data through zzc.zza with
                    // AuthAccountRequest.CREATOR before the listener binder, in the order
                    // authAccount in the Proxy writes them.
                    authAccount(com.google.android.gms.internal.common.zzc.zza(data,
                            com.google.android.gms.common.internal.AuthAccountRequest.CREATOR),
                            ISignInCallbacks.Stub.asInterface(data.readStrongBinder()));
                    break;
                case 3:
                    onCheckServerAuthorization(com.google.android.gms.internal.common.zzc.zza(data,
                            CheckServerAuthResult.CREATOR));
                    break;
                case 4:
                    // Reads the single boolean that onUploadServerAuthCode writes.
                    onUploadServerAuthCode(com.google.android.gms.internal.common.zzc.zza(data));
                    break;
                case 5:
                    // The callbacks binder is wrapped by
                    // IResolveAccountCallbacks.Stub.asInterface, not by the sign-in callbacks
                    // type.
                    resolveAccount(com.google.android.gms.internal.common.zzc.zza(data,
                            ResolveAccountRequest.CREATOR),
                            IResolveAccountCallbacks.Stub.asInterface(data.readStrongBinder()));
                    break;
                // Code 7 carries one int.
                case 7:
                    clearAccountFromSessionStore(data.readInt());
                    break;
                // Code 8 carries an int, then an Account, then a listener binder.
                case 8:
                    saveAccountToSessionStore(data.readInt(),
                            com.google.android.gms.internal.common.zzc.zza(data, Account.CREATOR),
                            ISignInCallbacks.Stub.asInterface(data.readStrongBinder()));
                    break;
                // The binder comes first, then the int, then the boolean, matching the proxy's
                // code 9.
                case 9:
                    saveDefaultAccountToSharedPref(IAccountAccessor.Stub.asInterface(data.readStrongBinder()),
                            data.readInt(),
                            com.google.android.gms.internal.common.zzc.zza(data));
                    break;
                case 10:
                    // Request first, then listener, as recordConsent in the Proxy writes them.
                    recordConsent(com.google.android.gms.internal.common.zzc.zza(data,
                            RecordConsentRequest.CREATOR),
                            ISignInCallbacks.Stub.asInterface(data.readStrongBinder()));
                    break;
                case 11:
                    // Only a listener binder is sent with this code.
                    getCurrentAccount(ISignInCallbacks.Stub.asInterface(data.readStrongBinder()));
                    break;
                case 12:
                    // Request first, then listener, as signIn in the Proxy writes them.
                    signIn(com.google.android.gms.internal.common.zzc.zza(data,
                            SignInRequest.CREATOR),
                            ISignInCallbacks.Stub.asInterface(data.readStrongBinder()));
                    break;
                case 13:
                    // The same single boolean as case 4; only the code picks this method.
                    setGamesHasBeenGreeted(com.google.android.gms.internal.common.zzc.zza(data));
                    break;
                // Unknown codes return false without writing anything to the reply.
                default:
                    return false;
            }
            // Reached only after a handled code. The reply carries no result, only the
            // no-exception marker.
            reply.writeNoException();

            // Returning true tells the binder framework that the code was handled.
            return true;
        }

        /**
         * Proxy for a remote binder. Each method fills a parcel from zaa() and sends it
         * under a fixed code, and no method reads a value back.
         */
        public static class Proxy extends com.google.android.gms.internal.base.zaa
                implements ISignInService {

            Proxy(IBinder remote) {
                // This descriptor must equal the one used in the Stub constructor and in
                // asInterface.
                super(remote, "com.google.android.gms.signin.internal.ISignInService");
            }

            @Override
            public void clearAccountFromSessionStore(int sessionId) throws RemoteException {
                Parcel data = zaa();
                // The session id is the only argument for code 7.
                data.writeInt(sessionId);
                // Code 7 pairs with case 7 in the stub.
                zab(7, data);
            }

            @Override
            public void saveAccountToSessionStore(int sessionId, Account account, ISignInCallbacks listener)
                    throws RemoteException {
                Parcel data = zaa();
                data.writeInt(sessionId);
                // The account follows the int and the listener follows the account, which is the
                // order case 8 reads.
                com.google.android.gms.internal.common.zzc.zza(data, account);
                com.google.android.gms.internal.common.zzc.zza(data, listener);
                zab(8, data);
            }

            @Override
            public void onCheckServerAuthorization(CheckServerAuthResult request)
                    throws RemoteException {
                Parcel data = zaa();
                // One request object goes under code 3, and nothing follows it.
                com.google.android.gms.internal.common.zzc.zza(data, request);
                zab(3, data);
            }

            @Override
            public void getCurrentAccount(ISignInCallbacks listener)
                    throws RemoteException {
                Parcel data = zaa();
                // The listener is written with the same zzc.zza call used for request objects, and
                // case 11 reads it back as a strong binder.
                com.google.android.gms.internal.common.zzc.zza(data, listener);
                zab(11, data);
            }

            @Override
            public void recordConsent(RecordConsentRequest authRequest, ISignInCallbacks listener)
                    throws RemoteException {
                Parcel data = zaa();
                // Request before listener, the order case 10 reads.
                com.google.android.gms.internal.common.zzc.zza(data, authRequest);
                com.google.android.gms.internal.common.zzc.zza(data, listener);
                zab(10, data);
            }

            @Override
            public void signIn(SignInRequest resolveRequest, ISignInCallbacks listener)
                    throws RemoteException {
                Parcel data = zaa();
                // Request before listener, the order case 12 reads.
                com.google.android.gms.internal.common.zzc.zza(data, resolveRequest);
                com.google.android.gms.internal.common.zzc.zza(data, listener);
                zab(12, data);
            }

            @Override
            public void authAccount(com.google.android.gms.common.internal.AuthAccountRequest resolveAccountRequest,
                    ISignInCallbacks listener)
                    throws RemoteException {
                Parcel data = zaa();
                // Request before listener, as case 2 reads them.
                com.google.android.gms.internal.common.zzc.zza(data, resolveAccountRequest);
                com.google.android.gms.internal.common.zzc.zza(data, listener);
                // This request type uses code 2, which has nothing to do with its position in the
                // interface.
                zab(2, data);
            }

            @Override
            public void resolveAccount(ResolveAccountRequest resolveData, IResolveAccountCallbacks callbacks)
                    throws RemoteException {
                Parcel data = zaa();
                // Request before the callbacks binder, the order case 5 reads.
                com.google.android.gms.internal.common.zzc.zza(data, resolveData);
                com.google.android.gms.internal.common.zzc.zza(data, callbacks);
                zab(5, data);
            }

            @Override
            public void saveDefaultAccountToSharedPref(IAccountAccessor service, int destination, boolean sessionsData)
                    throws RemoteException {
                Parcel data = zaa();
                // The order binder, int, boolean must match case 9.
                com.google.android.gms.internal.common.zzc.zza(data, service);
                // The int sits between the binder and the boolean.
                data.writeInt(destination);
                com.google.android.gms.internal.common.zzc.writeBoolean(data, sessionsData);
                zab(9, data);
            }

            @Override
            public void onUploadServerAuthCode(boolean consentGiven) throws RemoteException {
                Parcel data = zaa();
                com.google.android.gms.internal.common.zzc.writeBoolean(data, consentGiven);
                // The two boolean methods differ only by code: 4 here and 13 below. Swapping the
                // codes swaps which handler runs on the other side.
                zab(4, data);
            }

            @Override
            public void setGamesHasBeenGreeted(boolean consentGiven) throws RemoteException {
                Parcel data = zaa();
                // Written the same way as the boolean in onUploadServerAuthCode; code 13 sends it
                // to setGamesHasBeenGreeted instead.
                com.google.android.gms.internal.common.zzc.writeBoolean(data, consentGiven);
                zab(13, data);
            }
        }
    }
}
