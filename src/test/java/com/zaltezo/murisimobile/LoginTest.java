/*
 * Exercises the LogIn screen and the screens it leads to. Covered are online login and the state
 * it leaves, refusals before and after the request, registration of a new user with and without a
 * user already stored, the new-device code, forgotten password, offline login from stored data,
 * and the secrets kept for that offline check. loginTwice gets past the first-login code step so
 * offline data is stored. clickLogin builds a fresh LogIn and submits it, and network swaps the
 * emulated connection. alertAfter waits for a new AlertDialog, message reads its text, and
 * snackbarShows searches the window for a snackbar.
 */
package com.zaltezo.murisimobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.billing.PaymentHelper;
import app.billing.PrefStore;
import billing.CryptoHelper;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import walletserver.WalletServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends WalletAppBase {

    @Test
    public void onlineLoginReachesHome() {
        login("cust1", "Pass1111", "771000001");
        PrefStore prefs = new PrefStore(RuntimeEnvironment.getApplication(), "PREF_SH");
        // An online login leaves its state both in static PaymentHelper fields and in the PREF_SH
        // store: user id, agent and user type flags, server address, a non-empty jwt and the
        // customer's accounts.
        assertEquals("true", PaymentHelper.loggedIn);
        assertEquals("online", PaymentHelper.connectionMode);
        assertEquals("cust1", prefs.getString("UserId"));
        assertEquals("0", PaymentHelper.isAgent);
        assertEquals("0", PaymentHelper.userType);
        assertEquals(PaymentHelper.baseUrl, prefs.getString("resIP"));
        assertTrue(prefs.getString("jwt").length() > 0);
        assertEquals("1000101", PaymentHelper.accounts.get(0).getAccountNo());
        // minLst is stored as a JSON array of objects.
        assertTrue(prefs.getString("minLst").startsWith("[{"));
    }

    @Test
    public void onlineLoginRefusals() {
        LogIn logIn = Robolectric.buildActivity(LogIn.class).setup().get();
        type(logIn, R.id.uName, "cust1");
        // With only the user name typed, the first check asks for both fields.
        logIn.findViewById(R.id.logIn).performClick();
        assertTrue(snackbarShows(logIn, "يجب إدخال رمز الدخول وكلمة السر"));

        // A password containing a space fails the format check locally, which is why no progress
        // dialog ever appears.
        type(logIn, R.id.uPass, "Pass 1111");
        logIn.findViewById(R.id.logIn).performClick();
        assertTrue(snackbarShows(logIn, "تاكد من كتابة  رمز الدخول وكلمة السر بشكل صحيح"));
        assertNull(ShadowDialog.getLatestDialog()); // no request: its progress dialog never showed

        type(logIn, R.id.uPass, "Pass1112");
        logIn.findViewById(R.id.logIn).performClick();
        // A wrong password does reach the server, and its refusal comes back in an AlertDialog.
        // Passing null accepts the first one that shows.
        assertEquals("اسم المستخدم او كلمة المرور غير صحيحة", message(alertAfter(null)));
        assertFalse(logIn.isFinishing());
    }

    @Test
    public void registrationThenLoginWithNewPassword() {
        // newuser with its initial password is sent to registration. With no user stored on this
        // device no prompt appears, and RegisActivity starts once the response arrives, hence the
        // wait.
        LogIn logIn = clickLogin("newuser", "Init5555");
        waitFor(() -> shadowOf(logIn).peekNextStartedActivity() != null);
        Intent regis = nextStarted(logIn);
        assertEquals(RegisActivity.class.getName(), regis.getComponent().getClassName());
        // The registration intent carries type "rg", the typed password as p and the user name as
        // us.
        assertEquals("rg", regis.getStringExtra("type"));
        assertEquals("Init5555", regis.getStringExtra("p"));
        assertEquals("newuser", regis.getStringExtra("us"));

        RegisActivity reg = Robolectric.buildActivity(RegisActivity.class, regis).setup().get();
        // The terms dialog opens as the activity is created and lists at least one item; agreeing
        // dismisses it.
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(((RecyclerView) terms.findViewById(R.id.recyclerView1)).getAdapter().getItemCount() > 0);
        terms.findViewById(R.id.agree).performClick();
        assertFalse(terms.isShowing());
        fillRegistration(reg, "50005005", "Init5555", "Newpass55", "Newpass55");
        reg.findViewById(R.id.ok_button).performClick();
        waitFor(reg::isFinishing);
        assertEquals(LogIn.class.getName(), nextStarted(reg).getComponent().getClassName());

        // Registration replaced Init5555 with Newpass55, and the new password now logs in on
        // mobile 771000005.
        login("newuser", "Newpass55", "771000005");
    }

    /** A user is already stored on this device: status 2 asks first, then the form's rules. */
    @Test
    public void registrationPromptAndRefusals() {
        // Logging in cust1 twice leaves a user stored on the device, so this time a confirmation
        // prompt appears before registration starts.
        loginTwice("cust1", "Pass1111", "771000001");
        LogIn logIn = clickLogin("newuser", "Init5555");
        Dialog prompt = alertAfter(null);
        assertEquals("تاكيد ", ((TextView) prompt.findViewById(R.id.title)).getText().toString());
        clickPositive(prompt);
        Intent regis = nextStarted(logIn);
        assertEquals("newuser", regis.getStringExtra("us"));

        RegisActivity reg = Robolectric.buildActivity(RegisActivity.class, regis).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.agree).performClick();
        reg.findViewById(R.id.ok_button).performClick();
        assertEquals("يجب ادخال كافة حقول التفعيل", message(ShadowDialog.getLatestDialog()));
        fillRegistration(reg, "50005005", "Init5555", "Newpass55", "Newpass56");
        reg.findViewById(R.id.ok_button).performClick();
        assertEquals(" كلمة السر غير متطابقة", message(ShadowDialog.getLatestDialog()));
        // The wrong old password is read from the latest dialog at once, without waiting, unlike
        // the activation-code refusal that follows.
        fillRegistration(reg, "50005005", "Init5556", "Newpass55", "Newpass55");
        reg.findViewById(R.id.ok_button).performClick();
        Dialog local = ShadowDialog.getLatestDialog();
        assertEquals(" كلمة السر غير صحيحة", message(local));
        fillRegistration(reg, "50005006", "Init5555", "Newpass55", "Newpass55");
        reg.findViewById(R.id.ok_button).performClick();
        // Code 50005006 is refused by the server. alertAfter(local) waits for a dialog other than
        // the previous refusal, and the form stays open.
        assertEquals("كود التفعيل غير صحيح", message(alertAfter(local)));
        assertFalse(reg.isFinishing());

        // A second RegisActivity built from the same intent shows the terms again; disagreeing
        // finishes it and returns to LogIn.
        RegisActivity again = Robolectric.buildActivity(RegisActivity.class, regis).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.disAgree).performClick();
        assertTrue(again.isFinishing());
        assertEquals(LogIn.class.getName(), nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void newDeviceCodeLogsIn() {
        // cust1 on a device with no stored user is asked for the code sent to its mobile.
        LogIn logIn = clickLogin("cust1", "Pass1111");
        Dialog code = alertAfter(null);
        String sent = WalletServer.lastCode("771000001");
        // The wrong code is chosen so it can never equal the one sent: 222222 if the server sent
        // 111111, otherwise 111111.
        type(code, "111111".equals(sent) ? "222222" : "111111");
        clickPositive(code);
        Dialog again = alertAfter(code);
        assertFalse(logIn.isFinishing());
        // A wrong code brings a new dialog and a fresh code, so the first code can no longer be
        // used.
        assertNotEquals(sent, WalletServer.lastCode("771000001"));

        // Only the newest code sent to 771000001 completes the login.
        type(again, WalletServer.lastCode("771000001"));
        clickPositive(again);
        waitFor(logIn::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted(logIn).getComponent().getClassName());
    }

    @Test
    public void forgotPasswordSendsNewPassword() {
        login("cust1", "Pass1111", "771000001");
        LogIn logIn = Robolectric.buildActivity(LogIn.class).setup().get();
        logIn.findViewById(R.id.forgetPass).performClick();
        ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class, nextStarted(logIn)).setup().get();

        type(forget, R.id.loginId, "cust1");
        forget.findViewById(R.id.ok_button).performClick();
        Dialog required = ShadowDialog.getLatestDialog();
        assertEquals("يجب ادخال كافة الحقول  ", message(required));
        // 10001002 is the wrong activation code. The refusal leaves the button enabled so the user
        // can try again.
        type(forget, R.id.activCode, "10001002");
        forget.findViewById(R.id.ok_button).performClick();
        Dialog refused = alertAfter(required);
        assertEquals("اسم المستخدم او كود التفعيل غير صحيح", message(refused));
        assertTrue(forget.findViewById(R.id.ok_button).isEnabled());

        type(forget, R.id.activCode, "10001001");
        forget.findViewById(R.id.ok_button).performClick();
        assertEquals("تم ارسال كلمة المرور الجديدة الى رقم موبايلك", message(alertAfter(refused)));
        // After a success the button and both fields are disabled so the request cannot be sent
        // twice, and the server's message to the mobile begins with the new-password text.
        assertFalse(forget.findViewById(R.id.ok_button).isEnabled());
        assertFalse(forget.findViewById(R.id.loginId).isEnabled());
        assertFalse(forget.findViewById(R.id.activCode).isEnabled());
        assertTrue(WalletServer.lastMessage("771000001").startsWith("Your new password: "));
    }

    @Test
    public void offlineLoginOpensStoredAccounts() throws Exception {
        loginTwice("cust1", "Pass1111", "771000001");
        // The stored account number is read before the login so it can be compared with what the
        // offline login restores.
        String stored = new JSONArray(prefs().getString("MYACC1")).getJSONObject(0).getString("accountNo");
        network(null);
        PaymentHelper.loggedIn = "";
        // The network is removed and the login state cleared, so anything set afterwards must come
        // from the offline path.
        PaymentHelper.accounts.clear();

        LogIn logIn = clickLogin("cust1", "Pass1111");
        Dialog offline = ShadowDialog.getLatestDialog();
        assertEquals(logIn.getString(R.string.offlinLoginT), ((TextView) offline.findViewById(R.id.title)).getText().toString());
        clickPositive(offline);
        Intent home = nextStarted(logIn);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(MainActivity.class, home).setup().get().isFinishing());
        assertEquals("true", PaymentHelper.loggedIn);
        assertEquals("offline", PaymentHelper.connectionMode);
        // The first account comes back from the MYACC1 data stored by the earlier online login.
        assertEquals(stored, PaymentHelper.accounts.get(0).getAccountNo());
    }

    @Test
    public void offlineLoginRefusals() {
        loginTwice("cust1", "Pass1111", "771000001");
        // The active network is kept so it can be restored before the agent logs in online.
        NetworkInfo online = network(null);
        LogIn logIn = clickLogin("cust1", "Pass1112");
        // Accepting the offline dialog with a wrong password shows a snackbar and starts nothing.
        clickPositive(ShadowDialog.getLatestDialog());
        assertTrue(snackbarShows(logIn, "خطا في رمز الدخول او كلمة السر"));
        assertNull(nextStarted(logIn));

        network(online);
        loginTwice("agent1", "Pass4444", "771000004");
        network(null);
        Dialog before = ShadowDialog.getLatestDialog();
        LogIn agent = clickLogin("agent1", "Pass4444");
        assertEquals("لايمكنك الدخول في وضع الافلاين", ShadowToast.getTextOfLatestToast());
        // An agent is refused offline with a toast alone: no new dialog is shown and nothing
        // starts.
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertNull(nextStarted(agent));
    }

    /** usrP is the hash the offline check recomputes; usrPtemo is the password under offKey/offIv, whose key is not in the preferences. */
    @Test
    public void storedSecretsOfTheLogin() throws Exception {
        loginTwice("cust1", "Pass1111", "771000001");
        PrefStore prefs = prefs();
        String uniqKey = prefs.getString("uniqKey1");
        // usrP matches SHA-256 of the password with uniqKey1; changing either the password or the
        // key gives a different value.
        assertEquals(PaymentHelper.hashSha256("Pass1111", uniqKey), prefs.getString("usrP"));
        assertNotEquals(PaymentHelper.hashSha256("Pass1112", uniqKey), prefs.getString("usrP"));
        assertNotEquals(PaymentHelper.hashSha256("Pass1111", uniqKey + "x"), prefs.getString("usrP"));

        assertNull(prefs.getString("offKey"));
        // A plain CryptoHelper with only the stored offIv decrypts usrPtemo back to the password,
        // and it also round-trips Arabic text with symbols.
        CryptoHelper crypto = new CryptoHelper();
        String iv = prefs.getString("offIv");
        assertEquals("Pass1111", crypto.decrypt(prefs.getString("usrPtemo"), iv));
        assertEquals("كلمة سر %()", crypto.decrypt(crypto.encrypt("كلمة سر %()", iv), iv));
    }

    // ------------------------------------------------------------------ helpers

    /** The first login on this device goes through the code; the next one stores the offline data. */
    private void loginTwice(String user, String pass, String mobile) {
        login(user, pass, mobile);
        login(user, pass, mobile);
    }

    /**
     * Builds a fresh LogIn for every call and returns it, so callers can inspect its dialogs,
     * snackbars and started intents.
     */
    private static LogIn clickLogin(String user, String pass) {
        LogIn logIn = Robolectric.buildActivity(LogIn.class).setup().get();
        type(logIn, R.id.uName, user);
        type(logIn, R.id.uPass, pass);
        logIn.findViewById(R.id.logIn).performClick();
        return logIn;
    }

    /** Sets the active network (null: none) and returns the one before. */
    private static NetworkInfo network(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is read before the shadow replaces it, so callers can restore it
        // later; passing null leaves no active network.
        NetworkInfo before = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(info);
        return before;
    }

    private static void fillRegistration(Activity reg, String code, String old, String pass, String confirm) {
        type(reg, R.id.activCode, code);
        type(reg, R.id.oldPass, old);
        type(reg, R.id.newPass, pass);
        type(reg, R.id.confPass, confirm);
    }

    /**
     * Writes into the dialog's pin field, where the new-device code is typed.
     */
    private static void type(Dialog dialog, String text) {
        ((TextView) dialog.findViewById(R.id.pin)).setText(text);
    }

    /** The newest support AlertDialog once it shows and differs from the given one. */
    private static Dialog alertAfter(Dialog previous) {
        // All three conditions are needed: only a support AlertDialog counts, it must not be the
        // one given, and it must already be showing. With null, the first showing one is accepted.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        // Reads the dialog's body through the platform message id.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static boolean snackbarShows(Activity activity, String text) {
        // Pending work is allowed to run before the decor view is searched.
        waitFor(() -> true);
        return hasText(activity.getWindow().getDecorView(), text);
    }

    private static boolean hasText(View view, String text) {
        // The search is depth-first and stops at the first view that has the snackbar_text id and
        // whose trimmed text equals the expected string.
        if (view.getId() == R.id.snackbar_text && ((TextView) view).getText().toString().trim().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
