/*
 * Tests the ISignInService binder plumbing inside one process. Recorder extends
 * ISignInService.Stub and logs each incoming call with a number plus a summary of its arguments.
 * One test checks that a local lookup hands back the stub itself, another drives every method
 * through a Proxy over a forwarding Binder and compares the log, and the last sends an unused code
 * straight to the stub.
 */
package com.google.android.gms.signin.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.internal.AuthAccountRequest;
import com.google.android.gms.common.internal.IAccountAccessor;
import com.google.android.gms.common.internal.IResolveAccountCallbacks;
import com.google.android.gms.common.internal.ResolveAccountRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sign-in service binder: the local lookup, and every code from the proxy to the stub. */
@RunWith(RobolectricTestRunner.class)
public class SignInServiceTest {

    /**
     * Written ahead of the call, as a proxy would, so the request differs from a real one only in
     * its code.
     */
    private static final String DESCRIPTOR = "com.google.android.gms.signin.internal.ISignInService";
    private static final Account ACCOUNT = new Account("user@example.com", "com.google");

    /** A service that records each call as "code:arguments". */
    static class Recorder extends ISignInService.Stub {
        final List<String> calls = new ArrayList<>();
        final ISignInCallbacks listener;
        final IBinder token;

        Recorder(ISignInCallbacks listener, IBinder token) {
            this.listener = listener;
            this.token = token;
        }

        /**
         * Compares by identity: "cb" in the log means the exact listener object came back out of
         * the binder transaction.
         */
        private String cb(ISignInCallbacks l) {
            return l == listener ? "cb" : "other";
        }

        /**
         * Each method logs a fixed number of its own, and the later test matches these entries
         * against the order of the proxy calls.
         */
        @Override public void clearAccountFromSessionStore(int state) { calls.add("7:" + state); }
        @Override public void saveAccountToSessionStore(int version, Account account, ISignInCallbacks l) {
            calls.add("8:" + version + "," + account.name + "," + cb(l));
        }
        @Override public void onCheckServerAuthorization(CheckServerAuthResult request) { calls.add("3:" + (request != null)); }
        @Override public void getCurrentAccount(ISignInCallbacks l) { calls.add("11:" + cb(l)); }
        @Override public void recordConsent(RecordConsentRequest request, ISignInCallbacks l) {
            calls.add("10:" + request.getSessionId() + "," + cb(l));
        }
        @Override public void signIn(SignInRequest request, ISignInCallbacks l) {
            calls.add("12:" + (request.getResolveData() != null) + "," + cb(l));
        }
        @Override public void authAccount(AuthAccountRequest request, ISignInCallbacks l) {
            calls.add("2:" + (request != null) + "," + cb(l));
        }
        @Override public void resolveAccount(ResolveAccountRequest data, IResolveAccountCallbacks callbacks) {
            // The callbacks object was built from the plain token binder, so matching asBinder
            // against token shows that binder passed through unchanged.
            calls.add("5:" + (data != null) + "," + (callbacks.asBinder() == token));
        }
        @Override public void saveDefaultAccountToSharedPref(IAccountAccessor service, int destination, boolean sessionsData) {
            calls.add("9:" + (service.asBinder() == token) + "," + destination + "," + sessionsData);
        }
        @Override public void onUploadServerAuthCode(boolean consentGiven) { calls.add("4:" + consentGiven); }
        @Override public void setGamesHasBeenGreeted(boolean consentGiven) { calls.add("13:" + consentGiven); }
    }

    @Test
    public void localLookupReturnsTheStub() {
        Recorder stub = new Recorder(null, null);
        // A binder that belongs to a stub in the same process is looked up locally, so no proxy is
        // made.
        assertSame(stub, ISignInService.Stub.asInterface(stub.asBinder()));
        // A null binder gives null rather than a proxy.
        assertNull(ISignInService.Stub.asInterface((IBinder) null));
    }

    @Test
    public void everyProxyCallReachesTheStub() throws RemoteException {
        ISignInCallbacks listener = new BaseSignInCallbacks();
        IBinder token = new Binder();
        Recorder stub = new Recorder(listener, token);
        // A binder with no local interface that passes each call on, as one from another process.
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return stub.transact(code, data, reply, flags);
            }
        };
        // Finding no local interface on remote, asInterface wraps it in a Proxy, so every call
        // below is marshalled into Parcels and unmarshalled by the stub.
        ISignInService proxy = ISignInService.Stub.asInterface(remote);
        assertTrue(proxy instanceof ISignInService.Stub.Proxy);

        proxy.authAccount(new AuthAccountRequest(ACCOUNT, Collections.emptySet()), listener);
        proxy.onCheckServerAuthorization(new CheckServerAuthResult());
        proxy.onUploadServerAuthCode(true);
        proxy.resolveAccount(new ResolveAccountRequest(ACCOUNT, 1, null), IResolveAccountCallbacks.Stub.asInterface(token));
        proxy.clearAccountFromSessionStore(3);
        proxy.saveAccountToSessionStore(2, ACCOUNT, listener);
        proxy.saveDefaultAccountToSharedPref(IAccountAccessor.Stub.asInterface(token), 5, true);
        // The null account and scopes are left out of the parcel; only the session id s1 shows up
        // in the log.
        proxy.recordConsent(new RecordConsentRequest(1, null, null, "s1"), listener);
        proxy.getCurrentAccount(listener);
        proxy.signIn(new SignInRequest(new ResolveAccountRequest(ACCOUNT, 1, null)), listener);
        proxy.setGamesHasBeenGreeted(false);

        // The list must match in order, one entry per proxy call, with every listener reaching the
        // stub as the same object and every token binder intact.
        assertEquals(Arrays.asList("2:true,cb", "3:true", "4:true", "5:true,true", "7:3",
                "8:2,user@example.com,cb", "9:true,5,true", "10:s1,cb", "11:cb", "12:true,cb", "13:false"),
                stub.calls);
    }

    @Test
    public void unknownCodeIsRefused() throws RemoteException {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        // 6 is the one number from 2 to 13 that Recorder never logs, and the test expects transact
        // to return false for it.
        assertFalse(new Recorder(null, null).transact(6, data, Parcel.obtain(), 0));
    }
}
