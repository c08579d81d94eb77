package com.google.android.gms.common.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.HISPj7KHQ7.eyd3OXAZgV;

/** Stand-in for the sign-in service's client library: the result info that else_ carries, a SafeParcel with no fields. */
public class double_ extends com.google.android.gms.common.internal.HISPj7KHQ7.HISPj7KHQ7_2 {

    public static final Parcelable.Creator<double_> CREATOR = new Parcelable.Creator<double_>() {
        @Override
        public double_ createFromParcel(Parcel in) {
            in.setDataPosition(com.google.android.gms.common.internal.HISPj7KHQ7.Wja3o2vx62.Wja3o2vx62(in));
            return new double_();
        }

        @Override
        public double_[] newArray(int size) {
            return new double_[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        eyd3OXAZgV.HISPj7KHQ7(dest, eyd3OXAZgV.HISPj7KHQ7(dest));
    }
}
