package com.google.android.gms.common.internal;

import android.os.IBinder;
import android.os.IInterface;

/** Stand-in for the sign-in service's client library: the callbacks of the service's code 5 (no methods are called on it). */
public interface final_ extends IInterface {

    abstract class HISPj7KHQ7_2 {

        /** Null for null, the local object when the binder holds one, else a wrapper of the binder. */
        public static final_ HISPj7KHQ7(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface("com.google.android.gms.common.internal.final_");
            return local instanceof final_ ? (final_) local : () -> obj;
        }
    }
}
