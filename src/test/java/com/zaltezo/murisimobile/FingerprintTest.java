/*
 * Runs fingerprint login on an emulated phone. phone, run before each test, grants the permission,
 * reports a sensor with one enrolled finger and a secure keyguard. prefs opens the same PREF_SH
 * store the app writes, so tests can read and preset its flags fprint, pass and UserId1. The first
 * test turns the feature on from the drawer, then checks that a failed scan leaves LogIn unchanged
 * and a successful one fills the credentials and starts MainActivity. The others check that the
 * switch hides the button, and that the pass "1" path does nothing here.
 */
package com.zaltezo.murisimobile;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import app.billing.PrefStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FingerprintTest extends WalletAppBase {

    /**
     * Both fields are created again in phone before each test.
     */
    private Application app;
    private PrefStore prefs;

    /** The phone: a fingerprint sensor with a finger enrolled and a secure lock screen. */
    @Before
    public void phone() {
        app = RuntimeEnvironment.getApplication();
        prefs = new PrefStore(app, "PREF_SH");
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager fm = Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
        fm.setIsHardwareDetected(true);
        fm.setDefaultFingerprints(1);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
    }

    @Test
    public void settingFromDrawerThenFingerprintLogsIn() {
        login("cust1", "Pass1111", "771000001");   // a new device: with the SMS code
        Intent home = nextStarted(login("cust1", "Pass1111", "771000001").get());   // a plain login keeps UserId1, usrPtemo
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        FingrActivity setting = openFromDrawer(main, R.id.fingrSett, FingrActivity.class);
        ((Switch) setting.findViewById(R.id.fingrSwitch)).setChecked(true);
        // Turning the switch on stores fprint "1" and pass "0"; pass "0" chooses the plain
        // fingerprint path, not the one the last test presets.
        assertEquals("1", prefs.getString("fprint"));
        assertEquals("0", prefs.getString("pass"));

        LogIn logIn = Robolectric.buildActivity(LogIn.class).setup().get();
        // The fingr button is shown only because fprint is now "1"; the second test shows that "0"
        // hides it.
        assertEquals(View.VISIBLE, logIn.findViewById(R.id.fingr).getVisibility());
        logIn.findViewById(R.id.fingr).performClick();
        ShadowFingerprintManager fm = Shadow.extract(logIn.getSystemService(Context.FINGERPRINT_SERVICE));
        // A failed scan must not finish the screen or fill in the password.
        fm.authenticationFails();
        waitFor(() -> true);
        assertFalse(logIn.isFinishing());
        assertEquals("", ((EditText) logIn.findViewById(R.id.uPass)).getText().toString());

        fm.authenticationSucceeds();
        waitFor(logIn::isFinishing);
        // A successful scan fills the stored user name and password into the form before
        // MainActivity starts.
        assertEquals("cust1", ((EditText) logIn.findViewById(R.id.uName)).getText().toString());
        assertEquals("Pass1111", ((EditText) logIn.findViewById(R.id.uPass)).getText().toString());
        assertTrue(nextStarted(logIn).getComponent().getClassName().endsWith("MainActivity"));
    }

    @Test
    public void switchTurnsFingerprintLoginOff() {
        prefs.put("fprint", "1");
        FingrActivity setting = Robolectric.buildActivity(FingrActivity.class, new Intent(app, FingrActivity.class)).setup().get();
        Switch fingrSwitch = setting.findViewById(R.id.fingrSwitch);
        // The switch starts checked because fprint was preset to "1".
        assertTrue(fingrSwitch.isChecked());
        fingrSwitch.setChecked(false);
        assertEquals("0", prefs.getString("fprint"));
        LogIn logIn = Robolectric.buildActivity(LogIn.class).setup().get();
        assertEquals(View.GONE, logIn.findViewById(R.id.fingr).getVisibility());
        assertEquals(View.GONE, logIn.findViewById(R.id.fingrLbl).getVisibility());
    }

    @Test
    public void samsungPassOnPhoneWithoutItStaysAtLogIn() {
        prefs.put("fprint", "1");
        // With pass "1" the click takes a path this phone cannot serve, so nothing starts and the
        // user name stays empty even though UserId1 is stored.
        prefs.put("pass", "1");
        prefs.put("UserId1", "cust1");
        LogIn logIn = Robolectric.buildActivity(LogIn.class).setup().get();
        logIn.findViewById(R.id.fingr).performClick();
        waitFor(() -> true);
        assertFalse(logIn.isFinishing());
        assertNull(nextStarted(logIn));
        assertEquals("", ((EditText) logIn.findViewById(R.id.uName)).getText().toString());
    }
}
