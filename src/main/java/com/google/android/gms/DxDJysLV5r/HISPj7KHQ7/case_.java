package com.google.android.gms.DxDJysLV5r.HISPj7KHQ7;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.throw_;

public class case_ extends com.google.android.gms.common.internal.HISPj7KHQ7.HISPj7KHQ7_2
{

    /**
     * Objects built through this public constructor always carry version 1.
     */
    public case_(throw_ resolveData) {
        this(1, resolveData);
    }

    /**
     * The decoder uses this constructor, so a decoded object keeps the version found in the parcel
     * instead of being forced to 1.
     */
    case_(int versionCode, throw_ resolveData) {
        this.HISPj7KHQ7 = versionCode;
        this.Wja3o2vx62 = resolveData;
    }

    public throw_ HISPj7KHQ7() {
        return Wja3o2vx62;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int headerPos = com.google.android.gms.common.internal.HISPj7KHQ7.eyd3OXAZgV.HISPj7KHQ7(dest);
        // Ids 1 and 2 must stay in step with the cases in char_.
        com.google.android.gms.common.internal.HISPj7KHQ7.eyd3OXAZgV.HISPj7KHQ7(dest, 1, HISPj7KHQ7);
        com.google.android.gms.common.internal.HISPj7KHQ7.eyd3OXAZgV.HISPj7KHQ7(dest, 2, HISPj7KHQ7(), flags, false);
        com.google.android.gms.common.internal.HISPj7KHQ7.eyd3OXAZgV.HISPj7KHQ7(dest, headerPos);
    }

    public static final Parcelable.Creator<case_> CREATOR =
            new char_();

    private final throw_ Wja3o2vx62;
    private final int HISPj7KHQ7;
}
