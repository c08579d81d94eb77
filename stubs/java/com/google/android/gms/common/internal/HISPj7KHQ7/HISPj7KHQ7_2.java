package com.google.android.gms.common.internal.HISPj7KHQ7;

import android.os.Parcelable;

/** Stand-in for the sign-in service's client library: the base of its SafeParcel classes. */
public abstract class HISPj7KHQ7_2 implements Parcelable {

    public HISPj7KHQ7_2() {
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
