/*
 * ChngPassActivity changes either the password or the PIN, depending on which options-menu item
 * started it. open fills the current, new and confirmation fields and submits at once. A valid
 * change then goes through the PIN dialog. The first test proves both changes took effect: it logs
 * in with the new password and confirms a transfer with the new PIN.
 */
package com.zaltezo.murisimobile;

import android.content.Intent;

import app.billing.PaymentHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import walletserver.WalletServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ChangePassTest extends WalletAppBase {

    /** Opens the change screen from the home screen's options menu and fills its three fields. */
    private static ChngPassActivity open(int menuItem, String current, String fresh, String confirm) {
        MainActivity home = home();
        shadowOf(home).clickMenuItem(menuItem);
        ChngPassActivity screen = Robolectric.buildActivity(ChngPassActivity.class, nextStarted(home)).setup().get();
        type(screen, R.id.oldPass, current);
        type(screen, R.id.newPass, fresh);
        type(screen, R.id.confPass, confirm);
        screen.findViewById(R.id.ok_button).performClick();
        return screen;
    }

    @Test
    public void newPasswordLogsInAndNewPinConfirmsATransfer() {
        login("cust1", "Pass1111", "771000001");
        // The password change itself is confirmed with the PIN in force, 1111.
        Intent result = confirmPin(open(R.id.changePass, "Pass1111", "Pass9999", "Pass9999"), "1111");
        assertEquals("1", result.getStringExtra("stats"));
        assertEquals("تم تغيير كلمة المرور", result.getStringExtra("msg"));

        login("cust1", "Pass9999", "771000001");
        // The PIN change is still confirmed with the old PIN 1111, because the new one only
        // applies once the change succeeds.
        result = confirmPin(open(R.id.changePin, "1111", "4321", "4321"), "1111");
        assertEquals("تم تغيير الرقم السري", result.getStringExtra("msg"));
        assertEquals("1", transfer("4321").getStringExtra("stats"));
        // The transfer credits 1000 to 1000201, whose balance starts at 200000.
        assertEquals(200000 + 1000, WalletServer.balance("1000201"), 0.001);
    }

    /** All three fields are needed and the new one must be typed twice alike; neither reaches the PIN dialog. */
    @Test
    public void fieldsRequiredAndConfirmed() {
        login("cust1", "Pass1111", "771000001");
        PaymentHelper.currentDialog = null;
        open(R.id.changePass, "Pass1111", "", "Pass9999");
        assertEquals("يجب ادخال كافة الحقول لتغيير كلمة السر", alertText());
        // The confirmation 4322 differs from the new PIN 4321, so the mismatch check fires before
        // any dialog.
        open(R.id.changePin, "1111", "4321", "4322");
        assertEquals(" كلمة السر غير متطابقة", alertText());
    }
}
