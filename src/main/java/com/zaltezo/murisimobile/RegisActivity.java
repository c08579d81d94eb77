/*
 * Collects an activation code, the old password handed over by the launching screen and a new
 * password. It checks them locally and posts them to the server over HTTPS, using an SSL socket
 * factory from PinPaymentActivity. onCreate reads the extras "type", "p" and "us" into fields and
 * wires up the buttons, and the terms dialog opens first; declining it returns to LogIn.
 * Submission runs only after the form checks pass. On a status of "1", submitRegistration stores
 * the returned keys and the hashed password in the shared PrefStore, then opens LogIn. Each
 * submission creates its own request queue and stops it once the request finishes.
 */
package com.zaltezo.murisimobile;

import billing.CryptoHelper;
import app.billing.InfoAdapter;
import app.billing.JsonRequest;
import app.billing.PaymentHelper;
import app.billing.PinPaymentActivity;
import app.billing.PrefStore;
import app.billing.ConfigItem;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisActivity extends AppCompatActivity {

    /**
     * Replaced on each submit and dismissed by whichever response callback runs; it is null before
     * the first submit.
     */
    ProgressDialog progressDialog;
    EditText activationCodeInput, oldPassInput, newPassInput, confirmPassInput;
    /**
     * Filled from the launching intent's extras. requestType is the URL suffix, expectedPassword
     * is what the old-password field must equal, and userId is sent to the server and used in a
     * preference key. All three stay null when the intent has no extras.
     */
    String requestType, expectedPassword, userId;

    PrefStore prefs;

    /**
     * Derives a stable identifier from ANDROID_ID. Its 32-bit String hashCode becomes the high 64
     * bits (sign-extended) and the low 64 bits are fixed at 32, so two devices with equal hashes
     * get the same value. For a hash of 1 the result is 00000000-0000-0001-0000-000000000020.
     */
    private String getDeviceUuid() {
        String deviceId = "";
        try {
            // Concatenating with "" turns a null ANDROID_ID into the text null instead of failing,
            // so hashCode can always be called here.
            deviceId = "" + Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
            return new UUID(deviceId.hashCode(), 32).toString();
        } catch (Exception e) {
            // Returned when the settings lookup throws; unlike the normal result, this value is
            // not UUID-shaped.
            return "android_id";
        }
    }

    /**
     * Shows a full-screen terms list built from the JSON array stored under termsCond, where each
     * entry needs MAIN_DESC and DTL_DESC. Any failure, including a stored array that is missing or
     * cannot be parsed, is swallowed and no dialog appears, so the form stays usable.
     */
    private void showTermsDialog() {
        try {
            final Dialog termsDialog;
            // The Material dark overlay exists only from API 21; older devices fall back to Holo
            // Light.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                termsDialog = new Dialog(this, android.R.style.ThemeOverlay_Material_Dark);
            } else {
                termsDialog = new Dialog(this, android.R.style.Theme_Holo_Light);
            }
            termsDialog.getWindow().setLayout(
                    android.view.WindowManager.LayoutParams.MATCH_PARENT,
                    android.view.WindowManager.LayoutParams.MATCH_PARENT
            );
            View view = getLayoutInflater().inflate(R.layout.terms_conditions, null);
            RecyclerView termsList = view.findViewById(R.id.recyclerView1);
            termsList.setLayoutManager(new LinearLayoutManager(this));
            List<ConfigItem> termItems = new ArrayList<ConfigItem>();

            if (termItems.size() > 0) {
                termItems.clear();
            }
            JSONArray termsArray = new JSONArray(prefs.getString("termsCond"));
            // An entry missing either key stops the loop, but the items read before it are still
            // shown.
            try {
                for (int i = 0; i < termsArray.length(); i++) {
                    JSONObject termJson = termsArray.getJSONObject(i);
                    ConfigItem termItem = new ConfigItem(termJson.getString("MAIN_DESC"), termJson.getString("DTL_DESC"));
                    termItems.add(termItem);
                }
            } catch (JSONException e) {
            }
            final String strDialogTitle = this.getResources().getString(R.string.termsCond);
            termsList.setAdapter(new InfoAdapter(this, termItems));
            // Sets the activity's own title as well as the dialog's.
            this.setTitle(strDialogTitle);
            Button disAgreeButton = view.findViewById(R.id.disAgree);
            disAgreeButton.setOnClickListener(new View.OnClickListener() {
                // Declining returns to LogIn and finishes this screen, so pressing back does not
                // reopen the form.
                public void onClick(View v) {
                    Intent loginIntent = new Intent(RegisActivity.this, LogIn.class);
                    RegisActivity.this.startActivity(loginIntent);
                    RegisActivity.this.finish();
                    termsDialog.dismiss();
                }
            });
            Button agreeButton = view.findViewById(R.id.agree);
            agreeButton.setOnClickListener(new View.OnClickListener() {
                // Accepting only dismisses the dialog, revealing the registration form beneath it.
                public void onClick(View v) {
                    termsDialog.dismiss();
                }
            });
            termsDialog.setTitle(strDialogTitle);
            termsDialog.setContentView(view);
            termsDialog.show();
        } catch (Exception ex) { }
    }

    /**
     * Asks for confirmation before quitting. Because the dialog is not cancelable, back presses
     * and outside taps do nothing; only its two buttons close it.
     */
    public void showExitConfirm(Context context) {
        AlertDialog.Builder appExitDialogBuilder =
                new AlertDialog.Builder(context);
        appExitDialogBuilder.setCancelable(false);
        String dlgMessage = "هل تريد الخروج من النظام ؟";
        appExitDialogBuilder.setMessage(dlgMessage).setTitle("  تاكيد ")
                .setPositiveButton("موافق", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new PinPaymentActivity(RegisActivity.this);
                        // finish followed by System.exit(0) ends the whole process, not only this
                        // screen.
                        RegisActivity.this.finish();
                        System.exit(0);
                    }
                }).setNegativeButton("الغاء", new DialogInterface.OnClickListener() {
            // The negative button adds nothing beyond the dismissal AlertDialog performs for every
            // button.
            @Override
            public void onClick(DialogInterface dlgInterface, int which) {
            }
        });
        AlertDialog appExitDialog = appExitDialogBuilder.create();
        appExitDialog.show();
    }

    /**
     * Sends the registration to PaymentHelper.baseUrl with the type extra appended directly, so
     * the launching screen chooses the endpoint; a type of X gives baseUrl immediately followed by
     * X. This must run after onCreate has bound the inputs and read the extras.
     */
    public void submitRegistration() {
        String registrationEndpoint = requestType;
        String registrationUrl = PaymentHelper.baseUrl + registrationEndpoint;
        JSONObject credentialsPayload = new JSONObject();

        try {
            credentialsPayload.put("login_UserId", userId);
            credentialsPayload.put("newPassword", newPassInput.getText().toString());
            credentialsPayload.put("UUID", getDeviceUuid());
            credentialsPayload.put("confirmCode", activationCodeInput.getText().toString());
            credentialsPayload.put("accessType", "a_n");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HurlStack sslStack = new HurlStack(null, PinPaymentActivity.buildSslSocketFactory(this));
        // A fresh queue is created for every call; the finished listener below stops it.
        final RequestQueue apiRequestQueue = Volley.newRequestQueue(this, sslStack);

        JsonRequest jsonRequest = new JsonRequest(
                Request.Method.POST,
                registrationUrl,
                credentialsPayload.toString(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        JSONObject reply;
                        String errorMessage;
                        JSONArray responseArray;

                        try {
                            // The server replies with a JSON array. Only its first object is read,
                            // and that object must carry status.
                            responseArray = new JSONArray(response);
                            reply = responseArray.getJSONObject(0);
                            if ("1".equals(reply.getString("status"))) {
                                // The new password is hashed with the uniqKey1 preference as the
                                // second argument when that key exists, and only the hash is
                                // stored.
                                String passwordHash = PaymentHelper.hashSha256(newPassInput.getText().toString(), prefs.contains("uniqKey1") ? prefs.getString("uniqKey1") : "");
                                prefs.put("usrP", passwordHash);
                                // Each user's key is stored separately: userId 42, for example, is
                                // saved under userKey42, so several users on one device keep
                                // separate keys.
                                prefs.put("userKey"+userId, reply.getString("prKey"));
                                prefs.put("offlineNo", reply.getString("offlineNo"));
                                // offKey goes to CryptoHelper rather than prefs, while its IV
                                // stays in prefs under offIv. If any read in this block throws,
                                // the values already stored stay written and LogIn is not opened.
                                CryptoHelper.storeKey(reply.getString("offKey"));
                                prefs.put("offIv", reply.getString("offIv"));
                                Intent nextActivity = new Intent(RegisActivity.this, LogIn.class);
                                RegisActivity.this.startActivity(nextActivity);
                                RegisActivity.this.finish();
                            } else {
                                // Any status other than "1" shows the server's stMsg text and
                                // leaves the form open for another try.
                                errorMessage = reply.getString("stMsg");
                                PaymentHelper.showAlert(RegisActivity.this, errorMessage);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Replies that cannot be parsed or are incomplete land here and get a
                            // generic connection-error toast.
                            Toast.makeText(RegisActivity.this, "يوجد خطا في الاتصال", Toast.LENGTH_LONG).show();
                        }
                        // Runs after both branches, so the spinner closes on success and failure
                        // alike; errors while dismissing are ignored.
                        try {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        } catch (Exception e) {

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        } catch (Exception ex) {

                        }
                        Toast.makeText(RegisActivity.this, "يوجد خطا في الاتصال", Toast.LENGTH_LONG).show();
                    }
                }
        );
        // Created after the listeners are built but before the request is queued, so the callbacks
        // find it set.
        progressDialog = new ProgressDialog(RegisActivity.this);
        progressDialog.setMessage("   جاري الدخول  ");
        progressDialog.show();

        // The first attempt times out after 60 s, with one retry and a multiplier of 1.0. Volley's
        // DefaultRetryPolicy adds the current timeout times the multiplier, so the retry waits 120
        // s, about three minutes in all.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy
                (60000, 1, 1.0f));
        apiRequestQueue.add(jsonRequest);
        // When the request finishes, the one-shot queue's cache is cleared and the queue is
        // stopped so its threads do not linger.
        apiRequestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                apiRequestQueue.getCache().clear();
                apiRequestQueue.stop();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regis);
        // prefs must exist before showTermsDialog reads termsCond and before any response stores
        // keys.
        prefs = new PrefStore(this, PaymentHelper.prefName);
        // The terms dialog does not depend on the extras, so it can appear before they are read.
        showTermsDialog();

        Bundle incomingExtras = this.getIntent().getExtras();
        if (incomingExtras != null) {
            requestType = incomingExtras.getString("type");
            expectedPassword = incomingExtras.getString("p");
            userId = incomingExtras.getString("us");
        }

        Button submitRegistrationButton = findViewById(R.id.ok_button);
        Button exitApplicationButton = findViewById(R.id.exit_button);

        activationCodeInput = findViewById(R.id.activCode);
        oldPassInput = findViewById(R.id.oldPass);
        newPassInput = findViewById(R.id.newPass);
        confirmPassInput = findViewById(R.id.confPass);

        try {
            // Makes the keyboard show Done on the last field and moves focus to the submit button.
            confirmPassInput.setNextFocusDownId(R.id.ok_button);
            confirmPassInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
        catch(Exception ex){}

        submitRegistrationButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String errorMessage = "";
                Integer validationError = 0;
                // matches("") is true only for empty text, so a field holding only spaces counts
                // as filled.
                if (confirmPassInput.getText().toString().matches("") || newPassInput.getText().toString().matches("") || oldPassInput.getText().toString().matches("") || activationCodeInput.getText().toString().matches("")) {
                    errorMessage = "يجب ادخال كافة حقول التفعيل";
                    validationError = 1;
                } else if (!newPassInput.getText().toString().equals(confirmPassInput.getText().toString())) {
                    errorMessage = " كلمة السر غير متطابقة";
                    validationError = 1;
                } else if (!expectedPassword.equals(oldPassInput.getText().toString())) {
                    errorMessage = " كلمة السر غير صحيحة";
                    validationError = 1;
                }
                // validationError only ever holds 0 or 1, so comparing its text to "1" selects the
                // error branch.
                if ("1".equals(validationError.toString())) {
                    PaymentHelper.showAlert(RegisActivity.this, errorMessage);
                } else {
                    submitRegistration();
                }
            }
        });

        exitApplicationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitConfirm(RegisActivity.this);
            }
        });
    }
}
