package com.google.android.gms.common.internal.HISPj7KHQ7;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the sign-in service's client library: the SafeParcel writer. A field starts with a
 * header int, (size << 16) | id, or 0xFFFF0000 | id followed by an int size; an object is a field
 * with id 0x4F45 whose body holds the object's fields.
 */
public class eyd3OXAZgV {

    private static int begin(Parcel p, int id) {
        p.writeInt(0xFFFF0000 | id);
        p.writeInt(0);
        return p.dataPosition();
    }

    /** Begins an object; returns the position its size is counted from. */
    public static int HISPj7KHQ7(Parcel p) {
        return begin(p, 0x4F45);
    }

    /** Ends an object or a field begun at headerPos: writes its size before that position. */
    public static void HISPj7KHQ7(Parcel p, int headerPos) {
        int end = p.dataPosition();
        p.setDataPosition(headerPos - 4);
        p.writeInt(end - headerPos);
        p.setDataPosition(end);
    }

    public static void HISPj7KHQ7(Parcel p, int id, int value) {
        p.writeInt((4 << 16) | id);
        p.writeInt(value);
    }

    public static void HISPj7KHQ7(Parcel p, int id, Parcelable value, int flags, boolean writeNull) {
        if (value == null) {
            if (writeNull) p.writeInt(id);
            return;
        }
        int pos = begin(p, id);
        value.writeToParcel(p, flags);
        HISPj7KHQ7(p, pos);
    }

    public static <T extends Parcelable> void HISPj7KHQ7(Parcel p, int id, T[] value, int flags, boolean writeNull) {
        if (value == null) {
            if (writeNull) p.writeInt(id);
            return;
        }
        int pos = begin(p, id);
        p.writeTypedArray(value, flags);
        HISPj7KHQ7(p, pos);
    }

    public static void HISPj7KHQ7(Parcel p, int id, String value, boolean writeNull) {
        if (value == null) {
            if (writeNull) p.writeInt(id);
            return;
        }
        int pos = begin(p, id);
        p.writeString(value);
        HISPj7KHQ7(p, pos);
    }
}
