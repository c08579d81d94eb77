/*
 * A customer opens the ATM tile from the home grid and reaches RequestedCashOut. The form refuses
 * an empty submit, keeps only eight digits of the amount and spells the amount out in words. After
 * the PIN is confirmed, the result's desc carries the withdrawal code the server sent to the
 * customer's mobile.
 */
package com.zaltezo.murisimobile;

import android.content.Intent;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;

import walletserver.WalletServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AtmCashOutTest extends WalletAppBase {

    @Test
    public void atmRequestAnswersWithAWithdrawalCode() {
        login("cust1", "Pass1111", "771000001");
        MainActivity home = home();
        ((GridView) home.findViewById(R.id.gridview)).performItemClick(null, 3, 4); // the ATM tile
        RequestedCashOut screen = Robolectric.buildActivity(RequestedCashOut.class, nextStarted(home)).setup().get();
        // Idling the main looper lets work posted during setup finish before the first click.
        shadowOf(getMainLooper()).idle();

        screen.findViewById(R.id.ok_button).performClick();
        assertEquals("   يجب ادخال كافة البيانات ", alertText());
        type(screen, R.id.tra_amount, "1234567890");
        // Ten digits are typed and only the first eight remain.
        assertEquals("12345678", text(screen, R.id.tra_amount)); // amntLength 8
        type(screen, R.id.tra_amount, "5000");
        assertEquals("خمسة آلاف ريال يمني", text(screen, R.id.amntWrds));
        screen.findViewById(R.id.ok_button).performClick();
        Intent result = confirmPin(screen, "1111");
        assertEquals("1", result.getStringExtra("stats"));
        // The code handed back in desc must be the same one the server recorded for 771000001.
        assertEquals(WalletServer.lastCode("771000001"), result.getStringExtra("desc"));
    }
}
