/*
 * CalcFeeActivity asks the server for the fee of a chosen service and amount. open starts it the
 * way the drawer's feeCalc item does, with FLAG_ACTIVITY_CLEAR_TOP, after cust1 logs in. The tests
 * cover a fee answered by the server, refusals made before any request (no amount, offline mode),
 * an expired session, and a stopped server.
 */
package com.zaltezo.murisimobile;

import android.content.Intent;
import android.widget.Spinner;

import app.billing.PaymentHelper;
import app.billing.PrefStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import walletserver.WalletServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FeeCalcTest extends WalletAppBase {

    /** Logs in as cust1 and opens the calculator as the drawer's feeCalc item does. */
    private CalcFeeActivity open() {
        login("cust1", "Pass1111", "771000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalcFeeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return Robolectric.buildActivity(CalcFeeActivity.class, intent).setup().get();
    }

    @Test
    public void serviceAndAmountGiveTheServersFee() {
        CalcFeeActivity screen = open();
        Spinner services = screen.findViewById(R.id.spinner_list);
        // Position 8 is the wallet-to-bank-account service; selecting it must set
        // PaymentHelper.selectedServiceId to "18" before the request is sent.
        assertEquals("من المحفظة الى حساب بنكي", services.getItemAtPosition(8));
        services.setSelection(8);
        type(screen, R.id.amount, "5000");
        waitFor(() -> "18".equals(PaymentHelper.selectedServiceId));
        // The volley thread count is taken before the request so the test can wait until the
        // threads the request started are gone again.
        long before = volleyThreads();
        screen.findViewById(R.id.exec_btn).performClick();
        waitFor(() -> text(screen, R.id.FEEAMNT).equals("100"));
        waitFor(() -> volleyThreads() <= before);
    }

    @Test
    public void emptyAmountAndOfflineAreRefused() {
        CalcFeeActivity screen = open();
        screen.findViewById(R.id.exec_btn).performClick();
        assertEquals("   يجب ادخال المبلغ", alertText());
        type(screen, R.id.amount, "5000");
        PaymentHelper.connectionMode = "offline";
        screen.findViewById(R.id.exec_btn).performClick();
        assertEquals("يجب ان تكون متصلا بانترنت", alertText());
    }

    @Test
    public void expiredSessionAndLostConnectionAreTold() {
        CalcFeeActivity screen = open();
        type(screen, R.id.amount, "5000");
        // Overwriting the stored jwt makes the next request carry an invalid token, which produces
        // the session-expired alert.
        new PrefStore(screen, PaymentHelper.prefName).put("jwt", "expired");
        screen.findViewById(R.id.exec_btn).performClick();
        waitFor(() -> " انتهى الوقت المخصص للجلسه ..نرجوا الدخول مجددا".equals(alertText()));
        WalletServer.stop();
        type(screen, R.id.amount, "6000");
        screen.findViewById(R.id.exec_btn).performClick();
        waitFor(() -> "  يوجد خطا في الاتصال".equals(ShadowToast.getTextOfLatestToast()));
        // After the connection error the exec button is enabled again, so the user can retry.
        assertTrue(screen.findViewById(R.id.exec_btn).isEnabled());
    }
}
