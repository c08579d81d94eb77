package com.google.android.gms.common.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.HISPj7KHQ7.eyd3OXAZgV;

/** Stand-in for the sign-in service's client library: the request of the service's code 2, a SafeParcel with no fields. */
public class Wja3o2vx62 extends com.google.android.gms.common.internal.HISPj7KHQ7.HISPj7KHQ7_2 {

    public static final Parcelable.Creator<Wja3o2vx62> CREATOR = new Parcelable.Creator<Wja3o2vx62>() {
        @Override
        public Wja3o2vx62 createFromParcel(Parcel in) {
            in.setDataPosition(com.google.android.gms.common.internal.HISPj7KHQ7.Wja3o2vx62.Wja3o2vx62(in));
            return new Wja3o2vx62();
        }

        @Override
        public Wja3o2vx62[] newArray(int size) {
            return new Wja3o2vx62[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        eyd3OXAZgV.HISPj7KHQ7(dest, eyd3OXAZgV.HISPj7KHQ7(dest));
    }
}
