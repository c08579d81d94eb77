/*
 * Decodes SignInResponse objects from the SafeParcel layout and acts as their raw-typed
 * Parcelable.Creator, whose two overrides only forward to createResponse and newResponseArray.
 * Decoding reads the object header to learn where the object ends, walks the fields up to that
 * point and checks that it stopped exactly there. It then builds the result through the
 * package-private constructor so the parcel's version is kept.
 */
package com.google.android.gms.signin.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.ResolveAccountResponse;

public class SignInResponseCreator implements Parcelable.Creator
{
    /**
     * Loops over fields until the end position from the header. Ids can come in any order, and a
     * repeated id overwrites the earlier value. Ids that never appear stay 0 or null, so the
     * result can hold a null status or null result info.
     */
    public SignInResponse createResponse(Parcel src) {
        // The returned value is the end position of this object, not its start; the loop stops
        // there, so bytes after the object are left for the caller.
        int headerPos = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.validateObjectHeader(src);
        com.google.android.gms.common.ConnectionResult connStatus = null;
        int versionCode = 0;
        ResolveAccountResponse ri = null;
        while (src.dataPosition() < headerPos) {
            int code = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readHeader(src);
            switch (com.google.android.gms.common.internal.safeparcel.SafeParcelReader.getFieldId(code)) {
            case 1:
                versionCode = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.readInt(src, code);
                break;
            case 2:
                connStatus = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.createParcelable(src, code,
                        com.google.android.gms.common.ConnectionResult.CREATOR);
                break;
            case 3:
                ri = com.google.android.gms.common.internal.safeparcel.SafeParcelReader.createParcelable(src, code,
                        ResolveAccountResponse.CREATOR);
                break;
            // Unrecognised ids are skipped, so a parcel with more fields than these three still
            // decodes.
            default:
                com.google.android.gms.common.internal.safeparcel.SafeParcelReader.skipUnknownField(src, code);
                break;
            }
        }
        // Throws when the last field overran the recorded object length instead of ending on it.
        com.google.android.gms.common.internal.safeparcel.SafeParcelReader.ensureAtEnd(src, headerPos);
        return new SignInResponse(versionCode, connStatus, ri);
    }

    public SignInResponse[] newResponseArray(int size) {
        return new SignInResponse[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return createResponse(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return newResponseArray(size);
    }
}
