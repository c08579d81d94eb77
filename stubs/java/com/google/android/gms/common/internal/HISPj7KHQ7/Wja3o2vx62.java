package com.google.android.gms.common.internal.HISPj7KHQ7;

import android.os.Parcel;
import android.os.Parcelable;

/** Stand-in for the sign-in service's client library: the SafeParcel reader (format in eyd3OXAZgV). */
public class Wja3o2vx62 {

    /** Reads the field header's size (the extra int when the short size is 0xFFFF). */
    private static int size(Parcel p, int header) {
        return (header & 0xFFFF0000) == 0xFFFF0000 ? p.readInt() : header >>> 16;
    }

    /** Reads an object header; returns the position where its body ends. */
    public static int Wja3o2vx62(Parcel p) {
        int header = p.readInt();
        int size = size(p, header);
        int end = p.dataPosition() + size;
        if (HISPj7KHQ7(header) != 0x4F45 || size < 0 || end > p.dataSize()) {
            throw new IllegalArgumentException("Bad SafeParcel object header " + Integer.toHexString(header));
        }
        return end;
    }

    public static void Wja3o2vx62(Parcel p, int header) {
        int size = size(p, header);
        p.setDataPosition(p.dataPosition() + size);
    }

    public static int HISPj7KHQ7(Parcel p) {
        return p.readInt();
    }

    public static int HISPj7KHQ7(int header) {
        return header & 0xFFFF;
    }

    public static <T extends Parcelable> T HISPj7KHQ7(Parcel p, int header, Parcelable.Creator<T> creator) {
        int size = size(p, header);
        if (size == 0) return null;
        int start = p.dataPosition();
        T value = creator.createFromParcel(p);
        p.setDataPosition(start + size);
        return value;
    }

    public static <T> T[] readTypedArray(Parcel p, int header, Parcelable.Creator<T> creator) {
        int size = size(p, header);
        if (size == 0) return null;
        int start = p.dataPosition();
        T[] value = p.createTypedArray(creator);
        p.setDataPosition(start + size);
        return value;
    }

    public static String readString(Parcel p, int header) {
        int size = size(p, header);
        if (size == 0) return null;
        int start = p.dataPosition();
        String value = p.readString();
        p.setDataPosition(start + size);
        return value;
    }

    public static int DxDJysLV5r(Parcel p, int header) {
        size(p, header);
        return p.readInt();
    }

    public static void case__2(Parcel p, int end) {
        if (p.dataPosition() != end) {
            throw new IllegalArgumentException("SafeParcel object overread: at " + p.dataPosition() + ", end " + end);
        }
    }
}
