package com.google.android.gms.signin.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/** Stand-in for the sign-in service's client library: the request of the service's code 3, a SafeParcel with no fields. */
public class CheckServerAuthResult extends AbstractSafeParcelable {

    public static final Parcelable.Creator<CheckServerAuthResult> CREATOR = new Parcelable.Creator<CheckServerAuthResult>() {
        @Override
        public CheckServerAuthResult createFromParcel(Parcel in) {
            // Jumps straight to the object's end, so any fields in the parcel are dropped; the
            // library's class reads its fields here.
            in.setDataPosition(SafeParcelReader.validateObjectHeader(in));
            return new CheckServerAuthResult();
        }

        @Override
        public CheckServerAuthResult[] newArray(int size) {
            return new CheckServerAuthResult[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        SafeParcelWriter.finishObjectHeader(dest, SafeParcelWriter.beginObjectHeader(dest));
    }
}
