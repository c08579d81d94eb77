/*
 * Presents a form that takes a login id and a code, checks that both are filled in, then POSTs a
 * one-element JSON array to the server address stored in preferences with "frgt" appended. The
 * request carries both fields plus a UUID derived from the device id. The server's "stMsg" is
 * shown whichever status comes back, and status "1" locks the form. A progress dialog is shown
 * before the request is queued and is dismissed in both the success and error listeners. The queue
 * is created for a single request and stopped once that request finishes.
 */
package com.zaltezo.murisimobile;

import app.billing.JsonRequest;
import app.billing.PaymentHelper;
import app.billing.PinPaymentActivity;
import app.billing.PrefStore;
import app.billing.RequestPayloadBuilder;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.view.View;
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

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetActivity  extends android.support.v7.app.AppCompatActivity {



    Button okButton,exitButton ;
    EditText activationCodeField, loginIdField;
    PrefStore settingsStore ;
    ProgressDialog progressDialog;
    RequestPayloadBuilder payloadBuilder;
    /**
     * Derives a UUID string from the device ANDROID_ID. The id's String hashCode, widened to long,
     * becomes the most significant bits and the constant 32 the least significant bits, so the
     * same device id always yields the same UUID. Concatenating with "" turns a null id into the
     * text "null" instead of throwing.
     */
    private String getDeviceUuid() {
        try {
            String uniqueId = "" + android.provider.Settings.Secure.getString(
                    getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            UUID deviceUuid = new UUID(uniqueId.hashCode(), 32);
            return deviceUuid.toString();
        } catch (Exception ex) {
            return Settings.Secure.ANDROID_ID;
        }
    }

    /**
     * Reads both fields at call time, so onCreate must already have bound them; the click handler
     * calls this only after confirming neither field is empty.
     */
    public void submitForgetRequest() {
        JSONObject request = null;
        try {
            request = new JSONObject();
            request.put("transType", "-1");
            request.put("PIN", activationCodeField.getText().toString());
            request.put("loginCode", loginIdField.getText().toString());
            request.put("UUID", getDeviceUuid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The server receives the request as element 0 of an array, and the reply is read back the
        // same way at index 0.
        JSONArray requestArray = new JSONArray();
        requestArray.put(request);
        // A new queue is built on every submission, using an HTTP stack with the SSL socket
        // factory from PinPaymentActivity.
        final RequestQueue requestQueue = Volley.newRequestQueue(this,
                new HurlStack(null, PinPaymentActivity.buildSslSocketFactory(this)));
        // "frgt" is appended directly to the stored "resIP" string, with no separator added.
        String url = settingsStore.getString("resIP") + "frgt";
        JsonRequest jsonObjectRequest = new JsonRequest(Request.Method.POST, url,
                requestArray.toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject reply = new JSONArray(response).getJSONObject(0);
                            String status = reply.getString("status");
                            // Status "1" disables OK and both fields, and they stay disabled; any
                            // other status re-enables OK so the user can retry. A missing "status"
                            // or "stMsg" raises JSONException, which is only logged, and the
                            // dialog is still dismissed below.
                            if ("1".equals(status)) {
                                getResources().getString(R.string.forgetOTP);
                                okButton.setEnabled(false);
                                activationCodeField.setEnabled(false);
                                loginIdField.setEnabled(false);

                                PaymentHelper.showAlert(ForgetActivity.this, reply.getString("stMsg"));

                            }else
                            {
                                okButton.setEnabled(true);
                                PaymentHelper.showAlert(ForgetActivity.this, reply.getString("stMsg"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                        } catch (Exception ex) {
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // On a network or HTTP failure, shows a fixed connection-error toast and
                        // leaves the fields editable.
                        Toast.makeText(ForgetActivity.this, "يوجد خطا في الاتصال", Toast.LENGTH_LONG).show();
                        try {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                        } catch (Exception ex) {
                        }

                    }
                });
        // The dialog is non-cancelable, so it blocks the screen until one of the listeners
        // dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(" نرجوا الانتظار....  ");
        progressDialog.show();
        // Each attempt times out after 30000 ms, with one retry. The multiplier of 1.0 keeps the
        // retry's timeout at 30 s, so the worst case is about 60 s before the error listener runs.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(jsonObjectRequest);
        // When the single request finishes, this clears the queue's cache and stops its threads,
        // since the queue is not reused.
        requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                requestQueue.getCache().clear();
                requestQueue.stop();

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);

        settingsStore = new PrefStore(ForgetActivity.this, PaymentHelper.prefName);
        payloadBuilder = new RequestPayloadBuilder();
        okButton = findViewById(R.id.ok_button);

        activationCodeField = findViewById(R.id.activCode);
        loginIdField = findViewById(R.id.loginId);
        // Caps the login id at 15 characters and the code at 8.
        loginIdField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        activationCodeField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        exitButton = findViewById(R.id.exit_button);
        exitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // finish() followed by System.exit(0) ends the whole process, not just this
                // screen.
                finish();
                System.exit(0);
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Integer userCredentialsError = 0;

                // matches("") is true only for an empty string, so input made up only of
                // whitespace passes the check.
                if (activationCodeField.getText().toString().matches("") || loginIdField.getText().toString().matches("")) {
                    userCredentialsError = 1;
                } else {
                    userCredentialsError = 0;
                }

                if (userCredentialsError != 0)
                {
                    PaymentHelper.showAlert(ForgetActivity.this, "يجب ادخال كافة الحقول  ");
                }else {
                    submitForgetRequest();
                }
            }
        });

    }
}
