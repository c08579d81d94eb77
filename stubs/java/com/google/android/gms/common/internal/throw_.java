package com.google.android.gms.common.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.HISPj7KHQ7.eyd3OXAZgV;

/** Stand-in for the sign-in service's client library: the request that case_ wraps, a SafeParcel with no fields. */
public class throw_ extends com.google.android.gms.common.internal.HISPj7KHQ7.HISPj7KHQ7_2 {

    public static final Parcelable.Creator<throw_> CREATOR = new Parcelable.Creator<throw_>() {
        @Override
        public throw_ createFromParcel(Parcel in) {
            in.setDataPosition(com.google.android.gms.common.internal.HISPj7KHQ7.Wja3o2vx62.Wja3o2vx62(in));
            return new throw_();
        }

        @Override
        public throw_[] newArray(int size) {
            return new throw_[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        eyd3OXAZgV.HISPj7KHQ7(dest, eyd3OXAZgV.HISPj7KHQ7(dest));
    }
}
