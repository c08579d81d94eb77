/*
 * Wraps a ResolveAccountRequest as the argument of a sign-in call and writes it in the SafeParcel
 * layout with a version number. Callers build it through the public constructor, and
 * SignInRequestCreator, reached through CREATOR, rebuilds it through the package-private one.
 * writeToParcel emits the same two ids that the creator reads, so a decoded copy writes back the
 * same bytes.
 */
package com.google.android.gms.signin.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.ResolveAccountRequest;

public class SignInRequest extends com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable
{

    /**
     * Objects built through this public constructor always carry version 1.
     */
    public SignInRequest(ResolveAccountRequest resolveData) {
        this(1, resolveData);
    }

    /**
     * The decoder uses this constructor, so a decoded object keeps the version found in the parcel
     * instead of being forced to 1.
     */
    SignInRequest(int versionCode, ResolveAccountRequest resolveData) {
        this.versionCode = versionCode;
        this.resolveData = resolveData;
    }

    public ResolveAccountRequest getResolveData() {
        return resolveData;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int headerPos = com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.beginObjectHeader(dest);
        // Ids 1 and 2 must stay in step with the cases in SignInRequestCreator.
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeInt(dest, 1, versionCode);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeParcelable(dest, 2, getResolveData(), flags, false);
        // Fills in the object's length at the header position saved above, which is how a reader
        // finds where this object ends.
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.finishObjectHeader(dest, headerPos);
    }

    public static final Parcelable.Creator<SignInRequest> CREATOR =
            new SignInRequestCreator();

    private final ResolveAccountRequest resolveData;
    private final int versionCode;
}
