package com.google.android.gms.DxDJysLV5r.HISPj7KHQ7;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.HISPj7KHQ7.eyd3OXAZgV;

/** Stand-in for the sign-in service's client library: the request of the service's code 3, a SafeParcel with no fields. */
public class DxDJysLV5r extends com.google.android.gms.common.internal.HISPj7KHQ7.HISPj7KHQ7_2 {

    public static final Parcelable.Creator<DxDJysLV5r> CREATOR = new Parcelable.Creator<DxDJysLV5r>() {
        @Override
        public DxDJysLV5r createFromParcel(Parcel in) {
            in.setDataPosition(com.google.android.gms.common.internal.HISPj7KHQ7.Wja3o2vx62.Wja3o2vx62(in));
            return new DxDJysLV5r();
        }

        @Override
        public DxDJysLV5r[] newArray(int size) {
            return new DxDJysLV5r[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        eyd3OXAZgV.HISPj7KHQ7(dest, eyd3OXAZgV.HISPj7KHQ7(dest));
    }
}
