/*
 * cust1 moves money between the bank account 3000101 and the wallet 1000101 using two rows of the
 * same TransAccActivity. Row 2 pre-selects the bank account as source and row 3 the wallet.
 * Balances are checked after each transfer, including the fee that only the wallet-to-bank
 * direction charges. The last step opens the info menu with an empty help list.
 */
package com.zaltezo.murisimobile;

import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import walletserver.WalletServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class BankTransferTest extends WalletAppBase {

    /**
     * Returns the entry at position 0 of the given spinner, which is the account the screen offers
     * first.
     */
    private static String first(TransAccActivity screen, int spinner) {
        return ((Spinner) screen.findViewById(spinner)).getItemAtPosition(0).toString();
    }

    @Test
    public void moneyMovesFromTheBankAccountAndBack() {
        login("cust1", "Pass1111", "771000001");
        TransAccActivity in = openRow(2, TransAccActivity.class);
        assertEquals("3000101", first(in, R.id.spinner_list));
        assertEquals("1000101", first(in, R.id.toAccSp));
        type(in, R.id.amt, "100000");
        in.findViewById(R.id.ok_button).performClick();
        assertEquals("1", confirmPin(in, "1111").getStringExtra("stats"));
        // Bank to wallet carries no fee: 2000000 − 100000 = 1900000 and 500000 + 100000 = 600000.
        assertEquals(2000000 - 100000, WalletServer.balance("3000101"), 0.001);
        assertEquals(500000 + 100000, WalletServer.balance("1000101"), 0.001);

        TransAccActivity out = openRow(3, TransAccActivity.class);
        assertEquals("1000101", first(out, R.id.spinner_list));
        assertEquals("3000101", first(out, R.id.toAccSp));
        type(out, R.id.amt, "50000");
        out.findViewById(R.id.ok_button).performClick();
        assertEquals("1", confirmPin(out, "1111").getStringExtra("stats"));
        // Wallet to bank takes 100 more from the wallet than the bank receives: 600000 − 50000 −
        // 100 = 549900 and 1900000 + 50000 = 1950000.
        assertEquals(600000 - 50000 - 100, WalletServer.balance("1000101"), 0.001);
        assertEquals(1900000 + 50000, WalletServer.balance("3000101"), 0.001);

        prefs().put("servInfo", "[]"); // no entry for this transfer type: the help list is empty
        shadowOf(out).clickMenuItem(R.id.info_icon);
        // Even with no help entries the dialog still opens, titled with the toNWActivityTitle
        // string.
        assertEquals(out.getString(R.string.toNWActivityTitle),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
    }
}
