package com.google.android.gms.eyd3OXAZgV.eyd3OXAZgV;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the sign-in service's client library: how binder calls carry their arguments
 * (a parcelable after a 0/1 marker, a boolean as an int, an interface as its binder).
 */
public class eyd3OXAZgV {

    public static <T extends Parcelable> T HISPj7KHQ7(Parcel p, Parcelable.Creator<T> creator) {
        return p.readInt() == 0 ? null : creator.createFromParcel(p);
    }

    public static boolean HISPj7KHQ7(Parcel p) {
        return p.readInt() != 0;
    }

    public static void HISPj7KHQ7(Parcel p, Parcelable value) {
        if (value == null) {
            p.writeInt(0);
        } else {
            p.writeInt(1);
            value.writeToParcel(p, 0);
        }
    }

    public static void HISPj7KHQ7(Parcel p, IInterface value) {
        p.writeStrongBinder(value == null ? null : value.asBinder());
    }

    public static void HISPj7KHQ7(Parcel p, boolean value) {
        p.writeInt(value ? 1 : 0);
    }
}
