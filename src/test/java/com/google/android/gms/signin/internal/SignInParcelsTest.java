/*
 * Exercises SignInRequest, SignInResponse and RecordConsentRequest through their CREATOR decoders.
 * roundTrip checks that whole objects survive encoding, while decode hand-builds an object header
 * around chosen fields, which lets a test leave fields out, add unknown ids or change their order.
 * The Robolectric runner supplies a working Parcel.
 */
package com.google.android.gms.signin.internal;

import static com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.beginObjectHeader;
import static com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.finishObjectHeader;
import static com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeInt;
import static com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeParcelable;
import static com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeString;
import static com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeTypedArray;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.ResolveAccountRequest;
import com.google.android.gms.common.internal.ResolveAccountResponse;

import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sign-in parcels in the SafeParcel format: round trips, and decoding a missing and an unknown field. */
@RunWith(RobolectricTestRunner.class)
public class SignInParcelsTest {

    private static final Account ACCOUNT = new Account("user@example.com", "com.google");
    private static final Scope[] SCOPES = {new Scope("email"), new Scope("profile")};
    private static final ResolveAccountRequest RESOLVE_REQUEST = new ResolveAccountRequest(ACCOUNT, 1, null);

    /** Writes, decodes, writes the copy again: the bytes must be the same and fully read. */
    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel p = Parcel.obtain();
        value.writeToParcel(p, 0);
        // Writing leaves the position at the end, so it is rewound before the decoder reads.
        p.setDataPosition(0);
        T copy = creator.createFromParcel(p);
        // After decoding, the position must equal the data size, meaning every written byte was
        // read.
        assertEquals(p.dataSize(), p.dataPosition());
        Parcel again = Parcel.obtain();
        copy.writeToParcel(again, 0);
        // Equal bytes hold only because decoded objects keep the version read from the parcel
        // instead of resetting it.
        assertArrayEquals(p.marshall(), again.marshall());
        return copy;
    }

    /** Decodes an object made of the given fields; the decoder must stop at the object's end. */
    private static <T> T decode(Parcelable.Creator<T> creator, Consumer<Parcel> fields) {
        Parcel p = Parcel.obtain();
        int headerPos = beginObjectHeader(p);
        fields.accept(p);
        finishObjectHeader(p, headerPos);
        // A marker int written after the header is closed; reading it back below shows no byte
        // past the object was taken by the decoder.
        p.writeInt(0x7E57);
        p.setDataPosition(0);
        T value = creator.createFromParcel(p);
        assertEquals(0x7E57, p.readInt());
        return value;
    }

    @Test
    public void signInRequestRoundTrips() {
        assertNotNull(roundTrip(new SignInRequest(RESOLVE_REQUEST), SignInRequest.CREATOR).getResolveData());
    }

    @Test
    public void signInRequestMissingRequestDecodesAsNull() {
        // Only the version is present, so the missing id 2 must decode as null resolve data.
        assertNull(decode(SignInRequest.CREATOR, p -> writeInt(p, 1, 1)).getResolveData());
    }

    @Test
    public void signInRequestSkipsUnknownField() {
        SignInRequest request = decode(SignInRequest.CREATOR, p -> {
            writeInt(p, 1, 1);
            // An unknown id placed before id 2 shows both that it is skipped and that fields need
            // not be in id order.
            writeString(p, 9, "unknown", false);
            writeParcelable(p, 2, RESOLVE_REQUEST, 0, false);
        });
        assertNotNull(request.getResolveData());
    }

    @Test
    public void signInResponseRoundTrips() {
        SignInResponse response = roundTrip(new SignInResponse(new ConnectionResult(4, null), new ResolveAccountResponse(4)),
                SignInResponse.CREATOR);
        assertNotNull(response.getConnectionStatus());
        assertNotNull(response.getResultInfo());
        // The status-code constructor leaves result info null, and that absence survives the round
        // trip.
        assertNull(roundTrip(new SignInResponse(4), SignInResponse.CREATOR).getResultInfo());
    }

    @Test
    public void signInResponseMissingStatusDecodesAsNull() {
        // Neither the version nor the status is written, so only id 3 is set.
        SignInResponse response = decode(SignInResponse.CREATOR, p -> writeParcelable(p, 3, new ResolveAccountResponse(4), 0, false));
        assertNull(response.getConnectionStatus());
        assertNotNull(response.getResultInfo());
    }

    @Test
    public void signInResponseSkipsUnknownField() {
        SignInResponse response = decode(SignInResponse.CREATOR, p -> {
            // Id 7 is not one the decoder knows, and id 3 never appears, so result info stays
            // null.
            writeInt(p, 7, 42);
            writeParcelable(p, 2, new ConnectionResult(0, null), 0, false);
        });
        assertNotNull(response.getConnectionStatus());
        assertNull(response.getResultInfo());
    }

    @Test
    public void recordConsentRequestRoundTrips() {
        // The package-private constructor is reachable because the test shares the package.
        RecordConsentRequest request = roundTrip(new RecordConsentRequest(1, ACCOUNT, SCOPES, "session-1"), RecordConsentRequest.CREATOR);
        assertEquals(ACCOUNT, request.getAccount());
        // assertArrayEquals compares the scopes element by element with equals.
        assertArrayEquals(SCOPES, request.getScopes());
        assertEquals("session-1", request.getSessionId());
    }

    @Test
    public void recordConsentRequestMissingScopesDecodeAsNull() {
        RecordConsentRequest request = decode(RecordConsentRequest.CREATOR, p -> {
            // Ids 1 and 3 are left out, so the version decodes as 0 and the scopes as null.
            writeParcelable(p, 2, ACCOUNT, 0, false);
            writeString(p, 4, "session-2", false);
        });
        assertEquals(ACCOUNT, request.getAccount());
        assertNull(request.getScopes());
        assertEquals("session-2", request.getSessionId());
    }

    @Test
    public void recordConsentRequestSkipsUnknownField() {
        RecordConsentRequest request = decode(RecordConsentRequest.CREATOR, p -> {
            // The same array under unknown id 12 must be skipped before id 3 is read; the account
            // is never written and decodes as null.
            writeTypedArray(p, 12, SCOPES, 0, false);
            writeTypedArray(p, 3, SCOPES, 0, false);
        });
        assertArrayEquals(SCOPES, request.getScopes());
        assertNull(request.getAccount());
    }
}
