/*
 * Checks the customer's accounts screen: its account spinner, the recent-transaction rows, and
 * per-account balance fetches. It also checks that a session the server has ended sends the user
 * back to LogIn with loggedIn cleared. open() builds the activity directly and waits for the
 * background reply before idling the main looper, so assertions see the rendered result.
 */
package com.zaltezo.murisimobile;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import app.billing.PaymentHelper;
import app.billing.PinPaymentActivity;
import app.billing.PrefStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import walletserver.WalletServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class MyAccountsTest extends WalletAppBase {

    /** MyAccountsAct as the customer home's item 5 starts it, once its first reply is in. */
    private static ActivityController<MyAccountsAct> open() {
        ActivityController<MyAccountsAct> controller = Robolectric.buildActivity(MyAccountsAct.class,
                new Intent(RuntimeEnvironment.getApplication(), MyAccountsAct.class)).setup();
        // The reply arrives on another thread. Waiting for the progress dialog to close, then
        // idling the main looper, lets the UI updates it posted run before anything is checked.
        waitFor(() -> !controller.get().progressDialog.isShowing());
        shadowOf(getMainLooper()).idle();
        return controller;
    }

    private static String balance(MyAccountsAct screen) {
        return ((TextView) screen.findViewById(R.id.bal)).getText().toString();
    }

    @Test
    public void accountsRecentRowsAndLiveBalance() {
        login("cust1", "Pass1111", "771000001");
        ActivityController<MyAccountsAct> controller = open();
        MyAccountsAct screen = controller.get();
        Spinner accounts = screen.findViewById(R.id.spinner_list);
        assertEquals(4, accounts.getCount()); // two wallets, two bank accounts
        assertEquals("500000.0", balance(screen));
        // For the first account, a wallet, the balance is shown at once, so the refresh button
        // stays hidden.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.refreshBal).getVisibility());
        RecyclerView rows = screen.findViewById(R.id.recyclerView1);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("محمد علي الحكيمي", text(shownRow(rows, 0), R.id.clnt));

        // Counts Volley threads before the balance requests, so the test can later wait until the
        // threads these refreshes started have finished.
        long before = volleyThreads();
        accounts.setSelection(2); // bank account 3000101
        shadowOf(getMainLooper()).idle();
        // Selecting a bank account clears the balance, which is fetched only when refresh is
        // pressed.
        assertEquals("", balance(screen));
        screen.findViewById(R.id.refreshBal).performClick();
        waitFor(() -> balance(screen).length() > 0);
        assertEquals("2000000 YER", balance(screen));
        accounts.setSelection(3);
        shadowOf(getMainLooper()).idle();
        screen.findViewById(R.id.refreshBal).performClick();
        waitFor(() -> balance(screen).length() > 0);
        waitFor(() -> volleyThreads() <= before);

        // Pausing and resuming after the requests have ended must not close the screen.
        controller.pause().resume();
        assertFalse(screen.isFinishing());
    }

    @Test
    public void expiredSessionGoesBackToLogIn() {
        login("cust1", "Pass1111", "771000001");
        String jwt = new PrefStore(RuntimeEnvironment.getApplication(), PaymentHelper.prefName).getString("jwt");
        // The wait below confirms that the server has ended this jwt's session before the accounts
        // screen is opened.
        new PinPaymentActivity(RuntimeEnvironment.getApplication()).sendRequest(RuntimeEnvironment.getApplication());
        waitFor(() -> !WalletServer.sessionLive(jwt)); // the server has ended the session
        MyAccountsAct screen = open().get();
        assertEquals(" انتهى الوقت المخصص للجلسه ..نرجوا الدخول مجددا", alertText());
        // Accepting the alert must start LogIn and reset loggedIn to the empty string.
        clickPositive(PaymentHelper.currentDialog);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LogIn.class.getName(), next.getComponent().getClassName());
        assertEquals("", PaymentHelper.loggedIn);
    }
}
