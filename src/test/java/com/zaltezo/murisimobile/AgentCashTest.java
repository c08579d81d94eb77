/*
 * Tests the agent's cash screen, AgentActivityCIn, in both of its modes: mType 3 for cash-in and
 * mType 4 for cash-out. open logs in as agent1 and builds the screen with that extra. amount types
 * the sum, then moves focus on so the fee label fills in. Each test submits the form and checks
 * the server balances of the agent's account 1000401 and the customer's account 1000101. Cash-out
 * also needs a second code, which the server sends to the customer's mobile.
 */
package com.zaltezo.murisimobile;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import walletserver.WalletServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class AgentCashTest extends WalletAppBase {

    /** Logs in as agent1 and opens the screen as the agent's home grid does (mType 3 or 4). */
    private AgentActivityCIn open(int mType) {
        login("agent1", "Pass4444", "771000004");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AgentActivityCIn.class);
        intent.putExtra("mType", mType);
        return Robolectric.buildActivity(AgentActivityCIn.class, intent).setup().get();
    }

    /**
     * Moving focus into amt, typing, and then moving it to the to field is what shows the fee, so
     * the focus order matters. The helper waits until feeAmt holds the label followed by the
     * expected fee, so callers must pass the fee the server will answer: "0" for a 30000 cash-in
     * and "200" for a 20000 cash-out.
     */
    private static void amount(AgentActivityCIn screen, String amount, String fee) {
        screen.findViewById(R.id.amt).requestFocus();
        type(screen, R.id.amt, amount);
        screen.findViewById(R.id.to).requestFocus();
        waitFor(() -> text(screen, R.id.feeAmt).equals("  مبلغ العمولة  " + fee));
    }

    @Test
    public void cashInPaysTheCustomer() {
        AgentActivityCIn screen = open(3);
        type(screen, R.id.to, "1000101");
        amount(screen, "30000", "0");
        screen.findViewById(R.id.ok_button).performClick();
        assertEquals("1", confirmPin(screen, "4444").getStringExtra("stats"));
        // Cash-in charges no fee: the agent drops from 5000000 to 4970000 and the customer rises
        // from 500000 to 530000.
        assertEquals(5000000 - 30000, WalletServer.balance("1000401"), 0.001);
        assertEquals(500000 + 30000, WalletServer.balance("1000101"), 0.001);
    }

    @Test
    public void cashOutTakesTheCustomersCode() {
        AgentActivityCIn screen = open(4);
        type(screen, R.id.to, "1000101");
        amount(screen, "20000", "200");
        screen.findViewById(R.id.amt).requestFocus(); // left again with the amount unchanged
        screen.findViewById(R.id.to).requestFocus();
        // Leaving the amount field a second time with the same value must leave the fee label
        // exactly as the first lookup set it.
        assertEquals("  مبلغ العمولة  200", text(screen, R.id.feeAmt));
        type(screen, R.id.agentPin, "4444");
        screen.findViewById(R.id.ok_button).performClick();
        // Cash-out opens a second dialog, so the test waits for a dialog that has a pin field
        // before reading its message.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.pin) != null);
        Dialog pin = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.cashOutMsg), ((TextView) pin.findViewById(R.id.alertMsg)).getText().toString());
        // The dialog is confirmed with the code the server last sent to the customer's mobile,
        // 771000001, not with the agent's PIN. The customer pays 20000 plus the 200 fee (500000 −
        // 20200 = 479800), and the agent receives only the 20000.
        assertEquals("1", confirmPin(screen, WalletServer.lastCode("771000001")).getStringExtra("stats"));
        assertEquals(500000 - 20000 - 200, WalletServer.balance("1000101"), 0.001);
        assertEquals(5000000 + 20000, WalletServer.balance("1000401"), 0.001);
    }

    @Test
    public void cashOutWithoutTheAgentsRightCodeStops() {
        AgentActivityCIn screen = open(4);
        type(screen, R.id.to, "1000101");
        // The amount is typed directly, without waiting for a fee. With agentPin still empty, the
        // first click stops at the check for the confirmation code.
        type(screen, R.id.amt, "20000");
        screen.findViewById(R.id.ok_button).performClick();
        assertEquals("  يجب ادخال كود تاكيد العمليات", alertText());
        type(screen, R.id.agentPin, "9999");
        screen.findViewById(R.id.ok_button).performClick();
        waitFor(() -> "الرقم السري غير صحيح".equals(alertText()));
        // A wrong agent PIN stops the flow before any code is sent to the customer, so lastCode
        // stays null.
        assertNull(WalletServer.lastCode("771000001"));
    }
}
