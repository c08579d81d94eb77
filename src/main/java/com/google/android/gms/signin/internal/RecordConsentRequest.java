/*
 * Carries an account, a set of scopes and a session id across a binder call in the SafeParcel
 * layout. writeToParcel frames the version and the three values as ids 1 to 4 inside an object
 * header, and CREATOR supplies the decoder that reads them back. All four fields are final and set
 * only by the constructor, so the object never changes after it is built, except through the
 * shared scopes array.
 */
package com.google.android.gms.signin.internal;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;

/**
 * Parcelable that holds an account, an array of scopes and a session id, along with the version it
 * was built with.
 */
public class RecordConsentRequest extends com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable
{

    /**
     * Package-private, so only this package can build one. The array is stored as given and the
     * getter returns it as is, so changes a caller makes to it show up here.
     */
    RecordConsentRequest(int versionCode, Account account, Scope[] scopes, String sessionId) {
        this.versionCode = versionCode;
        this.account = account;
        this.scopes = scopes;
        this.sessionId = sessionId;
    }

    public Account getAccount() {
        return account;
    }

    public Scope[] getScopes() {
        return scopes;
    }

    public String getSessionId() {
        return sessionId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field ids 1 to 4 written here must match the ids that CREATOR reads. Renumbering one
        // side alone breaks decoding on the other.
        int headerPos = com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.beginObjectHeader(dest);
        // The version is written exactly as stored, so a decoded copy re-encodes with whatever
        // version it was read with.
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeInt(dest, 1, versionCode);
        // With the final argument false, a null account, scopes array or session id is left out of
        // the parcel rather than written as an empty field.
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeParcelable(dest, 2, getAccount(), flags, false);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeTypedArray(dest, 3, getScopes(), flags, false);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeString(dest, 4, getSessionId(), false);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.finishObjectHeader(dest, headerPos);
    }

    public static final Parcelable.Creator<RecordConsentRequest> CREATOR =
            new RecordConsentRequestCreator();

    private final Account account;
    private final Scope[] scopes;
    private final String sessionId;
    private final int versionCode;
}
