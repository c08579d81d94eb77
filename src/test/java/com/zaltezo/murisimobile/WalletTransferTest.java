/*
 * Drives the wallet transfer screen against the server: picking a contact, the amount in words and
 * the fee lookup, the refusal of incomplete input, the fee in the PIN confirmation, and how the
 * screen copes with an empty help list and a stopped server.
 */
package com.zaltezo.murisimobile;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import walletserver.WalletServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WalletTransferTest extends WalletAppBase {

    @Test
    public void transferToAContactMovesTheMoneyAndTheFee() {
        login("cust1", "Pass1111", "771000001");
        ToWActivity screen = openRow(0, ToWActivity.class);
        // The country code and spaces are dropped when the field is filled: +967 771 000 002
        // becomes 771000002.
        addContact("Cust Two", "+967 771 000 002"); // cust2's mobile written with a country code
        screen.findViewById(R.id.contact).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((ListView) picker.findViewById(R.id.list_view)).performItemClick(null, 0, 1);
        assertEquals("771000002", text(screen, R.id.to));
        assertEquals("Cust Two", text(screen, R.id.toBenf));

        screen.findViewById(R.id.amt).requestFocus();
        type(screen, R.id.amt, "10000");
        assertEquals("عشرة آلاف ريال يمني", text(screen, R.id.amntWrds));
        type(screen, R.id.Tra_Notes, "rent");
        // Moving focus off the amount leads to the fee lookup, whose reply comes later, hence the
        // wait rather than an immediate check.
        screen.findViewById(R.id.Tra_Notes).requestFocus();
        waitFor(() -> text(screen, R.id.feeAmt).equals("  مبلغ العمولة  50"));

        screen.findViewById(R.id.ok_button).performClick();
        Intent result = confirmPin(screen, "1111");
        assertEquals("1", result.getStringExtra("stats"));
        // The payer loses amount and fee, 500000 - 10000 - 50 = 489950, while the payee gains only
        // the 10000; the 0.001 allows for floating point.
        assertEquals(500000 - 10000 - 50, WalletServer.balance("1000101"), 0.001);
        assertEquals(200000 + 10000, WalletServer.balance("1000201"), 0.001);
    }

    @Test
    public void emptyFieldsAndAShortAccountAreRefused() {
        login("cust1", "Pass1111", "771000001");
        ToWActivity screen = openRow(0, ToWActivity.class);
        screen.findViewById(R.id.ok_button).performClick();
        assertEquals("   يجب ادخال كافة البيانات ", alertText());
        // Six digits; the alert ends with 7, the length the screen asks for.
        type(screen, R.id.to, "100020");
        type(screen, R.id.amt, "500");
        screen.findViewById(R.id.ok_button).performClick();
        assertEquals(screen.getString(R.string.accLength) + "7", alertText());
    }

    @Test
    public void confirmationCarriesTheFeeOfTheAmountTyped() {
        login("cust1", "Pass1111", "771000001");
        ToWActivity screen = openRow(0, ToWActivity.class);
        type(screen, R.id.to, "1000201");
        // Counted before any lookup so the wait at the end can see every queue they started stop
        // again.
        long before = volleyThreads();
        screen.findViewById(R.id.amt).requestFocus();
        type(screen, R.id.amt, "10000");
        screen.findViewById(R.id.ok_button).performClick(); // the amount field still has focus
        waitFor(() -> text(screen, R.id.feeAmt).equals("  مبلغ العمولة  50"));
        screen.findViewById(R.id.amt).requestFocus(); // left again with the amount unchanged
        // Leaving the field a second time with the same amount must not lose the fee already
        // fetched: the PIN text still shows 50.
        screen.findViewById(R.id.Tra_Notes).requestFocus();
        screen.findViewById(R.id.ok_button).performClick();
        assertTrue(pinMessage().contains(" مبلغ العمولة : 50 "));
        waitFor(() -> volleyThreads() <= before);
    }

    @Test
    public void missingHelpAndALostConnectionLeaveTheScreenUsable() {
        login("cust1", "Pass1111", "771000001");
        ToWActivity screen = openRow(0, ToWActivity.class);
        // An empty JSON array in the servInfo preference leaves the help list empty, yet the info
        // menu still opens a dialog with the screen's title.
        prefs().put("servInfo", "[]"); // no INFO-1 entry: the help list is empty
        shadowOf(screen).clickMenuItem(R.id.info_icon);
        assertEquals(screen.getString(R.string.toWActivityTitleE),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
        // With the server stopped, the fee lookup that leaving the amount starts has to fail with
        // the connection toast.
        WalletServer.stop();
        screen.findViewById(R.id.amt).requestFocus();
        type(screen, R.id.amt, "10000");
        screen.findViewById(R.id.Tra_Notes).requestFocus();
        // A lookup still in flight may show a newer dialog after the first error: wait until the
        // screen's dialog is closed too.
        waitFor(() -> "يوجد خطا في الاتصال".equals(ShadowToast.getTextOfLatestToast())
                && !screen.progressDialog.isShowing());
    }
}
