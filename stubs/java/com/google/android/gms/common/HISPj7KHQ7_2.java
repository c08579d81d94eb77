package com.google.android.gms.common;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.HISPj7KHQ7.Wja3o2vx62;
import com.google.android.gms.common.internal.HISPj7KHQ7.eyd3OXAZgV;

/** Stand-in for the sign-in service's client library: a connection result (status code, resolution). */
public class HISPj7KHQ7_2 extends com.google.android.gms.common.internal.HISPj7KHQ7.HISPj7KHQ7_2 {

    private final int code;
    private final PendingIntent resolution;

    public HISPj7KHQ7_2(int code, PendingIntent resolution) {
        this.code = code;
        this.resolution = resolution;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int headerPos = eyd3OXAZgV.HISPj7KHQ7(dest);
        eyd3OXAZgV.HISPj7KHQ7(dest, 1, code);
        eyd3OXAZgV.HISPj7KHQ7(dest, 2, resolution, flags, false);
        eyd3OXAZgV.HISPj7KHQ7(dest, headerPos);
    }

    public static final Parcelable.Creator<HISPj7KHQ7_2> CREATOR = new Parcelable.Creator<HISPj7KHQ7_2>() {
        @Override
        public HISPj7KHQ7_2 createFromParcel(Parcel in) {
            int end = Wja3o2vx62.Wja3o2vx62(in);
            int code = 0;
            PendingIntent resolution = null;
            while (in.dataPosition() < end) {
                int header = Wja3o2vx62.HISPj7KHQ7(in);
                switch (Wja3o2vx62.HISPj7KHQ7(header)) {
                    case 1: code = Wja3o2vx62.DxDJysLV5r(in, header); break;
                    case 2: resolution = Wja3o2vx62.HISPj7KHQ7(in, header, PendingIntent.CREATOR); break;
                    default: Wja3o2vx62.Wja3o2vx62(in, header);
                }
            }
            Wja3o2vx62.case__2(in, end);
            return new HISPj7KHQ7_2(code, resolution);
        }

        @Override
        public HISPj7KHQ7_2[] newArray(int size) {
            return new HISPj7KHQ7_2[size];
        }
    };
}
