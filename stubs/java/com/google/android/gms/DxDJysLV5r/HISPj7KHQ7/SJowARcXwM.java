package com.google.android.gms.DxDJysLV5r.HISPj7KHQ7;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.HISPj7KHQ7.Wja3o2vx62;

/**
 * Stand-in for the sign-in service's client library: the decoder of cWbN6pumKk (ids 1 version,
 * 2 account, 3 scopes, 4 session id; missing ids keep their defaults, unknown ids are skipped).
 */
public class SJowARcXwM implements Parcelable.Creator<cWbN6pumKk> {

    @Override
    public cWbN6pumKk createFromParcel(Parcel src) {
        int end = Wja3o2vx62.Wja3o2vx62(src);
        int versionCode = 0;
        Account account = null;
        Scope[] scopes = null;
        String sessionId = null;
        while (src.dataPosition() < end) {
            int header = Wja3o2vx62.HISPj7KHQ7(src);
            switch (Wja3o2vx62.HISPj7KHQ7(header)) {
                case 1: versionCode = Wja3o2vx62.DxDJysLV5r(src, header); break;
                case 2: account = Wja3o2vx62.HISPj7KHQ7(src, header, Account.CREATOR); break;
                case 3: scopes = Wja3o2vx62.readTypedArray(src, header, Scope.CREATOR); break;
                case 4: sessionId = Wja3o2vx62.readString(src, header); break;
                default: Wja3o2vx62.Wja3o2vx62(src, header);
            }
        }
        Wja3o2vx62.case__2(src, end);
        return new cWbN6pumKk(versionCode, account, scopes, sessionId);
    }

    @Override
    public cWbN6pumKk[] newArray(int size) {
        return new cWbN6pumKk[size];
    }
}
