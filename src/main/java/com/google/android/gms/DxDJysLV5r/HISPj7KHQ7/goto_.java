package com.google.android.gms.DxDJysLV5r.HISPj7KHQ7;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.double_;

public class goto_ implements Parcelable.Creator
{
    /**
     * Loops over fields until the end position from the header. Ids can come in any order, and a
     * repeated id overwrites the earlier value. Ids that never appear stay 0 or null, so the
     * result can hold a null status or null result info.
     */
    public else_ HISPj7KHQ7(Parcel src) {
        int headerPos = com.google.android.gms.common.internal.HISPj7KHQ7.Wja3o2vx62.Wja3o2vx62(src);
        com.google.android.gms.common.HISPj7KHQ7_2 connStatus = null;
        int versionCode = 0;
        double_ ri = null;
        while (src.dataPosition() < headerPos) {
            int code = com.google.android.gms.common.internal.HISPj7KHQ7.Wja3o2vx62.HISPj7KHQ7(src);
            switch (com.google.android.gms.common.internal.HISPj7KHQ7.Wja3o2vx62.HISPj7KHQ7(code)) {
            case 1:
                versionCode = com.google.android.gms.common.internal.HISPj7KHQ7.Wja3o2vx62.DxDJysLV5r(src, code);
                break;
            case 2:
                connStatus = com.google.android.gms.common.internal.HISPj7KHQ7.Wja3o2vx62.HISPj7KHQ7(src, code,
                        com.google.android.gms.common.HISPj7KHQ7_2.CREATOR);
                break;
            case 3:
                ri = com.google.android.gms.common.internal.HISPj7KHQ7.Wja3o2vx62.HISPj7KHQ7(src, code,
                        double_.CREATOR);
                break;
            // Unrecognised ids are skipped, so a parcel with more fields than these three still
            // decodes.
            default:
                com.google.android.gms.common.internal.HISPj7KHQ7.Wja3o2vx62.Wja3o2vx62(src, code);
                break;
            }
        }
        com.google.android.gms.common.internal.HISPj7KHQ7.Wja3o2vx62.case__2(src, headerPos);
        return new else_(versionCode, connStatus, ri);
    }

    public else_[] HISPj7KHQ7(int size) {
        return new else_[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return HISPj7KHQ7(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return HISPj7KHQ7(size);
    }
}
