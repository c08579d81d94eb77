package com.zaltezo.murisimobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import app.billing.PaymentHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import keystore.AndroidKeyStoreProvider;
import walletserver.WalletServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up of the app's tests: a fresh wallet server stand-in, and a login through LogIn. */
@RunWith(RobolectricTestRunner.class)
public abstract class WalletAppBase {

    @Before
    public void startServer() {
        AndroidKeyStoreProvider.register();
        PaymentHelper.baseUrl = WalletServer.start();
        PaymentHelper.emptyCatch = "";
        PaymentHelper.qrMode = "0";
    }

    @After
    public void stopServer() {
        WalletServer.stop();
    }

    /** Runs the main looper until the condition holds (the app's requests answer on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The newest dialog once it is showing and differs from the given one. */
    protected static Dialog dialogAfter(Dialog previous) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    protected static void clickPositive(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the PIN into the PIN dialog now showing, confirms, and returns the screen the reply starts. */
    protected static Intent confirmPin(Activity screen, String pin) {
        AlertDialog dialog = PaymentHelper.currentDialog;
        ((EditText) dialog.findViewById(R.id.pin)).setText(pin);
        clickPositive(dialog);
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return nextStarted(screen);
    }

    /** The row view a list's adapter makes for a position, as the list shows it. */
    @SuppressWarnings("unchecked")
    protected static android.view.View shownRow(android.support.v7.widget.RecyclerView list, int position) {
        android.support.v7.widget.RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The message of the alert PaymentHelper.showAlert shows last. */
    protected static String alertText() {
        return ((android.widget.TextView) PaymentHelper.currentDialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Logs in from LogIn as a user would: on a device the server has not seen, types the code it
     * sent to the mobile into the code dialog. Returns LogIn's controller once MainActivity starts.
     */
    protected ActivityController<LogIn> login(String user, String password, String mobile) {
        ActivityController<LogIn> controller = Robolectric.buildActivity(LogIn.class).setup();
        LogIn logIn = controller.get();
        type(logIn, R.id.uName, user);
        type(logIn, R.id.uPass, password);
        Dialog before = ShadowDialog.getLatestDialog();
        logIn.findViewById(R.id.logIn).performClick();
        waitFor(() -> logIn.isFinishing() || (WalletServer.lastCode(mobile) != null
                && ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != before));
        if (!logIn.isFinishing()) {
            Dialog code = ShadowDialog.getLatestDialog();
            ((EditText) code.findViewById(R.id.pin)).setText(WalletServer.lastCode(mobile));
            clickPositive(code);
            waitFor(logIn::isFinishing);
        }
        Intent home = nextStarted(logIn);
        assertTrue(home.getComponent().getClassName().endsWith("MainActivity"));
        return controller;
    }
}
