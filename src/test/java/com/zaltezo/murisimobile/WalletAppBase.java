/*
 * Gives each test a fresh wallet server and the steps a user takes through the app: logging in,
 * opening the home screen, the transfer menu or a drawer item, filling and submitting forms, and
 * answering dialogs. Work posted to the main looper runs only when the test idles it, and the
 * server's replies arrive from other threads, so any step that waits on a reply goes through
 * waitFor. Dialogs are found either as Robolectric's latest dialog or through
 * PaymentHelper.currentDialog, which the app sets. Started screens are read back from
 * Robolectric's queue of started Intents and built anew with buildActivity.
 */
package com.zaltezo.murisimobile;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.billing.PaymentHelper;
import app.billing.PrefStore;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import keystore.AndroidKeyStoreProvider;
import walletserver.WalletServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up of the app's tests: a fresh wallet server stand-in, and a login through LogIn. */
@RunWith(RobolectricTestRunner.class)
public abstract class WalletAppBase {

    @Before
    public void startServer() {
        // PaymentHelper's fields are static and outlive a single test, so they are set back here
        // before each one; baseUrl takes the address of the newly started server.
        AndroidKeyStoreProvider.register();
        PaymentHelper.baseUrl = WalletServer.start();
        PaymentHelper.loggedIn = "";
        PaymentHelper.qrMode = "0";
    }

    @After
    public void stopServer() {
        // Stopping after each test lets the next startServer begin from a fresh server, so
        // balances such as those WalletTransferTest checks start from the same values.
        WalletServer.stop();
    }

    /** Runs the main looper until the condition holds (the app's requests answer on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        // The condition gets twenty seconds, checked about every 20 ms, before the test fails with
        // "timed out".
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Runs everything posted to the main looper so far, including replies other threads
            // have posted back, before the condition is checked.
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

    /** Live Volley dispatcher threads: every queue the app starts runs five of them until it is stopped. */
    protected static long volleyThreads() {
        // Matched by the class's package name, so only threads of Volley's own classes count;
        // WalletTransferTest compares this count before and after to see that a screen's queues
        // stopped.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getClass().getName().startsWith("com.android.volley.")).count();
    }

    protected static Intent nextStarted(Activity activity) {
        // Takes the Intent off Robolectric's list of started activities, so each call returns the
        // next one, or null once none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The newest dialog once it is showing and differs from the given one. */
    protected static Dialog dialogAfter(Dialog previous) {
        // Compared by identity, so a dialog that was already the latest before the step does not
        // count even if it shows again; previous may be null.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    protected static void clickPositive(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the click posted to the main thread before the caller looks at the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the PIN into the PIN dialog now showing, confirms, and returns the screen the reply starts. */
    protected static Intent confirmPin(Activity screen, String pin) {
        // The PIN dialog is taken from PaymentHelper.currentDialog, not Robolectric's latest
        // dialog; peekNextStartedActivity only looks, so nextStarted can then take the Intent.
        AlertDialog dialog = PaymentHelper.currentDialog;
        ((EditText) dialog.findViewById(R.id.pin)).setText(pin);
        clickPositive(dialog);
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return nextStarted(screen);
    }

    /** The row view a list's adapter makes for a position, as the list shows it. */
    @SuppressWarnings("unchecked")
    protected static android.view.View shownRow(android.support.v7.widget.RecyclerView list, int position) {
        // Makes a new holder of view type 0 and binds it outside the list, so this fits only
        // adapters with that one view type, and the row is never attached to the list.
        android.support.v7.widget.RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The message of the alert PaymentHelper.showAlert shows last. */
    protected static String alertText() {
        // android.R.id.message is the message view of the standard alert layout, unlike
        // R.id.alertMsg of the PIN dialog's own layout.
        return ((android.widget.TextView) PaymentHelper.currentDialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The message of the PIN dialog PaymentHelper shows last. */
    protected static String pinMessage() {
        return ((TextView) PaymentHelper.currentDialog.findViewById(R.id.alertMsg)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    protected static void select(Activity screen, int spinner, int position) {
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
        // Idling lets any work the selection posts, such as the spinner's selection listener, run
        // before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets the date in the picker the field opens and confirms it. */
    protected static void pickDate(Activity screen, int field, int year, int month, int day) {
        screen.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based as in DatePicker, so 0 is January.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void submitAndExpect(Activity form, String alert) {
        // Nothing is awaited: the alert must be up as soon as the click returns, as it is for the
        // empty-field and short-account checks.
        form.findViewById(R.id.ok_button).performClick();
        assertEquals(alert, alertText());
    }

    protected static PrefStore prefs() {
        // Each call opens a PrefStore on the name PREF_SH, which the help-list test writes to
        // before the app reads it.
        return new PrefStore(RuntimeEnvironment.getApplication(), "PREF_SH");
    }

    /** The screen the activity started last, with the value of its extra if it has one. */
    protected static String started(Activity screen) {
        Intent next = nextStarted(screen);
        // The greedy pattern strips everything up to the last dot, so both
        // com.zaltezo.murisimobile.ToWActivity and .ToWActivity become ToWActivity.
        String name = next.getComponent().getShortClassName().replaceFirst(".*\\.", "");
        // Only the first key of the extras is shown, so with several extras the value depends on
        // the Bundle's key order; an Intent for TransAccActivity whose one extra is 1 gives
        // TransAccActivity:1.
        return next.getExtras() == null ? name : name + ":" + next.getExtras().get(next.getExtras().keySet().iterator().next());
    }

    /** The home screen of the user logged in last. */
    protected static MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Selects the drawer item of the home screen and starts the screen with the Intent it started. */
    protected static <T extends Activity> T openFromDrawer(MainActivity home, int item, Class<T> screen) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return Robolectric.buildActivity(screen, nextStarted(home)).setup().get();
    }

    /** The transfer menu as the home screen's first tile starts it. */
    protected static trActivity openTransferMenu() {
        MainActivity home = home();
        GridView grid = home.findViewById(R.id.gridview);
        // getChildAt works only because setup() has laid the grid out; position and id 0 select
        // the first tile.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        return Robolectric.buildActivity(trActivity.class, nextStarted(home)).setup().get();
    }

    /** Opens the screen of the transfer menu's given row with the Intent trActivity starts. */
    protected static <T extends Activity> T openRow(int row, Class<T> screen) {
        // Built without an Intent, unlike in openTransferMenu; the class check makes a wrong row
        // fail here rather than inside the screen.
        trActivity menu = Robolectric.buildActivity(trActivity.class).setup().get();
        ((ListView) menu.findViewById(R.id.list_view)).performItemClick(null, row, row);
        Intent intent = nextStarted(menu);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** A transfer of 1000 YER to cust2's wallet through the transfer screen, confirmed with the PIN; returns the screen the reply starts. */
    protected static Intent transfer(String pin) {
        trActivity menu = openTransferMenu();
        ((ListView) menu.findViewById(R.id.list_view)).performItemClick(null, 0, 0);
        ToWActivity screen = Robolectric.buildActivity(ToWActivity.class, nextStarted(menu)).setup().get();
        type(screen, R.id.to, "1000201");
        type(screen, R.id.amt, "1000");
        screen.findViewById(R.id.ok_button).performClick();
        return confirmPin(screen, pin);
    }

    /** The phone's address book the contact pickers read: one contact. */
    public static class PhoneBook extends ContentProvider {
        /**
         * Values of the one row, matched to the query's projection by position: id, name and
         * number.
         */
        Object[] contact;
        @Override public boolean onCreate() { return true; }
        /**
         * Every query, whatever its URI or selection, returns that single row; a projection that
         * is not three columns long makes addRow throw.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(contact);
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Lets the app read the contacts and gives the phone one contact. */
    protected static void addContact(String name, String number) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Registering under ContactsContract.AUTHORITY sends the app's contact queries to
        // PhoneBook; 1L is the contact's id.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY).contact = new Object[] {1L, name, number};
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
        // Remembered so an alert already showing before the click is not taken for the code
        // dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        logIn.findViewById(R.id.logIn).performClick();
        // Either the device is known and LogIn finishes at once, or the server has made a code for
        // this mobile and a new AlertDialog is up.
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
        // The controller is returned so a test can drive LogIn's lifecycle further.
        return controller;
    }
}
