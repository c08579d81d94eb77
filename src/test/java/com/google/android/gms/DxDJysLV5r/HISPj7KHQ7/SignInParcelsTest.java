package com.google.android.gms.DxDJysLV5r.HISPj7KHQ7;

import static com.google.android.gms.common.internal.HISPj7KHQ7.eyd3OXAZgV.HISPj7KHQ7;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.double_;
import com.google.android.gms.common.internal.throw_;

import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sign-in parcels in the SafeParcel format: round trips, and decoding a missing and an unknown field. */
@RunWith(RobolectricTestRunner.class)
public class SignInParcelsTest {

    private static final Account ACCOUNT = new Account("user@example.com", "com.google");
    private static final Scope[] SCOPES = {new Scope("email"), new Scope("profile")};

    /** Writes, decodes, writes the copy again: the bytes must be the same and fully read. */
    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel p = Parcel.obtain();
        value.writeToParcel(p, 0);
        p.setDataPosition(0);
        T copy = creator.createFromParcel(p);
        assertEquals(p.dataSize(), p.dataPosition());
        Parcel again = Parcel.obtain();
        copy.writeToParcel(again, 0);
        assertArrayEquals(p.marshall(), again.marshall());
        return copy;
    }

    /** Decodes an object made of the given fields; the decoder must stop at the object's end. */
    private static <T> T decode(Parcelable.Creator<T> creator, Consumer<Parcel> fields) {
        Parcel p = Parcel.obtain();
        int headerPos = HISPj7KHQ7(p);
        fields.accept(p);
        HISPj7KHQ7(p, headerPos);
        p.writeInt(0x7E57);
        p.setDataPosition(0);
        T value = creator.createFromParcel(p);
        assertEquals(0x7E57, p.readInt());
        return value;
    }

    @Test
    public void caseRoundTrips() {
        assertNotNull(roundTrip(new case_(new throw_()), case_.CREATOR).HISPj7KHQ7());
    }

    @Test
    public void caseMissingRequestDecodesAsNull() {
        assertNull(decode(case_.CREATOR, p -> HISPj7KHQ7(p, 1, 1)).HISPj7KHQ7());
    }

    @Test
    public void caseSkipsUnknownField() {
        case_ request = decode(case_.CREATOR, p -> {
            HISPj7KHQ7(p, 1, 1);
            HISPj7KHQ7(p, 9, "unknown", false);
            HISPj7KHQ7(p, 2, new throw_(), 0, false);
        });
        assertNotNull(request.HISPj7KHQ7());
    }

    @Test
    public void elseRoundTrips() {
        else_ response = roundTrip(new else_(new com.google.android.gms.common.HISPj7KHQ7_2(4, null), new double_()),
                else_.CREATOR);
        assertNotNull(response.HISPj7KHQ7());
        assertNotNull(response.Wja3o2vx62());
        assertNull(roundTrip(new else_(4), else_.CREATOR).Wja3o2vx62());
    }

    @Test
    public void elseMissingStatusDecodesAsNull() {
        else_ response = decode(else_.CREATOR, p -> HISPj7KHQ7(p, 3, new double_(), 0, false));
        assertNull(response.HISPj7KHQ7());
        assertNotNull(response.Wja3o2vx62());
    }

    @Test
    public void elseSkipsUnknownField() {
        else_ response = decode(else_.CREATOR, p -> {
            HISPj7KHQ7(p, 7, 42);
            HISPj7KHQ7(p, 2, new com.google.android.gms.common.HISPj7KHQ7_2(0, null), 0, false);
        });
        assertNotNull(response.HISPj7KHQ7());
        assertNull(response.Wja3o2vx62());
    }

    @Test
    public void cWbN6pumKkRoundTrips() {
        cWbN6pumKk request = roundTrip(new cWbN6pumKk(1, ACCOUNT, SCOPES, "session-1"), cWbN6pumKk.CREATOR);
        assertEquals(ACCOUNT, request.HISPj7KHQ7());
        assertArrayEquals(SCOPES, request.Wja3o2vx62());
        assertEquals("session-1", request.eyd3OXAZgV());
    }

    @Test
    public void cWbN6pumKkMissingScopesDecodeAsNull() {
        cWbN6pumKk request = decode(cWbN6pumKk.CREATOR, p -> {
            HISPj7KHQ7(p, 2, ACCOUNT, 0, false);
            HISPj7KHQ7(p, 4, "session-2", false);
        });
        assertEquals(ACCOUNT, request.HISPj7KHQ7());
        assertNull(request.Wja3o2vx62());
        assertEquals("session-2", request.eyd3OXAZgV());
    }

    @Test
    public void cWbN6pumKkSkipsUnknownField() {
        cWbN6pumKk request = decode(cWbN6pumKk.CREATOR, p -> {
            HISPj7KHQ7(p, 12, SCOPES, 0, false);
            HISPj7KHQ7(p, 3, SCOPES, 0, false);
        });
        assertArrayEquals(SCOPES, request.Wja3o2vx62());
        assertNull(request.HISPj7KHQ7());
    }
}
