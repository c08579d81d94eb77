package com.google.android.gms.DxDJysLV5r.HISPj7KHQ7;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.throw_;

public class char_ implements Parcelable.Creator
{

    public char_() {
    }

    public case_[] HISPj7KHQ7(int size) {
        return new case_[size];
    }

    /**
     * Reads fields until the position reaches the end recorded in the header. A missing id leaves
     * its default, so a parcel without field 2 gives a null resolve data and version 0.
     */
    public case_ HISPj7KHQ7(Parcel src) {
        int headerPos = com.google.android.gms.common.internal.HISPj7KHQ7.Wja3o2vx62.Wja3o2vx62(src);

        int versionCode = 0;
        throw_ resolveData = null;
        while (src.dataPosition() < headerPos) {
            int code = com.google.android.gms.common.internal.HISPj7KHQ7.Wja3o2vx62.HISPj7KHQ7(src);

            switch (com.google.android.gms.common.internal.HISPj7KHQ7.Wja3o2vx62.HISPj7KHQ7(code)) {
                // Ids may arrive in any order. If an id appears twice, the later value wins.
                case 1:
                    versionCode = com.google.android.gms.common.internal.HISPj7KHQ7.Wja3o2vx62.DxDJysLV5r(src, code);
                    break;
                case 2:
                    resolveData = com.google.android.gms.common.internal.HISPj7KHQ7.Wja3o2vx62.HISPj7KHQ7(src, code,
                            throw_.CREATOR);
                    break;
                // Unknown ids are skipped, so a parcel with extra fields still decodes.
                default:
                    com.google.android.gms.common.internal.HISPj7KHQ7.Wja3o2vx62.Wja3o2vx62(src, code);
            }
        }

        com.google.android.gms.common.internal.HISPj7KHQ7.Wja3o2vx62.case__2(src, headerPos);

        return new case_(versionCode, resolveData);
    }

    @Override
    public Object[] newArray(int index) {
        return HISPj7KHQ7(index);
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return HISPj7KHQ7(parcel);
    }

}
