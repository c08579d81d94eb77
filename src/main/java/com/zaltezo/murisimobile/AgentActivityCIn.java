/*
 * Runs the agent screen for cash-in (transaction type "3") and for the other type passed in the
 * "mType" extra, which collects a destination account, an amount and, outside cash-in, a PIN.
 * Leaving the amount field asks the server for a fee through sendFeeRequest. For cash-in, the OK
 * button then opens the PIN dialog directly, with that fee in its text. For the other type it
 * first posts a check through sendConfirmRequest and opens the PIN dialog only when the server
 * answers status "1". Both requests put a payload object and the request object into an array,
 * encrypt it, and post it with its key to the address stored under "resIP". The account spinner
 * writes the chosen account into static PaymentHelper fields that buildRequestJson reads, and
 * lastAmount links the fee lookup to the OK button's check.
 */
package com.zaltezo.murisimobile;

import app.billing.AmountFormatter;
import app.billing.JsonRequest;
import app.billing.PaymentHelper;
import app.billing.PinPaymentActivity;
import app.billing.PrefStore;
import app.billing.RequestPayloadBuilder;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgentActivityCIn extends AppCompatActivity {
    /**
     * toAccountField holds only the destination account's number part, because buildRequestJson
     * appends the currency part itself; pinField is hidden when the type is "3".
     */
    EditText amountField, pinField, toAccountField;
    TextView feeAmountView;
    RequestPayloadBuilder payloadBuilder;
    PrefStore preferences;
    ProgressDialog progressDialog;
    /**
     * transType and transDescription are set in onCreate only when the intent has extras; with a
     * null transType every "3".equals check fails, so the screen follows the non-cash-in path.
     * toAccountNo and accountNo are rewritten on each buildRequestJson call.
     */
    private String transType, transDescription, toAccountNo, accountNo;
    Spinner accountSpinner;
    /**
     * Null until the first fee lookup; the focus listener sets it to "0" just before each lookup,
     * and a server result other than "-1" replaces it.
     */
    private String fee;
    /**
     * Amount sent in the most recent fee lookup. For example, type 500 and leave the field: a
     * lookup runs and this becomes "500". Leaving the field again with 500 sends nothing until the
     * amount changes.
     */
    private String lastAmount = "0";

    public void setFee(String fee) {
        this.fee = fee;
    }


    /**
     * Builds the transfer object from the current fields and the static account fields. The source
     * is accountPrefix, PaymentHelper.dash and accountSuffix joined together. The destination is
     * the typed number, then the dash, then the same accountSuffix, so both accounts carry the
     * selected account's currency code. On JSONException it logs the error and returns the partly
     * filled object.
     */
    public JSONObject buildRequestJson() {
        JSONObject requestObject = new JSONObject();
        try {
            accountNo = PaymentHelper.accountPrefix + PaymentHelper.dash + PaymentHelper.accountSuffix;
            toAccountNo = toAccountField.getText().toString() + PaymentHelper.dash + PaymentHelper.accountSuffix;
            requestObject = new JSONObject();

            requestObject.put("TRANS_TYPE", transType);
            requestObject.put("AccountNo", accountNo);
            requestObject.put("AccountTo", toAccountNo);
            requestObject.put("Amount", amountField.getText().toString());
            requestObject.put("Lang_Id", "1");
            // Lang_Id is "1" by default and becomes "2" only when PaymentHelper.languageCode is
            // exactly "EN".
            if ("EN".equals(PaymentHelper.languageCode)) {
                requestObject.put("Lang_Id", "2");
            }
            // sendConfirmRequest overwrites this "3" with "11" on its own copy; the object handed
            // to the PIN dialog keeps "3".
            requestObject.put("method", "3");
            requestObject.put("transRandom", PaymentHelper.generateRandomNumber(40000, 899000));
            // Only type "4" puts the PIN in this object, so the cash-in object and objects for any
            // other type go out without one.
            if ("4".equals(transType)) {
                requestObject.put("PIN", pinField.getText().toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestObject;
    }


    /**
     * Asks the server for the fee on the current amount. A result other than "-1" is stored
     * through setFee and later shown in the cash-in confirmation text. On "-1" the stored
     * value stays as the focus listener left it ("0").
     */
    public void sendFeeRequest() {
        JSONObject requestObject = new JSONObject();
        try {
            // lastAmount is updated here, synchronously and before any network work. The OK button
            // compares it before and after clearFocus to learn whether this call has just run.
            lastAmount = amountField.getText().toString();
            requestObject.put("serv_id", transType);
            requestObject.put("Amount", lastAmount);
            requestObject.put("method", "getFee");
            requestObject.put("transRandom", PaymentHelper.generateRandomNumber(40000, 899000));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The server gets a two-element array: the payload from RequestPayloadBuilder first, then
        // the fee request object.
        JSONArray requestArray = new JSONArray();
        requestArray.put(payloadBuilder.buildPayload(AgentActivityCIn.this));
        requestArray.put(requestObject);
        // The same helper instance encrypts the data and supplies encodedKey, so the key sent as
        // "AESK" belongs to this exact ciphertext.
        PinPaymentActivity securityHelper = new PinPaymentActivity(this);
        String encryptedData = securityHelper.encrypt(requestArray.toString());
        JSONObject wrapper = new JSONObject();
        try {
            wrapper.put("AESK", securityHelper.encodedKey);
            wrapper.put("data", encryptedData);
        } catch (JSONException jse) {
            jse.printStackTrace();
        }
        JSONArray finalPayload = new JSONArray();
        finalPayload.put(wrapper);
        // Each call builds its own queue over an HTTPS stack that uses PinPaymentActivity's socket
        // factory; the finished listener below shuts that queue down.
        final RequestQueue requestQueue = Volley.newRequestQueue(
                this,
                new HurlStack(null, PinPaymentActivity.buildSslSocketFactory(this))
        );
        String endpoint = preferences.getString("resIP") + PaymentHelper.servicePath;
        JsonRequest paymentRequest = new JsonRequest(
                Request.Method.POST,
                endpoint,
                finalPayload.toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            JSONObject feeResult = new JSONObject(result);
                            // The response here is a single object, not an array. A missing
                            // "result" throws JSONException, which is only logged; the dialog is
                            // still dismissed because dismiss comes after the catch.
                            if (!"-1".equals(feeResult.getString("result"))) {
                                setFee(feeResult.getString("result"));
                                feeAmountView.setText("  مبلغ العمولة  " + feeResult.getString("result"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        progressDialog.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // After a network error the fee stays "0" and lastAmount already holds the
                        // failed amount, so the lookup is not retried until the amount is edited.
                        progressDialog.dismiss();
                        Toast.makeText(
                                AgentActivityCIn.this,
                                "يوجد خطا في الاتصال",
                                Toast.LENGTH_LONG
                        ).show();
                    }
                }
        );
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("   جاري الدخول  ");
        progressDialog.show();
        // Volley adds timeout times multiplier on each retry, so this lookup gets 3000 ms, then
        // one retry at 6000 ms, before the error listener runs.
        paymentRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1));
        requestQueue.add(paymentRequest);
        // Clear the queue's cache once the request has finished
        requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                // Clearing the cache and stopping the dispatchers ends this one-request queue once
                // its request completes, successful or not.
                requestQueue.getCache().clear();
                requestQueue.stop();
            }
        });
    }


    /**
     * The focused view is read before super dispatches the event, so the check applies when a text
     * field had focus as the touch arrived. The bounds test uses the current focus after dispatch,
     * in the parent's coordinates. Example: a view with left 20 that sits at screen x 120, touched
     * at raw x 300, gives x = 300 + 20 - 120 = 200, and the keyboard hides if 200 is at or past
     * its right edge. Any exception in this block, for instance with no focused view left, is
     * ignored and the dispatch result is still returned.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View focusedView = getCurrentFocus();
        boolean result = super.dispatchTouchEvent(event);
        try {
            // Hide the keyboard when a touch ends outside the focused text field
            if (focusedView instanceof EditText) {
                View currentView = getCurrentFocus();
                int[] coordinates = new int[2];
                currentView.getLocationOnScreen(coordinates);
                float x = event.getRawX() + currentView.getLeft() - coordinates[0];
                float y = event.getRawY() + currentView.getTop() - coordinates[1];
                if (event.getAction() == MotionEvent.ACTION_UP && (x < currentView.getLeft()
                        || x >= currentView.getRight()
                        || y < currentView.getTop()
                        || y > currentView.getBottom())) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
        }
        return result;
    }


    /**
     * Used only for types other than "3". It posts a check that always carries method "11" and the
     * typed PIN, and opens the PIN dialog only if the first element of the returned array has
     * status "1".
     */
    public void sendConfirmRequest() {
        JSONObject requestObject = buildRequestJson();
        try {
            requestObject.put("method", "11");
            requestObject.put("PIN", pinField.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray requestArray = new JSONArray();
        requestArray.put(payloadBuilder.buildPayload(AgentActivityCIn.this));
        requestArray.put(requestObject);
        PinPaymentActivity securityHelper = new PinPaymentActivity(this);
        String encryptedData = securityHelper.encrypt(requestArray.toString());
        JSONObject wrapper = new JSONObject();
        try {
            wrapper.put("AESK", securityHelper.encodedKey);
            wrapper.put("data", encryptedData);
        } catch (JSONException jse) {
            jse.printStackTrace();
        }
        JSONArray finalPayload = new JSONArray();
        finalPayload.put(wrapper);
        final RequestQueue requestQueue = Volley.newRequestQueue(
                this,
                new HurlStack(null, PinPaymentActivity.buildSslSocketFactory(this))
        );
        String endpoint = preferences.getString("resIP") + PaymentHelper.servicePath;
        JsonRequest paymentRequest = new JsonRequest(
                Request.Method.POST,
                endpoint,
                finalPayload.toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            JSONArray jsonArray = new JSONArray(result);
                            JSONObject responseObject = jsonArray.getJSONObject(0);
                            if ("1".equals(responseObject.getString("status"))) {
                                // The dialog gets a fresh buildRequestJson object with method "3",
                                // not the "11" object sent above; it includes the PIN only when
                                // the type is "4".
                                JSONObject confirmRequest = buildRequestJson();
                                PinPaymentActivity pinActivity = new PinPaymentActivity(AgentActivityCIn.this);
                                pinActivity.showPinDialog(AgentActivityCIn.this, "تاكيد", transDescription, confirmRequest);
                            } else {
                                // On any status other than "1" the server's "stMsg" text is shown
                                // as an alert and no dialog opens.
                                PaymentHelper.showAlert(
                                        AgentActivityCIn.this,
                                        responseObject.getString("stMsg")
                                );
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        progressDialog.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Toast.makeText(
                                AgentActivityCIn.this,
                                "يوجد خطا في الاتصال",
                                Toast.LENGTH_LONG
                        ).show();
                    }
                }
        );
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("   جاري الدخول  ");
        progressDialog.show();
        // Ten times the fee lookup's timeout: 30000 ms, then one retry at 60000 ms with multiplier
        // 1.
        paymentRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1));
        requestQueue.add(paymentRequest);
        // Clear the queue's cache once the request has finished
        requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                requestQueue.getCache().clear();
                requestQueue.stop();
            }
        });
    }


    public String getFee() {
        return fee;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_cin);
        // Without PaymentHelper.loggedIn equal to "true", the activity finishes and the process
        // exits before any view or preference is set up.
        if (!"true".equals(PaymentHelper.loggedIn)) {
            finish();
            System.exit(0);
        }
        preferences = new PrefStore(this, PaymentHelper.prefName);
        // "puseTime" is cleared when the screen opens and stamped with the time in onPause.
        preferences.put("puseTime", "");
        payloadBuilder = new RequestPayloadBuilder();
        amountField = findViewById(R.id.amt);
        toAccountField = findViewById(R.id.to);
        pinField = findViewById(R.id.agentPin);
        feeAmountView = findViewById(R.id.feeAmt);
        // The amount's maximum length comes from the "amntLength" preference; a stored value that
        // is not an integer makes parseInt throw here, during onCreate.
        amountField.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(
                        Integer.parseInt(preferences.getString("amntLength"))
                )
        });
        final TextView amountWordsView = findViewById(R.id.amntWrds);
        amountField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so the words always follow the current text and the unit of
                // the last selected account.
                String words = AmountFormatter.toWords(amountField.getText().toString());
                amountWordsView.setText(words + " " + PaymentHelper.amountUnit);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
        amountField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The shown fee is cleared and the stored value reset to "0" only when a new
                // request goes out.
                if (!hasFocus) {
                    // matches("") is true only for an empty string, so an empty field neither
                    // clears the fee nor sends a lookup.
                    if (amountField.getText().toString().matches("")) {
                        return;
                    }
                    if (!"0".equals(amountField.getText().toString())
                            && !lastAmount.equals(amountField.getText().toString())) {
                        feeAmountView.setText(null);
                        setFee("0");
                        sendFeeRequest();
                    }
                }
            }
        });
        // If extras exist but hold no "mType", the toString call throws; with no extras at all,
        // the title and description stay unset.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            transType = extras.get("mType").toString();
            String screenTitle = "";
            if ("3".equals(transType)) {
                screenTitle = getResources().getString(R.string.cashIn);
                pinField.setVisibility(View.GONE);
                transDescription = getResources().getString(R.string.cashInMsg);
            } else {
                screenTitle = getResources().getString(R.string.cashOut);
                transDescription = getResources().getString(R.string.cashOutMsg);
            }
            setTitle(screenTitle);
        }
        final Button okButton = findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the destination and the amount must be non-empty before any request object
                // is built.
                if (toAccountField.getText().toString().matches("")
                        || amountField.getText().toString().matches("")) {
                    PaymentHelper.showAlert(
                            AgentActivityCIn.this,
                            "   يجب ادخال كافة البيانات "
                    );
                    return;
                }
                // This object is built before clearFocus, but it reads the field text, so its
                // amount matches whatever the fee lookup sends.
                JSONObject confirmRequest = buildRequestJson();
                String desc = transDescription;
                if ("3".equals(transType)) {
                    // A tap while the amount field still has focus first runs the fee lookup of
                    // its focus loss; a later tap confirms with the fee that lookup stored.
                    String feeAmount = lastAmount;
                    amountField.clearFocus();
                    // Example: lastAmount is "500", the amount is edited to 700 and OK is tapped
                    // while the field still has focus. feeAmount is "500", clearFocus runs the
                    // lookup, lastAmount becomes "700", and the tap returns. On the next tap the
                    // values match, and the text uses whatever fee is stored: "0" if the reply has
                    // not arrived or failed.
                    if (!feeAmount.equals(lastAmount)) {
                        return;
                    }
                    desc = transDescription + amountField.getText().toString() + " "
                            + PaymentHelper.accountCurSymbol + " مبلغ العمولة : " + getFee()
                            + " الى الحساب رقم : " + toAccountField.getText().toString();
                    PinPaymentActivity pinActivity = new PinPaymentActivity(AgentActivityCIn.this);
                    pinActivity.showPinDialog(AgentActivityCIn.this, "تاكيد", desc, confirmRequest);
                } else {
                    // The non-cash-in path needs the PIN typed on the screen, since
                    // sendConfirmRequest sends it with the check.
                    if (pinField.getText().toString().matches("")) {
                        PaymentHelper.showAlert(
                                AgentActivityCIn.this,
                                "  يجب ادخال كود تاكيد العمليات"
                        );
                        return;
                    }
                    sendConfirmRequest();
                }
            }
        });
        // Names are added in PaymentHelper.accounts order, so a spinner position is also an index
        // into that list in the listener below.
        accountSpinner = findViewById(R.id.spinner_list);
        List<String> accountNames = new ArrayList<String>();
        int i = 0;
        while (i < PaymentHelper.accounts.size()) {
            accountNames.add(PaymentHelper.accounts.get(i).getAccountId());
            i++;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this,
                R.layout.spanner_item,
                accountNames
        );
        accountSpinner.setAdapter(adapter);
        accountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> spinner, View view, int position, long id) {
                try {
                    // Selecting an account copies its fields into PaymentHelper, where
                    // buildRequestJson reads them. A failure part way leaves earlier fields
                    // updated and later ones unchanged.
                    PaymentHelper.selectedAccount = PaymentHelper.accounts.get(position).getAccountNo()
                            .toString();
                    PaymentHelper.accountSuffix = PaymentHelper.accounts.get(position).getCurCode()
                            .toString();
                    PaymentHelper.accountCurSymbol = PaymentHelper.accounts.get(position).getCurSymbol();
                    PaymentHelper.accountPrefix = PaymentHelper.accounts.get(position).getAccountId()
                            .toString();
                    PaymentHelper.amountUnit = PaymentHelper.accounts.get(position).getCurDesc()
                            .toString();
                } catch (Exception e) {
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> spinner) {
                // Falls back to the first account and copies its fields; with an empty accounts
                // list, get(0) throws.
                accountSpinner.setSelection(0);
                PaymentHelper.accountPrefix = PaymentHelper.accounts.get(0).getAccountId().toString();
                PaymentHelper.selectedAccount = PaymentHelper.accounts.get(0).getAccountNo().toString();
                PaymentHelper.accountSuffix = PaymentHelper.accounts.get(0).getCurCode().toString();
                PaymentHelper.accountCurSymbol = PaymentHelper.accounts.get(0).getCurSymbol();
                PaymentHelper.amountUnit = PaymentHelper.accounts.get(0).getCurDesc().toString();
            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Locale.US keeps the day and month names in English whatever the device language, so the
        // stored "puseTime" text has a fixed form.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM d HH:mm:ss zzz yyyy", Locale.US);
        String currentTime = dateFormat.format(Calendar.getInstance().getTime());
        preferences.put("puseTime", currentTime);
        // After stamping the time it runs the default back handling, so leaving this screen also
        // closes it.
        super.onBackPressed();
    }
}
