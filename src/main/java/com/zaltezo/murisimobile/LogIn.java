/*
 * Runs the sign-in screen of a mobile payment client. It can log in online by posting JSON through
 * Volley, log in offline by checking against a hashed credential snapshot kept in PrefStore, or
 * use a biometric shortcut that refills the user id and stored password and then clicks the login
 * button, so every route passes the same checks. A successful online reply is unpacked by position
 * into many preference keys. When confirmCode is "a", the reply also writes a second, "1"-suffixed
 * snapshot, which offline login later copies back into the live keys. The server's status code
 * sends the user to MainActivity, to registration, or to a device-code dialog that re-sends the
 * request with the typed code. sessionManager carries the language, the login mode and the user
 * type across all these paths.
 */
package com.zaltezo.murisimobile;

import billing.CryptoHelper;
import app.billing.JsonRequest;
import app.billing.PaymentHelper;
import app.billing.PrefStore;
import app.billing.RequestPayloadBuilder;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.github.ybq.android.spinkit.eyd3OXAZgV.long_;
import com.samsung.android.sdk.SsdkUnsupportedException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns the login form and is also the callback target for StatusListener (onStatusChanged) and
 * FingerprintAuthenticator (onAuthSucceeded, onAuthFailure); every biometric success ends in
 * loginButton.performClick().
 */
public class LogIn extends AppCompatActivity implements StatusListener, FingerprintAuthenticator.FingerprintCallback {

    private final int requestCode = 100;
    /**
     * Sent as "confirm" in every login request. "a" marks an ordinary login and is the only value
     * that lets the success handler refresh the offline snapshot. A code typed in
     * showConfirmCodeDialog replaces it until the login button resets it to "a".
     */
    String confirmCode;
    /**
     * Set to "true" when the server replies with status "3"; onCreate resets it to "false".
     */
    String deviceCodeAsked = "false";
    PrefStore prefs;
    RequestPayloadBuilder payloadBuilder;
    ProgressBar spinner;
    private KeyStore keyStore;
    private KeyGenerator keyGenerator;
    /**
     * Filled by initCipher and wrapped into cryptoObject. It only unlocks the fingerprint sensor,
     * while the saved password itself is decrypted through CryptoHelper.
     */
    private Cipher cipher;
    EditText userIdField, passwordField;
    Button loginButton;
    /**
     * Single shared session object: the language code, login mode, user type, agent flag, base URL
     * and network check all come from this instance.
     */
    PaymentHelper sessionManager = new PaymentHelper();
    private KeyguardManager keyguardManager;
    private FingerprintManager fingerprintManager;
    private FingerprintManager.CryptoObject cryptoObject;
    BroadcastReceiver receiver = null;
    /**
     * Holds the CryptoHelper output for the typed password on an ordinary login. This value is
     * stored as "usrPtemo" and is later decrypted for biometric login.
     */
    String encryptedPassword;
    TextView fingerprintLabel;
    SamsungPassAuth passAuth;
    private CancellationSignal cancellationSignal;
    /**
     * Kept as a field so that a later successful reply can dismiss the device-code dialog.
     */
    AlertDialog alertDialog = null;
    /**
     * Created fresh for each request and dismissed from several places (success branch, end of
     * reply handling, the request-finished listener, onPause), so every dismissal is null-checked.
     */
    ProgressDialog progressDialog;

    /**
     * Asks whether to discard an earlier registration on this device. Agreeing opens RegisActivity
     * with the server-sent method as "type" plus the typed password and user id; cancelling leaves
     * the user on the form. It is reached on status "2" only when "UserId1" already exists.
     */
    private void showRegisterPrompt(String title, String msg, final String type) {
        try {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            LayoutInflater layoutInflater = LayoutInflater.from(this);
            View promptView = layoutInflater.inflate(R.layout.pin_confirm, null);
            final TextView alertMsg = promptView.findViewById(R.id.alertMsg);
            final LinearLayout fbLayout = promptView.findViewById(R.id.fbLinr);
            final TextView pinL = promptView.findViewById(R.id.pinL);
            // The pin_confirm layout is shared with the code dialog, so its fingerprint row, pin
            // label and pin field are hidden to turn it into a plain yes/no prompt.
            fbLayout.setVisibility(View.GONE);
            pinL.setVisibility(View.GONE);
            alertMsg.setText(msg);
            final TextView titleView = promptView.findViewById(R.id.title);
            titleView.setText(title);
            EditText pinInput = promptView.findViewById(R.id.pin);
            pinInput.setVisibility(View.GONE);

            alertDialogBuilder.setCancelable(false);

            // Arabic labels are the default; only languageCode "EN" swaps in the English string
            // resources.
            String agree = "موافق";
            String cancel = "الغاء";
            if ("EN".equals(sessionManager.languageCode)) {
                agree = getResources().getString(R.string.agreeBtnE);
                cancel = getResources().getString(R.string.cancel_EN);
            }
            alertDialogBuilder.setView(promptView).setPositiveButton(agree, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent regIntent = new Intent(LogIn.this, RegisActivity.class);
                    regIntent.putExtra("type", type);
                    regIntent.putExtra("p", passwordField.getText().toString());
                    regIntent.putExtra("us", userIdField.getText().toString());
                    startActivity(regIntent);

                }
            }).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            alertDialogBuilder.create().show();
        } catch (Exception e) {

        }

    }

    /**
     * Returns 1 when the text contains no space, '%', '(' or ')', and 0 at the first such
     * character. For example, "ab12" gives 1 and "ab 12" gives 0. The empty string gives 1 because
     * the loop never runs, and null throws inside the try and gives 0. The login button posts a
     * request only when this returns 1.
     */
    private int isValidInput(String str) {

        int result = 0;

        try {
            for (int x = 0; x < str.length(); x++) {
                char ch = str.charAt(x);

                if (ch == ' ' || ch == '%' || ch == '(' || ch == ')') {
                    result = str.length();
                    return 0;

                }


            }


            return 1;
        } catch (Exception ex) {
            result = 0;
            return result;
        }


    }

    /**
     * Asks for the device activation code the server requested with status "3". A non-empty entry
     * becomes confirmCode and immediately re-runs performLogin, so the next request carries that
     * code instead of "a".
     */
    private void showConfirmCodeDialog() {
        try {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            View promptView = layoutInflater.inflate(R.layout.pin_confirm, null);
            final TextView alertMsg = promptView.findViewById(R.id.alertMsg);
            alertMsg.setText(" تم ارسال رساله نصية بكود تفعيل الدخول");

            final TextView titleView = promptView.findViewById(R.id.title);

            EditText pinInput = promptView.findViewById(R.id.pin);

            final LinearLayout fbLayout = promptView.findViewById(R.id.fbLinr);
            final TextView pinL = promptView.findViewById(R.id.pinL);


            fbLayout.setVisibility(View.GONE);
            pinL.setVisibility(View.GONE);
            pinInput.setHint("  ادخل كود تفعيل الدخول");
            titleView.setText("   تفعيل الدخول من جهاز اخر");
            // The typeface is read from the app assets each time the dialog is built; if loading
            // throws, the outer catch drops the whole dialog without a message.
            Typeface font = Typeface.createFromAsset(getAssets(), "artrbdo.ttf");
            alertMsg.setTypeface(font);
            titleView.setTypeface(font);

            alertDialogBuilder.setCancelable(false);

            alertDialogBuilder.setView(promptView).setPositiveButton("تأكيد", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    String pin = pinInput.getText().toString();
                    // An empty entry only shows a toast. The builder's button still closes the
                    // dialog, so the user has to press login again to reach a new prompt.
                    if (pin.length() > 0) {
                        confirmCode = pin;
                        performLogin();

                    } else {
                        Toast.makeText(LogIn.this, "   ادخل رمز التاكيد ", Toast.LENGTH_LONG).show();
                    }

                }
            }).setNegativeButton("الغاء", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            // Stored in the field rather than a local so the success branch of performLogin can
            // close it.
            alertDialog = alertDialogBuilder.create();
            alertDialog.show();

        } catch (Exception e) {

        }

    }

    /**
     * Called from onDestroy; any exception from unregisterReceiver, including the one for a
     * receiver that was never registered, is swallowed.
     */
    private void unregisterReceiverQuietly() {

        try {
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Starts the platform fingerprint sensor only when the hardware is present, USE_FINGERPRINT is
     * granted, at least one finger is enrolled and the lock screen is secure; any failed check
     * simply returns. Success reaches onAuthSucceeded through FingerprintAuthenticator.
     */
    private void startFingerprintLogin() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);

            if (!fingerprintManager.isHardwareDetected()) {
            } else {

                // Checks whether fingerprint permission is set on manifest
                if (ActivityCompat.
                        checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) !=
                        PackageManager.PERMISSION_GRANTED) {
                } else {
                    // Check whether at least one fingerprint is registered
                    if (!fingerprintManager.hasEnrolledFingerprints()) {
                    } else {
                        // Checks whether lock screen security is enabled or not
                        if (!keyguardManager.isKeyguardSecure()) {
                        } else {
                            // A key under alias "kkk" is generated on every attempt. If generation
                            // fails, the LoginException is swallowed and initCipher still tries
                            // whatever key the store already holds.
                            try {
                                createKey();
                            } catch (LoginException e) {

                            }
                            // initCipher returns false when the key was permanently invalidated,
                            // for example after a new finger is enrolled, and the sensor is then
                            // not started.
                            if (initCipher()) {
                                try {
                                    cryptoObject = new FingerprintManager.CryptoObject(cipher);
                                    FingerprintAuthenticator authenticator = new FingerprintAuthenticator(this);
                                    authenticator.authenticate(fingerprintManager, cryptoObject);
                                } catch (Exception e) {

                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates an AES/CBC/PKCS7 key in the Android Keystore that can only be used after the user
     * authenticates. Checked keystore and generator errors are wrapped in LoginException.
     */
    private void createKey() throws LoginException {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");

            // An AndroidKeyStore instance must be loaded before use; null means no input stream
            // and no password.
            keyStore.load(null);
            // Below API 23 the generator is left uninitialised; startFingerprintLogin reaches this
            // method only on API 23 or later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                keyGenerator.init(new
                        KeyGenParameterSpec.Builder("kkk",
                        KeyProperties.PURPOSE_ENCRYPT |
                                KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setUserAuthenticationRequired(true)
                        .setEncryptionPaddings(
                                KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .build());
            }
            keyGenerator.generateKey();
        } catch (KeyStoreException
                | NoSuchAlgorithmException
                | NoSuchProviderException
                | InvalidAlgorithmParameterException
                | CertificateException
                | IOException exc) {
            exc.printStackTrace();
            throw new LoginException(exc);
        }
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns false with a toast when the lock screen is not secure or USE_BIOMETRIC is not
     * granted; otherwise it returns true whether or not the fingerprint feature is reported.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private Boolean checkBiometricSupport() {

        KeyguardManager keyguardManager =
                (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        PackageManager packageManager = this.getPackageManager();
        if (!keyguardManager.isKeyguardSecure()) {
            showToast("Lock screen security not enabled in Settings");
            return false;
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_BIOMETRIC) !=
                PackageManager.PERMISSION_GRANTED) {
            showToast("Fingerprint authentication permission not enabled");
            return false;
        }
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
            return true;
        }
        return true;
    }

    /**
     * Builds the BiometricPrompt callback. Errors show a toast, and success refills the form from
     * the saved snapshot in the same way as onAuthSucceeded before clicking the login button.
     */
    @TargetApi(Build.VERSION_CODES.P)
    private BiometricPrompt.AuthenticationCallback createAuthCallback() {
        final BiometricPrompt.AuthenticationCallback authenticationCallback
                = new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                showToast("Authentication error: " + errString);
                super.onAuthenticationError(errorCode, errString);
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                super.onAuthenticationHelp(helpCode, helpString);
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                showToast("Authentication Succeeded");
                super.onAuthenticationSucceeded(result);
                try {
                    userIdField.setText(prefs.getString("UserId1"));
                    String pass = decryptPassword();
                    passwordField.setText(pass);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Clicking the button instead of calling performLogin keeps the empty-field,
                // network and character checks of the button handler in force.
                loginButton.performClick();
            }
        };

        return authenticationCallback;
    }

    /**
     * Returns a new CancellationSignal on each call and also stores it in the field; its cancel
     * listener does nothing.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private CancellationSignal getCancellationSignal() {
        //Create an instance of the CancellationSignal class and use its
        //setOnCancelListener method to set a listener that will be invoked when the BiometricPrompt should be canceled.
        cancellationSignal = new CancellationSignal();
        cancellationSignal.setOnCancelListener(
                new CancellationSignal.OnCancelListener() {
                    @Override
                    public void onCancel() {
                    }
                });

        return cancellationSignal;
    }

    /**
     * Derives a device id. The ANDROID_ID string's hashCode becomes the high 64 bits
     * (sign-extended) and 32 becomes the low bits. A hash of 1 gives
     * 00000000-0000-0001-0000-000000000020, and a hash of -1 gives
     * ffffffff-ffff-ffff-0000-000000000020. If anything throws, the raw id text is returned
     * instead.
     */
    private String getDeviceUuid() {

        String id = "android_id";

        try {
            // Prefixing "" turns a null ANDROID_ID into the text "null", so the hashCode call
            // below cannot hit a null.
            id = "" + Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

            UUID deviceUuid = new UUID(id.hashCode(), 32);

            return deviceUuid.toString();
        } catch (Exception ex) {

            return id;
        }


    }

    /**
     * Supplies the value sent as MobileNo. Without READ_PHONE_STATE it returns the ANDROID_ID
     * text; otherwise it returns the SIM line number, which becomes the text "null" when the
     * platform returns none.
     */
    private String getPhoneNumber() {

        String id = "";
        id = id + Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return id;
        }
        String lineNumber = "" + telephonyManager.getLine1Number();

        return lineNumber;
    }

    /**
     * Handles fingerprint sensor success. It refills the form from "UserId1" and the decrypted
     * "usrPtemo", then presses the login button, so online or offline login is chosen as usual. If
     * decryption fails, the password field is left empty and the button shows its missing-input
     * message.
     */
    @Override
    public void onAuthSucceeded(FingerprintManager.AuthenticationResult result) {
        try {
            userIdField.setText(prefs.getString("UserId1"));
            String pass = decryptPassword();
            passwordField.setText(pass);
        } catch (Exception e) {
            e.printStackTrace();
        }
        loginButton.performClick();
    }

    @Override
    public void onAuthFailure(String error) {
    }

    /**
     * Handles offline login. It first restores the live session keys from the "1"-suffixed
     * snapshot, then accepts the user only if the typed id equals "UserId1" and the SHA-256 hash
     * of the typed password with "uniqKey" equals "usrP". On success the session is marked
     * offline, the saved accounts and services are loaded, and MainActivity opens.
     */
    public void showOfflineLoginDialog(String title, String msg) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            View promptView = layoutInflater.inflate(R.layout.pin_confirm, null);
            final TextView alertMsg = promptView.findViewById(R.id.alertMsg);

            final LinearLayout fbLayout = promptView.findViewById(R.id.fbLinr);
            final TextView pinL = promptView.findViewById(R.id.pinL);
            fbLayout.setVisibility(View.GONE);
            pinL.setVisibility(View.GONE);
            alertMsg.setText(msg);
            final TextView titleView = promptView.findViewById(R.id.title);
            titleView.setText(title);
            EditText pinInput = promptView.findViewById(R.id.pin);
            pinInput.setVisibility(View.GONE);

            alertDialogBuilder.setCancelable(false);


            String agree = "موافق";
            String cancel = "الغاء";
            if ("EN".equals(sessionManager.languageCode)) {
                agree = getResources().getString(R.string.agreeBtnE);
                cancel = getResources().getString(R.string.cancel_EN);
            }
            alertDialogBuilder.setView(promptView).setPositiveButton(agree, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Must run before the hash below. Hashing uses "uniqKey", and a later
                        // device-code login may have replaced the live value, while "uniqKey1" is
                        // the key "usrP" was hashed with.
                        prefs.put("uniqKey", prefs.getString("uniqKey1"));
                        prefs.put("userType", prefs.getString("userType1"));
                        prefs.put("isAg", prefs.getString("isAg1"));
                    } catch (Exception e) {

                    }

                    String passwordHash = PaymentHelper.hashSha256(passwordField.getText().toString(), prefs.getString("uniqKey"));
                    // Both comparisons are against the last saved snapshot; a wrong id or password
                    // only shows a snackbar, and the dialog has already closed.
                    if (prefs.getString("UserId1").equals(userIdField.getText().toString()) && prefs.getString("usrP").equals(passwordHash)) {
                        prefs.put("UserId", prefs.getString("UserId1"));
                        sessionManager.loggedIn = "true";
                        sessionManager.connectionMode = "offline";

                        // Accounts come from "MYACC1" and service data from the cached "SERVICES"
                        // text, with no server call.
                        sessionManager.parseAccounts(prefs.getString("MYACC1"));
                        sessionManager.parseServiceDetails(prefs.getString("SERVICES"));
                        sessionManager.userType = prefs.getString("userType");
                        sessionManager.isAgent = prefs.getString("isAg");
                        // Cleared on every offline login; it is set again only if the slot dialog
                        // below is shown.
                        prefs.remove("SLOT");

                        // Connectivity is checked again here. If a connection is now available,
                        // the slot dialog runs before MainActivity opens; otherwise MainActivity
                        // opens at once.
                        boolean online=sessionManager.isNetworkAvailable(LogIn.this);

                        if(online) {
                            showSlotDialog();
                        }else{
                            Intent intent = new Intent(LogIn.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } else {

                        Snackbar.make(findViewById(R.id.fab), "خطا في رمز الدخول او كلمة السر   ", Snackbar.LENGTH_LONG).show();

                    }
                }
            }).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alertDialogBuilder.create().show();
        } catch (Exception e) {

        }

    }

    @Override
    public void onInitialDataChanged(boolean enabled) {

    }

    /**
     * Stores "SLOT" as "0" for the first button or "1" for the second, then opens MainActivity and
     * finishes this screen. The dialog cannot be cancelled, so a choice is required.
     */
    public void showSlotDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage("اختر رقم الشريحة لارسال رسائل الاوفلاين").
                setTitle("  تنبيه ").
                setPositiveButton("شريحة1", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        prefs.put("SLOT", "0");
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        Intent intent = new Intent(LogIn.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
        builder.setNegativeButton("شريحة2", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                prefs.put("SLOT", "1");
                if (dialog != null) {
                    dialog.dismiss();
                }
                Intent intent = new Intent(LogIn.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        builder.create().show();
    }


    /**
     * Handles online login. It builds the JSON body from the form and device data, posts it
     * through a new Volley queue behind a progress dialog, and handles the reply asynchronously by
     * status. Status "1" stores the session and opens MainActivity, "2" leads to registration, "3"
     * asks for a device code, and any other status shows the server's message.
     */
    public void performLogin() {
        try {
            InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);

            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
            }
        } catch (Exception exc) {
        }

        try {

            // Empties the account list left in the shared session by an earlier login before the
            // new request is sent.
            if (sessionManager.accounts.size() > 0) {
                sessionManager.accounts.clear();

            }
            String url = "";

            try {
                // A non-empty "loginURL" overrides baseUrl, and "lg" is appended either way, so a
                // base of "X/" gives "X/lg". Any error while reading prefs falls back to baseUrl
                // plus "lg".
                if (prefs.contains("loginURL")) {

                    if (prefs.getString("loginURL").length() != 0 && !prefs.getString("loginURL").matches("")) {

                        url = prefs.getString("loginURL");
                    } else {
                        url = sessionManager.baseUrl;
                    }

                } else {
                    url = sessionManager.baseUrl;
                }
                url = url + "lg";

            } catch (Exception ex) {
                url = sessionManager.baseUrl + "lg";

            }

            JSONObject postData = new JSONObject();
            String pass = "";

            try {

                postData.put("login_UserId", userIdField.getText().toString());

                pass = passwordField.getText().toString();
                postData.put("User_Password", pass);

                // Lang_Id is 1 for "AR" and 2 for every other language code.
                postData.put("Lang_Id", 1);
                if (!"AR".equals(sessionManager.languageCode)) {

                    postData.put("Lang_Id", 2);

                }
                postData.put("UUID", getDeviceUuid());
                postData.put("MobileNo", getPhoneNumber());

                // Reports the service-data version cached from the last reply that carried one, or
                // "000" when none is stored. The reply's "uPDT" flag then decides whether fresh
                // service arrays are included.
                postData.put("serUpdVers", prefs.contains("UpdVers") ? prefs.getString("UpdVers") : "000");

                // "a" for an ordinary login, or the code typed in showConfirmCodeDialog.
                postData.put("confirm", confirmCode);
                postData.put("accessType", "a_n");
                postData.put("accessType#", "a_n_@#!");

                postData.put("ifEmulator", sessionManager.isEmulator());
                postData.put("aapV", "4.2");

                // Kept in the session as plain "user:password" text built from the form fields.
                sessionManager.credentials = userIdField.getText().toString() + ":" + passwordField.getText().toString();


            } catch (JSONException e) {
                e.printStackTrace();
            }

            RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());

            // Captured now because the reply arrives later, so the offline hash uses the password
            // that was actually sent even if the field changes meanwhile.
            String typedPassword = pass;
            // JsonRequest receives the body as a string and hands the raw response text to the
            // listener below.
            JsonRequest jsonObjReq = new JsonRequest(Request.Method.POST,

                    url, postData.toString(), new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    try {
                        // The reply is a JSON array read by position: element 0 holds the status
                        // and settings, element 1 the session keys, element 2 the accounts. Later
                        // elements depend on "uPDT" and userType.
                        JSONArray jsonArray = new JSONArray(response);


                        JSONObject reply = jsonArray.getJSONObject(0);

                        if ("1".equals(reply.getString("status"))) {
                            // On status "1", "stMsg" carries the service-data version; on unknown
                            // statuses the same key is the text shown to the user.
                            String updateVersion = reply.getString("stMsg");
                            String servicesUpdated = (reply.getString("uPDT"));
                            String userType = reply.getString("userType");
                            String userKey = reply.getString("prKey");

                            prefs.put("offlineNo", reply.getString("offlineNo"));
                            // The offline key goes to CryptoHelper.storeKey, and its IV is kept in
                            // prefs as "offIv", which is passed to both encrypt and decrypt of the
                            // stored password.
                            CryptoHelper.storeKey(reply.getString("offKey"));
                            prefs.put("offIv", reply.getString("offIv"));
                            prefs.put("sesstime", reply.getString("seesionTO"));
                            prefs.put("amntLength", reply.getString("amntLength"));
                            prefs.put("BenMinLen", reply.getString("BenMinLen"));
                            prefs.put("memAccLen", reply.getString("memAccLen"));
                            prefs.put("userPosCode", reply.getString("userPosCode"));
                            prefs.put("qrTimeLife", reply.getString("qrTimeLife"));
                            prefs.put("REPDAYS", reply.getString("REPDAYS"));
                            prefs.put("pintxt", reply.getString("pintxt"));
                            prefs.put("reqPriv", reply.getString("reqPriv"));
                            prefs.put("addNewWallt", reply.getString("addNewWallt"));


                            // Element 1 holds the session values. Its "uniqKey" is also the second
                            // input to the offline password hash.
                            JSONObject sessionKeys = jsonArray.getJSONObject(1);
                            prefs.put("jwt", sessionKeys.getString("jwt"));
                            prefs.put("sKey", sessionKeys.getString("clientKey"));
                            prefs.put("resIP", sessionKeys.getString("resIP"));

                            prefs.put("UserId", userIdField.getText().toString());
                            // The per-user key is stored under a name that includes the user id,
                            // so keys for different users on one device are kept apart.
                            prefs.put("usrKey#" + userIdField.getText().toString(), userKey);

                            prefs.put("pubK", sessionKeys.getString("pubK"));
                            prefs.put("privK", sessionKeys.getString("privK"));
                            prefs.put("uniqKey", sessionKeys.getString("uniqKey"));

                            // Only an ordinary login refreshes the offline snapshot (UserId1,
                            // usrP, uniqKey1, usrPtemo, userType1, isAg1, MYACC1). A login made
                            // with a device code leaves the previous snapshot in place.
                            if ("a".equals(confirmCode)) {

                                prefs.put("UserId1", userIdField.getText().toString());
                                prefs.put("usrP", sessionManager.hashSha256(typedPassword, prefs.getString("uniqKey")));
                                prefs.put("uniqKey1", sessionKeys.getString("uniqKey"));
                                try {
                                    CryptoHelper cryptoHelper = new CryptoHelper();

                                    // If encryption throws, encryptedPassword keeps its previous
                                    // value (null on first use), and that value is what gets
                                    // stored below.
                                    encryptedPassword = cryptoHelper.encrypt(passwordField.getText().toString(), prefs.getString("offIv"));
                                } catch (InvalidKeyException e) {
                                    e.printStackTrace();
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                } catch (InvalidAlgorithmParameterException e) {
                                    e.printStackTrace();
                                } catch (IllegalBlockSizeException e) {
                                    e.printStackTrace();
                                } catch (BadPaddingException e) {
                                    e.printStackTrace();
                                } catch (NoSuchPaddingException e) {
                                    e.printStackTrace();
                                } catch (NoSuchAlgorithmException e) {
                                    e.printStackTrace();
                                }
                                prefs.put("usrPtemo", encryptedPassword);
                                prefs.put("userType1", userType);
                                // The agent flag is "0" only for userType "0" and "1" for any
                                // other type; for example, userType "2" stores "1". The login
                                // button later refuses offline login when "isAg1" is "1".
                                if ("0".equals(userType)) {
                                    prefs.put("isAg1", userType);
                                } else {
                                    prefs.put("isAg1", "1");
                                }
                                // The snapshot's accounts are the same element 2 that is stored
                                // below as "MYACC" on every successful login.
                                JSONArray accounts = jsonArray.getJSONArray(2);
                                String accountsJson = accounts.toString();
                                prefs.put("MYACC1", accountsJson);
                            }

                            prefs.put("userType", userType);
                            prefs.put("UUID", getDeviceUuid());
                            if ("0".equals(userType)) {
                                prefs.put("isAg", userType);
                            } else {
                                prefs.put("isAg", "1");
                            }
                            sessionManager.loggedIn = "true";
                            sessionManager.connectionMode = "online";
                            PaymentHelper paymentHelper = new PaymentHelper();
                            JSONArray accounts = jsonArray.getJSONArray(2);
                            String accountsJson = accounts.toString();
                            prefs.put("MYACC", accountsJson);
                            paymentHelper.parseAccounts(accountsJson);
                            // When "uPDT" is "1", elements 3 to 5 carry services, service reports
                            // and a six-part info array, and bank accounts move to element 6.
                            // Otherwise bank accounts sit at element 3 and services are parsed
                            // from the cached "SERVICES". In both layouts the last elements depend
                            // on userType.
                            if ("1".equals(servicesUpdated)) {
                                JSONArray services = jsonArray.getJSONArray(3);
                                String serviceData = services.toString();
                                paymentHelper.parseServiceDetails(serviceData);
                                prefs.put("SERVICES", serviceData);
                                JSONArray servicesRep = jsonArray.getJSONArray(4);
                                String serviceDataRep = servicesRep.toString();
                                prefs.put("SERVICESREP", serviceDataRep);
                                String compInf = jsonArray.getJSONArray(5).getJSONArray(0).toString();
                                prefs.put("COMPINF", compInf);
                                String bInf = jsonArray.getJSONArray(5).getJSONArray(1).toString();
                                prefs.put("BINF", bInf);
                                String contactUs = jsonArray.getJSONArray(5).getJSONArray(2).toString();
                                prefs.put("contactUs", contactUs);
                                String termsCond = jsonArray.getJSONArray(5).getJSONArray(3).toString();
                                prefs.put("termsCond", termsCond);
                                String servInfo = jsonArray.getJSONArray(5).getJSONArray(4).toString();
                                prefs.put("servInfo", servInfo);
                                String reg = jsonArray.getJSONArray(5).getJSONArray(5).toString();
                                prefs.put("reg", reg);
                                // UpdVers is advanced only when new service data arrived, so the
                                // next request reports the version that is actually cached.
                                prefs.put("UpdVers", updateVersion);

                                String bankAcc = jsonArray.getJSONArray(6).toString();
                                prefs.put("BANKACC", bankAcc);
                                // Non-"0" user types receive other settings and a country list.
                                // Type "0" receives a POS list, currencies and a menu list, which
                                // is one element more.
                                if (!"0".equals(userType)) {
                                    String otherSettings = jsonArray.getJSONArray(7).toString();
                                    prefs.put("othrSettings", otherSettings);
                                    String country = jsonArray.getJSONArray(8).toString();
                                    prefs.put("CUNTRY", country);
                                } else {
                                    String posJson = jsonArray.getJSONArray(7).toString();
                                    prefs.put("POSJSON", posJson);

                                    String currencies = jsonArray.getJSONArray(8).toString();
                                    prefs.put("CURR", currencies);
                                    String menuList = jsonArray.getJSONArray(9).toString();
                                    prefs.put("minLst", menuList);
                                }

                            } else {
                                String bankAcc = jsonArray.getJSONArray(3).toString();
                                prefs.put("BANKACC", bankAcc);
                                paymentHelper.parseServiceDetails(prefs.getString("SERVICES"));

                                if (!"0".equals(userType)) {
                                    String otherSettings = jsonArray.getJSONArray(4).toString();
                                    prefs.put("othrSettings", otherSettings);
                                    String country = jsonArray.getJSONArray(5).toString();
                                    prefs.put("CUNTRY", country);
                                } else {

                                    String posJson = jsonArray.getJSONArray(4).toString();
                                    prefs.put("POSJSON", posJson);

                                    String currencies = jsonArray.getJSONArray(5).toString();
                                    prefs.put("CURR", currencies);
                                    String menuList = jsonArray.getJSONArray(6).toString();
                                    prefs.put("minLst", menuList);
                                }
                            }
                            sessionManager.isAgent = prefs.getString("isAg");
                            sessionManager.userType = prefs.getString("userType");
                            try {
                                // Closes the device-code dialog if this login came from it.
                                if (alertDialog != null) {
                                    alertDialog.dismiss();
                                }
                            } catch (Exception ex) {

                            }


                            Intent intent = new Intent(LogIn.this, MainActivity.class);
                            // finish() below removes this screen from the back stack, and
                            // CLEAR_TOP also drops anything above an existing MainActivity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            if(progressDialog != null){
                                progressDialog.dismiss();
                            }
                            finish();
                        } else if ("2".equals(reply.getString("status"))) {
                            // Status "2" routes to registration. The terms are read from the
                            // fourth array inside element 1 and saved before either route.
                            String terms = jsonArray.getJSONArray(1).getJSONArray(3).toString();
                            prefs.put("termsCond", terms);
                            // If an earlier registration is stored, the user is asked first;
                            // otherwise RegisActivity opens at once with the same extras.
                            if (prefs.contains("UserId1")) {
                                showRegisterPrompt("تاكيد ", "هل تريد الغاء بيانات التسجيل السابقة في هذا الجهاز", reply.getString("method"));
                            } else {
                                Intent intent = new Intent(LogIn.this, RegisActivity.class);
                                intent.putExtra("type", reply.getString("method"));
                                intent.putExtra("p", passwordField.getText().toString());
                                intent.putExtra("us", userIdField.getText().toString());
                                startActivity(intent);
                            }


                        } else if ("3".equals(reply.getString("status"))) {
                            // Status "3" opens the device-code dialog, which re-sends the request
                            // with the code.
                            deviceCodeAsked = "true";
                            showConfirmCodeDialog();
                        } else {
                            // Any other status shows the server's "stMsg" through the session's
                            // alert.
                            sessionManager.showAlert(LogIn.this, reply.getString("stMsg"));
                        }
                        try {
                            if(progressDialog != null){
                                progressDialog.dismiss();
                            }
                        } catch (Exception ex) {
                        }

                    } catch (JSONException e) {
                        // A missing key or element anywhere in the reply ends here with a generic
                        // connection toast. Preference writes made before the failure are kept.
                        Toast.makeText(LogIn.this, "يوجد خطا في الاتصال", Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Reached on network failures and on timeouts once the retry policy is
                    // exhausted.
                    Toast.makeText(LogIn.this, "يوجد خطا في الاتصال ، تاكد من وجود انترنت لديك" + error.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
            // Shown before the request is queued and cannot be cancelled, so the form cannot be
            // submitted again while waiting.
            progressDialog = new ProgressDialog(LogIn.this);
            progressDialog.setMessage(" نرجوا الانتظار....  ");
            progressDialog.setCancelable(false);
            progressDialog.setProgress(R.id.spin_kit);
            progressDialog.show();
            // Sets a 20 s timeout with one retry. With multiplier 1.0, Volley adds the current
            // timeout again for the retry, so the second attempt waits 40 s and an unreachable
            // server takes about a minute to report an error.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    1,
                    1.0f));


            requestQueue.add(jsonObjReq);

            // Runs after the request finishes, on success or error, so the progress dialog is
            // dismissed and the queue cache emptied in both cases.
            requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
                @Override
                public void onRequestFinished(Request<Object> request) {
                    requestQueue.getCache().clear();
                    try {
                        if(progressDialog != null){
                            progressDialog.dismiss();
                        }
                    } catch (Exception ex) {
                    }
                }
            });


        } catch (Exception ex) {
            Toast.makeText(LogIn.this, "يوجد خطا في الاتصال  " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Hides the soft keyboard when a touch ends outside the focused EditText. The touch is mapped
     * into the parent's coordinates. With the view at screen x 100, left 20 and right 220, a raw x
     * of 50 gives 50 + 20 - 100 = -30, left of 20, so the keyboard closes. A raw x of 150 gives
     * 70, which is inside, so it stays.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The EditText test uses the focus from before dispatch, while the bounds test below uses
        // the focus after it.
        View v = this.getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);


        try {
            if (v instanceof EditText) {
                View w = getCurrentFocus();
                int scrcoords[] = new int[2];
                if (w != null) {
                    w.getLocationOnScreen(scrcoords);
                    float x = ev.getRawX() + w.getLeft() - scrcoords[0];
                    float y = ev.getRawY() + w.getTop() - scrcoords[1];

                    if (ev.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {

                        InputMethodManager inputManager = (InputMethodManager)
                                getSystemService(Context.INPUT_METHOD_SERVICE);

                        if (inputManager != null) {
                            inputManager.hideSoftInputFromWindow(LogIn.this.getCurrentFocus().getWindowToken(), 0);
                        }
                    }
                }

            }
        } catch (Exception ex) {

        }

        return ret;
    }

    /**
     * Decrypts the saved "usrPtemo" with CryptoHelper and "offIv"; any of the listed crypto errors
     * yields an empty string.
     */
    String decryptPassword() {
        String password = "";
        try {
            CryptoHelper cryptoHelper = new CryptoHelper();

            password = cryptoHelper.decrypt(prefs.getString("usrPtemo"), prefs.getString("offIv"));
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return password;
    }

    /**
     * StatusListener callback: only status 0 fills the form from the saved snapshot and presses
     * login; all other values are ignored.
     */
    @Override
    public void onStatusChanged(int status) {
        if (status == 0) {

            userIdField.setText(prefs.getString("UserId1"));
            String pass = decryptPassword();
            passwordField.setText(pass);

            loginButton.performClick();
        }
    }

    /**
     * Opens ForgetActivity without passing any data.
     */
    public void fogettenPass(View v) {
        startActivity(new Intent(this, ForgetActivity.class));
    }

    /**
     * Prepares the keystore cipher for the fingerprint CryptoObject. It returns false only when
     * the "kkk" key was permanently invalidated, and turns every other keystore or cipher error
     * into a RuntimeException.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean initCipher() {
        try {
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException |
                NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get Cipher", e);
        }

        try {
            keyStore.load(null);
            SecretKey key = (SecretKey)
                    keyStore.getKey("kkk", null);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (KeyPermanentlyInvalidatedException e) {
            return false;
        } catch (KeyStoreException | CertificateException
                | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e) {
            throw new RuntimeException("Failed to init Cipher", e);
        }
    }

    /**
     * Shows the system BiometricPrompt with the callback from createAuthCallback, with callbacks
     * delivered on the main executor; the Cancel button only shows a toast.
     */
    @TargetApi(Build.VERSION_CODES.P)
    public void showBiometricPrompt() {

        //1. create a biometric dialog
        BiometricPrompt biometricPrompt = new BiometricPrompt.Builder(this)
                .setTitle(" ")
                .setSubtitle("Authentication is required to continue")
                .setDescription("This app uses biometric authentication to protect your data.")
                .setNegativeButton("Cancel", this.getMainExecutor(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showToast("Authentication cancelled");
                            }
                        }).build();
        //2. start listening for a biometric
        biometricPrompt.authenticate(getCancellationSignal(), getMainExecutor(), createAuthCallback());
    }


    /**
     * Wraps the checked keystore and generator errors from createKey into one checked type.
     */
    private class LoginException extends Exception {
        public LoginException(Exception e) {
            super(e);
        }

    }

    /**
     * Builds the form. Arabic is the default language, both fields are limited to 15 characters,
     * and the fingerprint button appears only when "fprint" is "1". All setup sits in one try, so
     * a failure part-way leaves the later listeners unset without a message.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_in);


        ImageView logo = findViewById(R.id.m_logo);

        //load animation
        Animation   anim = AnimationUtils.loadAnimation(getApplicationContext(), R.animator.mixanime);

        //start animation
        logo.startAnimation(anim);
        try {
            getSupportActionBar().hide();


            prefs = new PrefStore(this, sessionManager.prefName);


            payloadBuilder = new RequestPayloadBuilder();
            // Every session starts as an ordinary login with no device code.
            confirmCode = "a";


            loginButton = findViewById(R.id.logIn);

            final Button exitButton = findViewById(R.id.exit);

            Button fingerprintButton = findViewById(R.id.fingr);
            fingerprintLabel = findViewById(R.id.fingrLbl);

            sessionManager.languageCode = "AR";
            deviceCodeAsked = "false";

            userIdField = findViewById(R.id.uName);
            passwordField = findViewById(R.id.uPass);

            userIdField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
            passwordField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
            // A null transformation shows the user id as plain text.
            userIdField.setTransformationMethod(null);
            passwordField.setNextFocusDownId(R.id.logIn);
            passwordField.setImeOptions(EditorInfo.IME_ACTION_DONE);

            spinner = findViewById(R.id.spin_kit);
            long_ spinnerDrawable = new long_();
            spinner.setIndeterminateDrawable(spinnerDrawable);

            final TextView forgetPassView = findViewById(R.id.forgetPass);

            final LinearLayout loginLayout = findViewById(R.id.li);
            // Checked means Arabic. Unchecked switches labels, hints and layout gravity to English
            // and sets languageCode to "EN", which also changes Lang_Id in the request and the
            // dialog button texts.
            Switch languageSwitch = findViewById(R.id.swich1);
            languageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (!isChecked) {

                        sessionManager.languageCode = "EN";
                        exitButton.setText(getResources().getString(R.string.exit_EN));
                        loginButton.setText(getResources().getString(R.string.login_EN));
                        forgetPassView.setText(getResources().getString(R.string.forget_EN));
                        loginLayout.setHorizontalGravity(Gravity.CENTER);
                        userIdField.setHint(getResources().getString(R.string.userIdE));
                        passwordField.setHint(getResources().getString(R.string.PassE));
                    } else {
                        exitButton.setText(getResources().getString(R.string.exit));
                        loginButton.setText(getResources().getString(R.string.login));
                        forgetPassView.setText(getResources().getString(R.string.forget));
                        loginLayout.setHorizontalGravity(66);
                        userIdField.setHint(getResources().getString(R.string.userId));
                        passwordField.setHint(getResources().getString(R.string.Pass));
                        sessionManager.languageCode="AR";

                    }
                }
            });
            // Only a warning: the login button still works and falls back to the offline dialog.
            if (!sessionManager.isNetworkAvailable(getApplicationContext())) {
                Snackbar.make(findViewById(R.id.fab),
                        "تأكد من اتصالك بالإنترنت", Snackbar.LENGTH_LONG).show();

            }
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    try {
                        // "puseTime" is written on every press, before any validation.
                        prefs.put("puseTime", "1");
                        // Each button press starts as an ordinary login; only the device-code
                        // dialog skips this by calling performLogin directly.
                        confirmCode = "a";
                        // Checks run in this order: empty fields, then offline handling, then the
                        // character check. The offline path therefore never applies isValidInput
                        // to the password.
                        if (passwordField.getText().toString().matches("") || userIdField.getText().toString().matches("")) {


                            Snackbar.make(findViewById(R.id.fab),
                                    "  يجب إدخال رمز الدخول وكلمة السر ", Snackbar.LENGTH_LONG).show();

                        } else if (!sessionManager.isNetworkAvailable(getApplicationContext())) {

                            try {
                                // When "isAg1" is "1", offline login is refused and the return
                                // leaves the handler before the dialog is built.
                                if ("1".equals(prefs.getString("isAg1"))) {
                                    Toast.makeText(LogIn.this, "لايمكنك الدخول في وضع الافلاين", Toast.LENGTH_LONG).show();
                                    return;
                                }
                            } catch (Exception ex) {

                            }
                            String title = "";
                            String msg = "";
                            if ("AR".equals(sessionManager.languageCode)) {
                                title = getResources().getString(R.string.offlinLoginT);
                                msg = getResources().getString(R.string.offlinLoginMsg);
                            } else {
                                title = getResources().getString(R.string.offlinLoginTE);
                                msg = getResources().getString(R.string.offlinLoginMsgE);
                            }

                            showOfflineLoginDialog(title, msg);
                        } else if (isValidInput(passwordField.getText().toString()) == 1) {

                            performLogin();
                        } else {
                            Snackbar.make(findViewById(R.id.fab),
                                    " تاكد من كتابة  رمز الدخول وكلمة السر بشكل صحيح ", Snackbar.LENGTH_LONG).show();
                        }
                    } catch (Exception exception) {

                    }
                }
            });

            exitButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // System.exit(0) after finish() ends the whole process, not just this screen.
                    finish();
                    System.exit(0);
                }
            });


            if ("1".equals(prefs.getString("fprint"))) {

                fingerprintButton.setVisibility(View.VISIBLE);
                fingerprintLabel.setVisibility(View.VISIBLE);
            }

            fingerprintButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {


                    // "pass" set to "1" selects the SamsungPassAuth helper; any other value takes
                    // the platform fingerprint path.
                    if ("1".equals(prefs.getString("pass")))   // samsungAuth fingerprint is used
                    {

                        // A new helper is created on each press and kept in the field so onDestroy
                        // can drop it.
                        passAuth = new SamsungPassAuth(LogIn.this);
                        passAuth.initialize(LogIn.this);
                        try {
                            passAuth.startPassAuth();

                            if (passAuth.isReady()) {
                                passAuth.setReady(true);
                            }
                        } catch (SsdkUnsupportedException e) {

                        } catch (UnsupportedOperationException e) {

                        }

                    } else { // finger print is not samsungAuth

                        // start android fingerprint sensor
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // On API 23 and later, this starts the FingerprintManager flow.
                            startFingerprintLogin();

                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            if (checkBiometricSupport()) {
                                showBiometricPrompt();
                            }
                        }

                    }
                }
            });


            // Returning false from onCreateActionMode stops the selection menu from opening, so
            // the password text cannot be copied or cut through it.
            passwordField.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                public void onDestroyActionMode(ActionMode mode) {
                }

                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }
            });
        } catch (Exception ex) {

        }
    }


    /**
     * When the screen is destroyed, unregisters any receiver and drops the SamsungPassAuth helper.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiverQuietly();
            passAuth = null;
        } catch (Exception ex) {

        }
    }

    /**
     * Dismisses a progress dialog that is still showing when the screen pauses; the Volley request
     * keeps running and its reply is still handled.
     */
    @Override
    protected void onPause() {
        super.onPause();

        try {
            if(progressDialog != null){
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
        }

    }
}
