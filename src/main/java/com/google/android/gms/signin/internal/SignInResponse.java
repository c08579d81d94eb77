/*
 * Carries the result of a sign-in call, a ConnectionResult status and an optional
 * ResolveAccountResponse, in the SafeParcel layout with a version number. The three constructors
 * chain down: a bare status code is wrapped into a ConnectionResult, the two-value form fixes the
 * version at 1, and the package-private form stores all three as given. writeToParcel emits ids 1
 * to 3, and CREATOR points at SignInResponseCreator, which reads the same ids back.
 */
package com.google.android.gms.signin.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.ResolveAccountResponse;

public class SignInResponse extends com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable
{
    /**
     * Shortcut for a bare status code. It is wrapped with a null second argument, and the result
     * info is null.
     */
    public SignInResponse(int status) {
        this(new com.google.android.gms.common.ConnectionResult(status, null), null);
    }

    /**
     * Objects built through this public constructor always carry version 1.
     */
    public SignInResponse(com.google.android.gms.common.ConnectionResult connectionStatus, ResolveAccountResponse resultInfo) {
        this(1, connectionStatus, resultInfo);
    }

    /**
     * The decoder uses this constructor, so the version found in the parcel is kept.
     */
    SignInResponse(int versionCode, com.google.android.gms.common.ConnectionResult connectionStatus, ResolveAccountResponse resultInfo) {
        this.versionCode = versionCode;
        this.connectionStatus = connectionStatus;
        this.resultInfo = resultInfo;
    }

    public com.google.android.gms.common.ConnectionResult getConnectionStatus() {
        return connectionStatus;
    }

    public ResolveAccountResponse getResultInfo() {
        return resultInfo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int headerPos = com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.beginObjectHeader(dest);
        // Written as stored, so a decoded response keeps the version it arrived with and
        // re-encodes to the same bytes.
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeInt(dest, 1, versionCode);
        // Ids 2 and 3 are nested parcelables written with the caller's flags. The ids must match
        // the cases in SignInResponseCreator.
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeParcelable(dest, 2, getConnectionStatus(), flags, false);
        // A null result info, as from the status-code constructor, is left out of the parcel, and
        // the decoder then leaves it null.
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeParcelable(dest, 3, getResultInfo(), flags, false);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.finishObjectHeader(dest, headerPos);
    }

    public static final Parcelable.Creator<SignInResponse> CREATOR =
            new SignInResponseCreator();

    private final com.google.android.gms.common.ConnectionResult connectionStatus;
    private final ResolveAccountResponse resultInfo;
    private final int versionCode;
}
