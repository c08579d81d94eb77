package com.google.android.gms.DxDJysLV5r.HISPj7KHQ7;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;

/**
 * Parcelable that holds an account, an array of scopes and a session id, along with the version it
 * was built with.
 */
public class cWbN6pumKk extends com.google.android.gms.common.internal.HISPj7KHQ7.HISPj7KHQ7_2
{

    /**
     * Package-private, so only this package can build one. The array is stored as given and the
     * getter returns it as is, so changes a caller makes to it show up here.
     */
    cWbN6pumKk(int versionCode, Account account, Scope[] scopes, String sessionId) {
        this.HISPj7KHQ7 = versionCode;
        this.Wja3o2vx62 = account;
        this.eyd3OXAZgV_3 = scopes;
        this.DxDJysLV5r = sessionId;
    }

    public Account HISPj7KHQ7() {
        return Wja3o2vx62;
    }

    public Scope[] Wja3o2vx62() {
        return eyd3OXAZgV_3;
    }

    public String eyd3OXAZgV() {
        return DxDJysLV5r;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field ids 1 to 4 written here must match the ids that CREATOR reads. Renumbering one
        // side alone breaks decoding on the other.
        int headerPos = com.google.android.gms.common.internal.HISPj7KHQ7.eyd3OXAZgV.HISPj7KHQ7(dest);
        com.google.android.gms.common.internal.HISPj7KHQ7.eyd3OXAZgV.HISPj7KHQ7(dest, 1, HISPj7KHQ7);
        com.google.android.gms.common.internal.HISPj7KHQ7.eyd3OXAZgV.HISPj7KHQ7(dest, 2, HISPj7KHQ7(), flags, false);
        com.google.android.gms.common.internal.HISPj7KHQ7.eyd3OXAZgV.HISPj7KHQ7(dest, 3, Wja3o2vx62(), flags, false);
        com.google.android.gms.common.internal.HISPj7KHQ7.eyd3OXAZgV.HISPj7KHQ7(dest, 4, eyd3OXAZgV(), false);
        com.google.android.gms.common.internal.HISPj7KHQ7.eyd3OXAZgV.HISPj7KHQ7(dest, headerPos);
    }

    public static final Parcelable.Creator<cWbN6pumKk> CREATOR =
            new SJowARcXwM();

    private final Account Wja3o2vx62;
    private final Scope[] eyd3OXAZgV_3;
    private final String DxDJysLV5r;
    private final int HISPj7KHQ7;
}
