package com.zaltezo.murisimobile;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import walletserver.WalletServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class WalletTransferTest extends WalletAppBase {

    /** The phone's address book: one contact, cust2's mobile written with a country code. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(new String[]{"_id", "display_name", "data1"});
            rows.addRow(new Object[]{1L, "Cust Two", "+967 771 000 002"});
            return rows;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens the screen of the transfer menu's given row with the Intent trActivity starts. */
    static <T extends Activity> T openRow(int row, Class<T> screen) {
        trActivity menu = Robolectric.buildActivity(trActivity.class).setup().get();
        ((ListView) menu.findViewById(R.id.list_view)).performItemClick(null, row, row);
        Intent intent = nextStarted(menu);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void transferToAContactMovesTheMoneyAndTheFee() {
        login("cust1", "Pass1111", "771000001");
        ToWActivity screen = openRow(0, ToWActivity.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        screen.findViewById(R.id.contact).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((ListView) picker.findViewById(R.id.list_view)).performItemClick(null, 0, 1);
        assertEquals("771000002", text(screen, R.id.to));
        assertEquals("Cust Two", text(screen, R.id.toBenf));

        screen.findViewById(R.id.amt).requestFocus();
        type(screen, R.id.amt, "10000");
        assertEquals("عشرة آلاف ريال يمني", text(screen, R.id.amntWrds));
        type(screen, R.id.Tra_Notes, "rent");
        screen.findViewById(R.id.Tra_Notes).requestFocus();
        waitFor(() -> text(screen, R.id.feeAmt).equals("  مبلغ العمولة  50"));

        screen.findViewById(R.id.ok_button).performClick();
        Intent result = confirmPin(screen, "1111");
        assertEquals("1", result.getStringExtra("stats"));
        assertEquals(500000 - 10000 - 50, WalletServer.balance("1000101"), 0.001);
        assertEquals(200000 + 10000, WalletServer.balance("1000201"), 0.001);
    }

    @Test
    public void emptyFieldsAndAShortAccountAreRefused() {
        login("cust1", "Pass1111", "771000001");
        ToWActivity screen = openRow(0, ToWActivity.class);
        screen.findViewById(R.id.ok_button).performClick();
        assertEquals("   يجب ادخال كافة البيانات ", alertText());
        type(screen, R.id.to, "100020");
        type(screen, R.id.amt, "500");
        screen.findViewById(R.id.ok_button).performClick();
        assertEquals(screen.getString(R.string.accLength) + "7", alertText());
    }
}
