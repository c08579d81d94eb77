package com.google.android.gms.DxDJysLV5r.HISPj7KHQ7;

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

import com.google.android.gms.common.internal.Wja3o2vx62;
import com.google.android.gms.common.internal.final_;
import com.google.android.gms.common.internal.throw_;
import com.google.android.gms.common.internal.void_;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sign-in service binder: the local lookup, and every code from the proxy to the stub. */
@RunWith(RobolectricTestRunner.class)
public class SignInServiceTest {

    private static final String DESCRIPTOR = "com.google.android.gms.signin.internal.ISignInService";

    /** A service that records each call as "code:arguments". */
    static class Recorder extends q7UsoAgP4.HISPj7KHQ7_2 {
        final List<String> calls = new ArrayList<>();
        final R7N8DF4OVS listener;
        final IBinder token;

        Recorder(R7N8DF4OVS listener, IBinder token) {
            this.listener = listener;
            this.token = token;
        }

        private String cb(R7N8DF4OVS l) {
            return l == listener ? "cb" : "other";
        }

        @Override public void HISPj7KHQ7(int state) { calls.add("7:" + state); }
        @Override public void HISPj7KHQ7(int version, Account account, R7N8DF4OVS l) {
            calls.add("8:" + version + "," + account.name + "," + cb(l));
        }
        @Override public void HISPj7KHQ7(DxDJysLV5r request) { calls.add("3:" + (request != null)); }
        @Override public void HISPj7KHQ7(R7N8DF4OVS l) { calls.add("11:" + cb(l)); }
        @Override public void HISPj7KHQ7(cWbN6pumKk request, R7N8DF4OVS l) {
            calls.add("10:" + request.eyd3OXAZgV() + "," + cb(l));
        }
        @Override public void HISPj7KHQ7(case_ request, R7N8DF4OVS l) {
            calls.add("12:" + (request.HISPj7KHQ7() != null) + "," + cb(l));
        }
        @Override public void HISPj7KHQ7(Wja3o2vx62 request, R7N8DF4OVS l) {
            calls.add("2:" + (request != null) + "," + cb(l));
        }
        @Override public void HISPj7KHQ7(throw_ data, final_ callbacks) {
            calls.add("5:" + (data != null) + "," + (callbacks.asBinder() == token));
        }
        @Override public void HISPj7KHQ7(void_ service, int destination, boolean sessionsData) {
            calls.add("9:" + (service.asBinder() == token) + "," + destination + "," + sessionsData);
        }
        @Override public void HISPj7KHQ7(boolean consentGiven) { calls.add("4:" + consentGiven); }
        @Override public void Wja3o2vx62(boolean consentGiven) { calls.add("13:" + consentGiven); }
    }

    @Test
    public void localLookupReturnsTheStub() {
        Recorder stub = new Recorder(null, null);
        assertSame(stub, q7UsoAgP4.HISPj7KHQ7_2.HISPj7KHQ7(stub.asBinder()));
        assertNull(q7UsoAgP4.HISPj7KHQ7_2.HISPj7KHQ7((IBinder) null));
    }

    @Test
    public void everyProxyCallReachesTheStub() throws RemoteException {
        R7N8DF4OVS listener = new eyd3OXAZgV();
        IBinder token = new Binder();
        Recorder stub = new Recorder(listener, token);
        // A binder with no local interface that passes each call on, as one from another process.
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return stub.transact(code, data, reply, flags);
            }
        };
        q7UsoAgP4 proxy = q7UsoAgP4.HISPj7KHQ7_2.HISPj7KHQ7(remote);
        assertTrue(proxy instanceof q7UsoAgP4.HISPj7KHQ7_2.HISPj7KHQ7_3);

        proxy.HISPj7KHQ7(new Wja3o2vx62(), listener);
        proxy.HISPj7KHQ7(new DxDJysLV5r());
        proxy.HISPj7KHQ7(true);
        proxy.HISPj7KHQ7(new throw_(), () -> token);
        proxy.HISPj7KHQ7(3);
        proxy.HISPj7KHQ7(2, new Account("user@example.com", "com.google"), listener);
        proxy.HISPj7KHQ7(() -> token, 5, true);
        proxy.HISPj7KHQ7(new cWbN6pumKk(1, null, null, "s1"), listener);
        proxy.HISPj7KHQ7(listener);
        proxy.HISPj7KHQ7(new case_(new throw_()), listener);
        proxy.Wja3o2vx62(false);

        assertEquals(Arrays.asList("2:true,cb", "3:true", "4:true", "5:true,true", "7:3",
                "8:2,user@example.com,cb", "9:true,5,true", "10:s1,cb", "11:cb", "12:true,cb", "13:false"),
                stub.calls);
    }

    @Test
    public void unknownCodeIsRefused() throws RemoteException {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        assertFalse(new Recorder(null, null).transact(6, data, Parcel.obtain(), 0));
    }
}
