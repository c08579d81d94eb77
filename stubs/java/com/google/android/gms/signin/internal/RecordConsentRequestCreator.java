/*
 * Reads tagged fields up to the end offset from the object header, checks the parcel stopped
 * exactly there, builds the request; newArray gives an array of nulls.
 */
package com.google.android.gms.signin.internal;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Stand-in for the sign-in service's client library: the decoder of RecordConsentRequest (ids 1
 * version, 2 account, 3 scopes, 4 session id; missing ids keep their defaults, unknown ids are skipped).
 */
public class RecordConsentRequestCreator implements Parcelable.Creator<RecordConsentRequest> {

    @Override
    public RecordConsentRequest createFromParcel(Parcel src) {
        int end = SafeParcelReader.validateObjectHeader(src);
        int versionCode = 0;
        Account account = null;
        Scope[] scopes = null;
        String sessionId = null;
        while (src.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(src);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1: versionCode = SafeParcelReader.readInt(src, header); break;
                case 2: account = SafeParcelReader.createParcelable(src, header, Account.CREATOR); break;
                case 3: scopes = SafeParcelReader.createTypedArray(src, header, Scope.CREATOR); break;
                case 4: sessionId = SafeParcelReader.createString(src, header); break;
                default: SafeParcelReader.skipUnknownField(src, header);
            }
        }
        SafeParcelReader.ensureAtEnd(src, end);
        return new RecordConsentRequest(versionCode, account, scopes, sessionId);
    }

    @Override
    public RecordConsentRequest[] newArray(int size) {
        return new RecordConsentRequest[size];
    }
}
