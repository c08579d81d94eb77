/*
 * Decodes SignInRequest objects from the SafeParcel layout and serves as their Parcelable.Creator.
 * The two raw-typed overrides at the bottom only forward to createRequest and newRequestArray,
 * which do the typed work.
 */
package com.google.android.gms.signin.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.ResolveAccountRequest;

public class SignInRequestCreator implements Parcelable.Creator
{

    public SignInRequestCreator() {
    }

    public SignInRequest[] newRequestArray(int size) {
        return new SignInRequest[size];
    }

    /**
     * Reads fields until the position reaches the end recorded in the header. A missing id leaves
     * its default, so a parcel without field 2 gives a null resolve data and version 0.
     */
    public SignInRequest createRequest(Parcel src) {
        // Checks the object header and returns the position where this object's bytes end, which
        // bounds the loop below.
        int headerPos = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.validateObjectHeader(src);

        int versionCode = 0;
        ResolveAccountRequest resolveData = null;
        while (src.dataPosition() < headerPos) {
            // Each field header packs the field id together with the field's size, and the readers
            // below use it to know how many bytes belong to the field.
            int code = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readHeader(src);

            switch (com.google.android.gms.common.internal.safeparcel.SafeParcelReader.getFieldId(code)) {
                // Ids may arrive in any order. If an id appears twice, the later value wins.
                case 1:
                    versionCode = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readInt(src, code);
                    break;
                case 2:
                    resolveData = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.createParcelable(src, code,
                            ResolveAccountRequest.CREATOR);
                    break;
                // Unknown ids are skipped, so a parcel with extra fields still decodes.
                default:
                    com.google.android.gms.common.internal.safeparcel.SafeParcelReader.skipUnknownField(src, code);
            }
        }

        // Fails if reading did not stop exactly at the object's end, so a field that ran past the
        // recorded length is not accepted.
        com.google.android.gms.common.internal.safeparcel.SafeParcelReader.ensureAtEnd(src, headerPos);

        return new SignInRequest(versionCode, resolveData);
    }

    @Override
    public Object[] newArray(int index) {
        // The parameter is used as the array length, not as a position.
        return newRequestArray(index);
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return createRequest(parcel);
    }

}
