package com.google.android.gms.DxDJysLV5r.HISPj7KHQ7;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.double_;

public class else_ extends com.google.android.gms.common.internal.HISPj7KHQ7.HISPj7KHQ7_2
{
    /**
     * Shortcut for a bare status code. It is wrapped with a null second argument, and the result
     * info is null.
     */
    public else_(int status) {
        this(new com.google.android.gms.common.HISPj7KHQ7_2(status, null), null);
    }

    /**
     * Objects built through this public constructor always carry version 1.
     */
    public else_(com.google.android.gms.common.HISPj7KHQ7_2 connectionStatus, double_ resultInfo) {
        this(1, connectionStatus, resultInfo);
    }

    /**
     * The decoder uses this constructor, so the version found in the parcel is kept.
     */
    else_(int versionCode, com.google.android.gms.common.HISPj7KHQ7_2 connectionStatus, double_ resultInfo) {
        this.HISPj7KHQ7 = versionCode;
        this.Wja3o2vx62 = connectionStatus;
        this.eyd3OXAZgV_3 = resultInfo;
    }

    public com.google.android.gms.common.HISPj7KHQ7_2 HISPj7KHQ7() {
        return Wja3o2vx62;
    }

    public double_ Wja3o2vx62() {
        return eyd3OXAZgV_3;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int headerPos = com.google.android.gms.common.internal.HISPj7KHQ7.eyd3OXAZgV.HISPj7KHQ7(dest);
        com.google.android.gms.common.internal.HISPj7KHQ7.eyd3OXAZgV.HISPj7KHQ7(dest, 1, HISPj7KHQ7);
        // Ids 2 and 3 are nested parcelables written with the caller's flags. The ids must match
        // the cases in goto_.
        com.google.android.gms.common.internal.HISPj7KHQ7.eyd3OXAZgV.HISPj7KHQ7(dest, 2, HISPj7KHQ7(), flags, false);
        com.google.android.gms.common.internal.HISPj7KHQ7.eyd3OXAZgV.HISPj7KHQ7(dest, 3, Wja3o2vx62(), flags, false);
        com.google.android.gms.common.internal.HISPj7KHQ7.eyd3OXAZgV.HISPj7KHQ7(dest, headerPos);
    }

    public static final Parcelable.Creator<else_> CREATOR =
            new goto_();

    private final com.google.android.gms.common.HISPj7KHQ7_2 Wja3o2vx62;
    private final double_ eyd3OXAZgV_3;
    private final int HISPj7KHQ7;
}
