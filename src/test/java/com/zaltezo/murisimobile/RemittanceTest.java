/*
 * Tests toNonAcc, which sends a cash remittance to a non-member. Typing the amount and choosing a
 * region makes the screen fetch the fee asynchronously and show it in feeAmt. The ok button runs
 * local checks in a fixed order, opens the PIN dialog, and returns a result Intent whose "stats"
 * and "desc" extras the tests read. The last test checks that a pause, missing help data and a
 * stopped server leave the screen open and working.
 */
package com.zaltezo.murisimobile;

import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import walletserver.WalletServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class RemittanceTest extends WalletAppBase {

    @Test
    public void remittanceIsKeptAndItsCodeSentToTheBeneficiary() {
        login("cust1", "Pass1111", "771000001");
        // openRow opens the screen from row 1 of the transfer menu.
        toNonAcc screen = openRow(1, toNonAcc.class);
        type(screen, R.id.Tra_mobile, "771234567");
        type(screen, R.id.to_account_name, "محمد علي احمد");
        // The amount field gets focus before typing, so the change counts as user entry.
        screen.findViewById(R.id.tra_amount).requestFocus();
        type(screen, R.id.tra_amount, "20000");
        ((Spinner) screen.findViewById(R.id.reg)).setSelection(2);
        // The fee arrives asynchronously, so the test polls for the label.
        waitFor(() -> text(screen, R.id.feeAmt).equals("  مبلغ العمولة  300"));
        screen.findViewById(R.id.Tra_mobile).requestFocus(); // the amount is left unchanged
        assertEquals("  مبلغ العمولة  300", text(screen, R.id.feeAmt));

        screen.findViewById(R.id.ok_button).performClick();
        Intent result = confirmPin(screen, "1111");
        assertEquals("1", result.getStringExtra("stats"));
        // The code returned in "desc" is the one the server sent to the beneficiary's mobile.
        assertEquals(WalletServer.lastCode("771234567"), result.getStringExtra("desc"));
        // 500000 − 20000 − 300 = 479700.
        assertEquals(500000 - 20000 - 300, WalletServer.balance("1000101"), 0.001);
    }

    @Test
    public void checksRunInOrder() {
        login("cust1", "Pass1111", "771000001");
        toNonAcc screen = openRow(1, toNonAcc.class);
        screen.findViewById(R.id.ok_button).performClick();
        // An empty form fails the first check.
        assertEquals("   يجب ادخال كافة البيانات ", alertText());
        type(screen, R.id.Tra_mobile, "7712");
        type(screen, R.id.tra_amount, "1000");
        // The name has a digit, so nameErr comes before the too-short mobile is reported.
        type(screen, R.id.to_account_name, "Ali 2");
        screen.findViewById(R.id.ok_button).performClick();
        assertEquals(screen.getString(R.string.nameErr), alertText());
        type(screen, R.id.to_account_name, "Ali");
        screen.findViewById(R.id.ok_button).performClick();
        // "Ali" passes the character check but is too short; the alert is nameLength followed by
        // 8.
        assertEquals(screen.getString(R.string.nameLength) + "8", alertText());
        // A double space inside and a trailing space pass the name checks, so the 4-digit mobile
        // is reported next.
        type(screen, R.id.to_account_name, "Ali  Hassan ");
        screen.findViewById(R.id.ok_button).performClick();
        assertEquals("يجب ادخال موبايل المستفيد بشكل صحيح", alertText());
        type(screen, R.id.Tra_mobile, "771234567");
        type(screen, R.id.to_account_name, "Ali Hassan");
        screen.findViewById(R.id.ok_button).performClick();
        // With every field valid, the remaining check is the unchosen region.
        assertEquals("يجب اختيار منطقة التسليم", alertText());
    }

    @Test
    public void pauseMissingHelpAndALostConnectionLeaveTheScreenUsable() {
        login("cust1", "Pass1111", "771000001");
        ActivityController<toNonAcc> controller = Robolectric.buildActivity(toNonAcc.class).setup();
        toNonAcc screen = controller.get();
        controller.pause().resume(); // as the contacts permission prompt does
        assertFalse(screen.isFinishing());
        prefs().put("servInfo", "[]"); // no INFO-2 entry: the help list is empty
        shadowOf(screen).clickMenuItem(R.id.info_icon);
        // The help dialog still opens with the screen's title even though its list is empty.
        assertEquals(screen.getString(R.string.toNWActivityTitle),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
        // With the server stopped, the fee lookup started by the next two steps fails with a
        // connection error.
        WalletServer.stop();
        type(screen, R.id.tra_amount, "20000");
        select(screen, R.id.reg, 2);
        // A lookup still in flight may show a newer dialog after the first error: wait until the
        // screen's dialog is closed too.
        waitFor(() -> "يوجد خطا في الاتصال".equals(ShadowToast.getTextOfLatestToast())
                && !screen.progressDialog.isShowing());
    }
}
