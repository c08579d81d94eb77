/*
 * Tests session rules on MainActivity and trActivity. On pause each screen stores the time in the
 * "puseTime" preference. On resume a gap of 600 s or more shows a timeout toast, starts LogIn,
 * finishes the screen and clears PaymentHelper.loggedIn and the stored jwt; a shorter gap clears
 * "puseTime" and nothing else happens. The drawer's exit item and a double back press both end the
 * process with System.exit. A security manager turns that exit into an exception and records
 * whether the server session was still live at that moment.
 */
package com.zaltezo.murisimobile;

import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;

import app.billing.PaymentHelper;
import app.billing.PrefStore;

import java.security.Permission;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import walletserver.WalletServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class SessionTest extends WalletAppBase {

    /**
     * This store uses the "PREF_SH" file name, so the test reads and plants the values the screens
     * read.
     */
    private final PrefStore prefs = new PrefStore(RuntimeEnvironment.getApplication(), "PREF_SH");
    /** The session the test ends, and whether the server still held it when the app called System.exit. */
    private String jwt;
    private Boolean liveAtExit;

    /** The app ends its process with System.exit(0); here that throws instead, so the test goes on. */
    @Before
    public void blockExit() {
        // checkPermission allows everything, so only exit is blocked.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // The check happens as exit is called, so FALSE means the logout had already
                // reached the server.
                liveAtExit = jwt != null && WalletServer.sessionLive(jwt);
                throw new SecurityException("System.exit(" + status + ")");
            }
        });
    }

    @After
    public void allowExit() {
        // Removes the manager so that System.exit is no longer blocked in later tests.
        System.setSecurityManager(null);
    }

    /** The pause time as the screens store it, that many seconds ago (sesstime is 600 s). */
    private static String secondsAgo(int seconds) {
        // The Locale.US date format gives English day and month names whatever the default locale
        // is; seconds * 1000L is computed as a long.
        return new SimpleDateFormat("EEE MMM d HH:mm:ss zzz yyyy", Locale.US).format(new Date(System.currentTimeMillis() - seconds * 1000L));
    }

    @Test
    public void resumeAfterLongPauseLogsOut() {
        login("cust1", "Pass1111", "771000001");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.pause().resume();
        // A short pause starts no other screen and clears "puseTime".
        assertNull(nextStarted(home.get()));
        assertEquals("", prefs.getString("puseTime"));

        home.pause();
        // 601 s is past the 600 s limit.
        prefs.put("puseTime", secondsAgo(601));
        home.resume();
        assertEquals(" Session Timeout  ", ShadowToast.getTextOfLatestToast());
        assertEquals(LogIn.class.getName(), nextStarted(home.get()).getComponent().getClassName());
        assertTrue(home.get().isFinishing());
        assertEquals("", PaymentHelper.loggedIn);
        // The stored jwt is removed along with the logged-in flag.
        assertNull(prefs.getString("jwt"));
    }

    /** A pause of exactly sesstime seconds times out, one second less does not; the transfer menu keeps the same rule. */
    @Test
    public void timeoutBranch() {
        login("cust1", "Pass1111", "771000001");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.pause();
        prefs.put("puseTime", secondsAgo(599));
        home.resume();
        // 599 s leaves the session open.
        assertFalse(home.get().isFinishing());
        assertEquals("true", PaymentHelper.loggedIn);

        ActivityController<trActivity> menu = Robolectric.buildActivity(trActivity.class).setup();
        menu.pause();
        prefs.put("puseTime", secondsAgo(599));
        menu.resume();
        assertFalse(menu.get().isFinishing());
        menu.pause();
        // Exactly 600 s times out, so the comparison includes the limit.
        prefs.put("puseTime", secondsAgo(600));
        menu.resume();
        assertTrue(menu.get().isFinishing());
        assertEquals(LogIn.class.getName(), nextStarted(menu.get()).getComponent().getClassName());
        assertEquals("", PaymentHelper.loggedIn);

        // The flag is set back to "true" so the home screen's check starts from a logged-in state.
        PaymentHelper.loggedIn = "true";
        home.pause();
        prefs.put("puseTime", secondsAgo(600));
        home.resume();
        assertTrue(home.get().isFinishing());
        assertEquals("", PaymentHelper.loggedIn);
    }

    @Test
    public void exitFromDrawerEndsServerSession() {
        login("cust1", "Pass1111", "771000001");
        MainActivity home = home();
        jwt = prefs.getString("jwt");
        assertTrue(WalletServer.sessionLive(jwt));
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_exit, 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button leads to System.exit, which the manager turns into a
        // SecurityException.
        assertThrows(SecurityException.class, () -> clickPositive(confirm));
        assertTrue(home.isFinishing());
        assertEquals("", PaymentHelper.loggedIn);
        assertEquals(Boolean.FALSE, liveAtExit);   // the logout reached the server before the process ended
    }

    @Test
    public void doubleBackEndsServerSession() {
        login("cust1", "Pass1111", "771000001");
        MainActivity home = home();
        jwt = prefs.getString("jwt");
        home.lastBackPressTime -= 3001;   // the screen has been open for more than 3 s
        home.onBackPressed();
        // The first press only shows a toast; the second, inside the window, finishes the screen.
        assertEquals("اضغط مرة اخرى للخروج من التطبيق", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertEquals("", PaymentHelper.loggedIn);
        assertEquals(Boolean.FALSE, liveAtExit);   // the logout reached the server before the process ended
    }
}
