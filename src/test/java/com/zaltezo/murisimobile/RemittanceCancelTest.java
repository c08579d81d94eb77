/*
 * Drives CanclActivity in its three modes against the WalletServer fake: cancel (1) and modify (3)
 * of a remittance that sendRemittance first creates through toNonAcc, and agent payout (2) of
 * seeded codes. Each test logs in, opens the screen with open, and fills it from the server with
 * lookUp. It then presses ok and answers the PIN dialog through confirmPin, whose result Intent
 * carries "stats". Balances read back from WalletServer show the money effect. lookUp waits for
 * the progress dialog to close, so fields are always read after the reply has filled them.
 */
package com.zaltezo.murisimobile;

import android.content.Intent;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

import walletserver.WalletServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RemittanceCancelTest extends WalletAppBase {

    /**
     * The missing-data alert, matched exactly with its leading and trailing spaces; the same text
     * comes from a search with no code and from a payout with empty ID fields.
     */
    private static final String FILL_ALL = "   يجب ادخال كافة البيانات ";

    /** CanclActivity in a mode, with the Intent trActivity (1, 3) or the agents' home (2) builds. */
    private static ActivityController<CanclActivity> open(int type) {
        // The "type" extra picks the mode, and setup runs the activity up to resumed so its views
        // can be typed into at once.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CanclActivity.class);
        intent.putExtra("type", type);
        return Robolectric.buildActivity(CanclActivity.class, intent).setup();
    }

    /** cust1 sends 10000 YER to a non-member in Sanaa (fee 1%) through toNonAcc; returns the code. */
    private static String sendRemittance() {
        toNonAcc send = Robolectric.buildActivity(toNonAcc.class,
                new Intent(RuntimeEnvironment.getApplication(), toNonAcc.class)).setup().get();
        type(send, R.id.tra_amount, "10000");
        type(send, R.id.Tra_mobile, "773000009"); // before the name: the mobile's watcher clears it
        type(send, R.id.to_account_name, "سالم احمد الصبري");
        // Position 1 is the 1% region, so the fee on 10000 is 100.
        select(send, R.id.reg, 1);
        send.findViewById(R.id.ok_button).performClick();
        // The result Intent's "desc" extra holds the remittance code, which the tests then look
        // up.
        return confirmPin(send, "1111").getStringExtra("desc");
    }

    private static void lookUp(CanclActivity screen, String code) {
        type(screen, R.id.remit_code, code);
        screen.findViewById(R.id.srch).performClick();
        // The search reply arrives asynchronously; reading fields before the dialog closes would
        // see the values from before the lookup.
        waitFor(() -> !screen.progressDialog.isShowing());
    }

    @Test
    public void cancelRefundsTheSender() {
        login("cust1", "Pass1111", "771000001");
        String code = sendRemittance();
        // Start 500000, minus 10000 sent, minus the 1% fee of 100, gives 489900.
        assertEquals(500000 - 10000 - 100, WalletServer.balance("1000101"), 0.001);

        CanclActivity cancel = open(1).get();
        lookUp(cancel, code);
        assertEquals("سالم احمد الصبري", text(cancel, R.id.to_account_name));
        // Only the prefix is checked because the status text after it comes from the server.
        assertTrue(text(cancel, R.id.tra_amount).startsWith(" مبلغ التحويل 10000 /    الحالة : "));
        cancel.findViewById(R.id.ok_button).performClick();
        // pinMessage reads the confirmation dialog's message before the PIN is entered.
        assertEquals("سيتم الغاء الحوالة رقم " + code, pinMessage());
        assertEquals("1", confirmPin(cancel, "1111").getStringExtra("stats"));
        // Back to exactly 500000, so the cancel refunds both the amount and the 100 fee.
        assertEquals(500000, WalletServer.balance("1000101"), 0.001);
    }

    @Test
    public void modifyChangesTheRecipientAndChargesTheFeeDifference() {
        login("cust1", "Pass1111", "771000001");
        String code = sendRemittance();
        CanclActivity modify = open(3).get();
        lookUp(modify, code);
        // The lookup restores the region spinner to the position used when the remittance was
        // sent.
        assertEquals(1, ((Spinner) modify.findViewById(R.id.reg)).getSelectedItemPosition());

        type(modify, R.id.to_account_name, "سالم 2");
        modify.findViewById(R.id.ok_button).performClick();
        // A name with a digit is rejected by the local check before any request is made.
        assertEquals(modify.getString(R.string.nameErr), alertText());
        assertEquals(0, modify.feeDifference, 0); // the original region: no surcharge shown, none sent

        type(modify, R.id.to_account_name, "سالم  احمد العمري");
        type(modify, R.id.Tra_mobile, "773000010");
        select(modify, R.id.reg, 2); // Aden: 1.5%
        // 10000 at 1.5% is 150; the test waits for the fetched fee because pressing ok earlier
        // would compute the difference from the old fee.
        waitFor(() -> modify.fetchedFee == 150);
        modify.findViewById(R.id.ok_button).performClick();
        // The charged difference is 150 − 100 = 50.0, printed as a double.
        assertEquals("سيتم تعديل الحوالة رقم " + code + "  مع خصم عمولة التعديل 50.0", pinMessage());
        assertEquals("1", confirmPin(modify, "1111").getStringExtra("stats"));
        // The remittance keeps its code, and the code is now sent to the new mobile.
        assertEquals(code, WalletServer.lastCode("773000010"));
        // The total fee taken is 150: the original 100 plus the 50 difference.
        assertEquals(500000 - 10000 - 150, WalletServer.balance("1000101"), 0.001);
    }

    @Test
    public void agentPaysOutWithTheRecipientsCode() {
        login("agent1", "Pass4444", "771000004");
        ActivityController<CanclActivity> screen = open(2);
        CanclActivity payOut = screen.get();
        lookUp(payOut, "55501234");
        assertEquals("محمد علي الحكيمي", text(payOut, R.id.to_account_name));
        assertEquals("بطاقة شخصية", ((Spinner) payOut.findViewById(R.id.id_type)).getSelectedItem());
        type(payOut, R.id.id_no, "123456789012");
        // The ID field caps input at the selected type's length, so of 12 typed digits only the
        // first 11 remain.
        assertEquals("12345678901", text(payOut, R.id.id_no)); // SERIAL_LENGTH 11
        type(payOut, R.id.usr_pin, "4444");
        // Months are zero-based here: 0 is January and, in the next line, 11 is December.
        pickDate(payOut, R.id.IssueDate, 2020, 0, 5);
        pickDate(payOut, R.id.ExpDate, 2035, 11, 31);
        payOut.findViewById(R.id.ok_button).performClick();
        // Pausing and resuming the screen must leave it open; it must not finish.
        screen.pause().resume(); // the agent reads the customer's SMS
        assertFalse(payOut.isFinishing());
        waitFor(() -> !payOut.progressDialog.isShowing());
        assertEquals("ادخل كود التأكيد المرسل لموبايل العميل", pinMessage());
        // The confirmation code is the latest code WalletServer sent to the recipient's mobile
        // 773000001.
        Intent result = confirmPin(payOut, WalletServer.lastCode("773000001"));
        assertEquals("1", result.getStringExtra("stats"));
        // The agent's account is credited with the 20000 paid out.
        assertEquals(5000000 + 20000, WalletServer.balance("1000401"), 0.001);

        // Looking the same code up again finds it paid, so ok stays disabled.
        lookUp(payOut, "55501234");
        assertFalse(payOut.findViewById(R.id.ok_button).isEnabled());
    }

    @Test
    public void lookupAndPayOutChecks() {
        login("agent1", "Pass4444", "771000004");
        CanclActivity payOut = open(2).get();
        // With no code typed, the search shows FILL_ALL without a request.
        payOut.findViewById(R.id.srch).performClick();
        assertEquals(FILL_ALL, alertText());
        lookUp(payOut, "11112222");
        assertEquals("رقم الحوالة غير صحيح", alertText());
        lookUp(payOut, "55509876"); // already paid
        assertFalse(payOut.findViewById(R.id.ok_button).isEnabled());

        lookUp(payOut, "55501234");
        // With the ID fields empty, ok stops at FILL_ALL.
        payOut.findViewById(R.id.ok_button).performClick();
        assertEquals(FILL_ALL, alertText());
        // Position 1 requires 8 characters, so the 7 digits typed next fail the length check
        // first.
        select(payOut, R.id.id_type, 1); // passport, 8
        type(payOut, R.id.id_no, "1234567");
        type(payOut, R.id.usr_pin, "4444");
        Calendar next = Calendar.getInstance();
        next.add(Calendar.DAY_OF_MONTH, 2);
        // An issue date two days in the future. The following alerts show the order of checks:
        // length, then issue date, then expiry date, then PIN.
        pickDate(payOut, R.id.IssueDate, next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DAY_OF_MONTH));
        // A past expiry date, rejected only once the issue date is valid.
        pickDate(payOut, R.id.ExpDate, 2021, 0, 1);
        payOut.findViewById(R.id.ok_button).performClick();
        assertEquals("8  يجب ان يكون طول الوثيقة مساويا : ", alertText());
        type(payOut, R.id.id_no, "12345678");
        payOut.findViewById(R.id.ok_button).performClick();
        assertEquals("  تاكد من ادخال تاريخ اصدار الوثيقة بشكل صحيح ", alertText());
        pickDate(payOut, R.id.IssueDate, 2020, 0, 5);
        payOut.findViewById(R.id.ok_button).performClick();
        assertEquals("  تاكد من ادخال تاريخ انتهاء الوثيقة بشكل صحيح ", alertText());
        pickDate(payOut, R.id.ExpDate, 2035, 0, 1);
        type(payOut, R.id.usr_pin, "9999");
        payOut.findViewById(R.id.ok_button).performClick();
        waitFor(() -> !payOut.progressDialog.isShowing());
        // The server refuses PIN 9999; afterwards the ID field stays enabled so the agent can
        // retry.
        assertEquals("الرقم السري غير صحيح", alertText());
        assertTrue(payOut.findViewById(R.id.id_no).isEnabled());

        // An ID type whose length is not a number has no length check.
        prefs().put("othrSettings", "[{\"ID_CODE\": \"2\", \"ID_NAME\": \"جواز سفر\", \"SERIAL_LENGTH\": \"\"}]");
        CanclActivity other = open(2).get();
        lookUp(other, "55501234");
        type(other, R.id.id_no, "1234");
        type(other, R.id.usr_pin, "4444");
        pickDate(other, R.id.IssueDate, next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DAY_OF_MONTH));
        pickDate(other, R.id.ExpDate, 2035, 0, 1);
        other.findViewById(R.id.ok_button).performClick();
        // The alert concerns the future issue date, not the length, which shows that the 4-digit
        // ID passed.
        assertEquals("  تاكد من ادخال تاريخ اصدار الوثيقة بشكل صحيح ", alertText());

        // Lookup now fails on the server side.
        prefs().put("jwt", "expired"); // the reply [{status 99, stMsg}] lacks the lookup's fields
        lookUp(other, "55501234");
        // A reply without the lookup's fields leaves ok disabled.
        assertFalse(other.findViewById(R.id.ok_button).isEnabled());
    }
}
