/*
 * Shows the user's accounts in a spinner and their transactions in a list, and fetches a live
 * balance for the chosen account through Volley POST requests. onCreate wires the views and calls
 * loadAccounts, which sends method 9, and installs a spinner listener that copies the chosen
 * account into static PaymentHelper fields. The refresh button calls loadBalance, which sends
 * method 13 and reads selectedAccountNo and selectedCurrency from those fields, so a selection has
 * to happen first. Both requests build a two-element JSON array, encrypt it through
 * PinPaymentActivity and send it with its key, each on a fresh queue that stops after its request
 * finishes. onPause writes the pause time into the preference store under puseTime, which onCreate
 * empties.
 */
package com.zaltezo.murisimobile;

import app.billing.AccountAdapter;
import app.billing.PaymentHelper;
import app.billing.PinPaymentActivity;
import app.billing.PrefStore;
import app.billing.JsonRequest;
import app.billing.RequestPayloadBuilder;
import app.billing.TransactionItem;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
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

/**
 * Holds view references plus the current request queue and progress dialog, which each load method
 * overwrites on every call.
 */
public class MyAccountsAct extends AppCompatActivity
{
    PrefStore preferences;
    ProgressDialog progressDialog;
    Button refreshButton;
    TextView balanceText;
    Spinner accountSpinner;
    /**
     * Replaced by a new queue on every loadAccounts or loadBalance call.
     */
    RequestQueue requestQueue = null;
    RecyclerView recyclerView;
    /**
     * Set to a new AccountAdapter over the parsed transactions each time an accounts reply
     * arrives.
     */
    RecyclerView.Adapter adapter;

    // 60 second timeout, no retries
    public class FixedRetryPolicy implements RetryPolicy {

        @Override
        public int getCurrentTimeout() {
            return 60000;
        }

        @Override
        public int getCurrentRetryCount() {
            return 0;
        }

        /**
         * Rethrowing makes Volley give up after the first timeout or failure, so the error
         * listener runs after at most one 60000 ms attempt.
         */
        @Override
        public void retry(VolleyError error) throws VolleyError {
            throw error;
        }
    }

    /**
     * Supplies element 0 of every request array, built from this activity.
     */
    RequestPayloadBuilder payloadBuilder;

    /**
     * Requests the account list and the transaction history in one call. The reply is expected to
     * be an array whose element 0 is the account data string and whose element 1 is the
     * transaction array. Exceptions raised while building or queueing are ignored; failures inside
     * the callbacks are handled there.
     */
    public void loadAccounts() {
        try {

            // resIP supplies the base URL, and servicePath is appended to it for both requests.
            String baseURL = preferences.getString("resIP");
            String urlAddress = baseURL + PaymentHelper.servicePath;
            // Element 0 comes from payloadBuilder and element 1 carries the call parameters; the
            // empty dates and serv_id 0 are sent exactly as written.
            JSONArray payload =new JSONArray();
            try
            {
                payload.put(payloadBuilder.buildPayload(MyAccountsAct.this));
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("fromDate", "");
                jsonObject.put("toDate", "");
                jsonObject.put("serv_id", "0");
                jsonObject.put("Lang_Id", "1");
                jsonObject.put("method", "9");
                jsonObject.put("transRandom", PaymentHelper.generateRandomNumber(20001, 7999911));
                payload.put(jsonObject);
            }catch(JSONException e){e.printStackTrace();}
            PinPaymentActivity pinPayment=new PinPaymentActivity(MyAccountsAct.this);
            // The whole array is serialised and encrypted, then paired below with encodedKey, read
            // from the same PinPaymentActivity instance after encrypt has run.
            String encryptedData=pinPayment.encrypt(payload.toString());

            JSONObject encryptedWrapper=new JSONObject();
            try {
                encryptedWrapper.put("AESK", pinPayment.encodedKey);
                encryptedWrapper.put("data", encryptedData);
            }catch(JSONException e){e.printStackTrace();}

            JSONArray request =new JSONArray();
            request.put(encryptedWrapper);

            // Builds a new queue on each call, using a HurlStack with the SSL socket factory from
            // PinPaymentActivity and no URL rewriter.
            requestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(null, PinPaymentActivity.buildSslSocketFactory(this)));

            // Request a json response from the provided URL
            JsonRequest jsonObjReq = new JsonRequest(Request.Method.POST,
                    urlAddress, request.toString(),
                    (new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {


                            try {

                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }

                                // A null or empty body skips all updates, so the spinner and the
                                // list keep their previous contents.
                                if (null != response && !response.equals("")) {
                                    JSONArray jsonArray = new JSONArray(response);

                                    // BANKACC may be absent; a null value is replaced by an empty
                                    // string before parsing.
                                    String bankAccountsFromStore = "";
                                    if (preferences.getString("BANKACC") != null) {
                                        bankAccountsFromStore = preferences.getString("BANKACC");
                                    }

                                    PaymentHelper paymentHelper = new PaymentHelper();

                                    String myAccountsFromServer = jsonArray.getString(0);
                                    // The raw account string is stored under MYACC before it is
                                    // parsed.
                                    preferences.put("MYACC", myAccountsFromServer);

                                    paymentHelper.parseAccountsWithExtra(myAccountsFromServer, bankAccountsFromStore);
                                    List<String> accountLabels = new ArrayList<String>();
                                    accountLabels.clear();
                                    // accounts is reached here through an instance but is static,
                                    // so the spinner listener in onCreate indexes this same list
                                    // by spinner position; the labels are added in list order to
                                    // keep positions and indexes matched.
                                    for (int ii = 0; ii < paymentHelper.accounts.size(); ii++) {
                                        accountLabels.add(paymentHelper.accounts.get(ii).getAccountId());
                                    }
                                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                                            MyAccountsAct.this, R.layout.spanner_item1, accountLabels);
                                    accountSpinner.setAdapter(dataAdapter);

                                    // Element 1 must be a JSON array. A status-only reply such as
                                    // [{"status":"99"}] has no element 1, so if parsing gets this
                                    // far, reading it throws JSONException into the catch below.
                                    JSONArray transactions=new JSONArray(jsonArray.getJSONArray(1).toString());
                                    // The static list is cleared so that a repeated load does not
                                    // append to earlier results.
                                    paymentHelper.transactionItems.clear();
                                    for (int i = 0; i < transactions.length(); ++i) {
                                        JSONObject jsonObject = transactions.getJSONObject(i);
                                        // Keys are read exactly as the server names them; a
                                        // missing key, or a non-numeric amount, status or TYPE,
                                        // throws JSONException and abandons the whole list.
                                        TransactionItem transaction = new TransactionItem(
                                                jsonObject.getString("TRANS_REFRENCE"),
                                                jsonObject.getString("Account"),
                                                jsonObject.getDouble("TRANS_AMOUNT"), 6776.99,
                                                jsonObject.getString("SERVICE_A_NAME"),
                                                jsonObject.getString("TRANS_DATE"), "iuiu",
                                                jsonObject.getInt("status"), jsonObject.getInt("TYPE"),
                                                jsonObject.getString("TRA_NOTE"));


                                        paymentHelper.transactionItems.add(transaction);
                                    }


                                    // The adapter receives the shared static list, so a later
                                    // clear of transactionItems changes what it holds.
                                    adapter = new AccountAdapter(MyAccountsAct.this, paymentHelper.transactionItems);
                                    recyclerView.setAdapter(adapter);

                                }


                            } catch (JSONException e) {
                                if (progressDialog != null) {

                                    progressDialog.dismiss();
                                }

                                // On a parse failure the body is re-read as an error reply whose
                                // first object carries a status. Status 99 calls
                                // showAlertThenLogin with a fixed message; any other status is
                                // only printed.
                                JSONArray replyArray = null;
                                try {
                                    replyArray = new JSONArray(response);
                                    JSONObject reply = replyArray.getJSONObject(0);
                                    String status = reply.getString("status");
                                    System.out.println("st " + status);
                                    if ("99".equals(status)) {

                                        pinPayment.showAlertThenLogin(MyAccountsAct.this,
                                                " انتهى الوقت المخصص للجلسه ..نرجوا الدخول مجددا");

                                    }

                                } catch (Exception ee) {
                                    ee.printStackTrace();
                                }

                            }

                        }

                    }),  new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // Network errors and timeouts only dismiss the dialog and show a toast; the
                    // spinner and the list keep their previous contents.
                    Toast.makeText(MyAccountsAct.this, "يوجد خطا في الاتصال", Toast.LENGTH_LONG).show();
                }

            });

            // The dialog is created before the request is queued, so the callbacks that dismiss it
            // find the field set.
            progressDialog = new ProgressDialog(MyAccountsAct.this);

            progressDialog.setMessage("   جاري تنفيذ العملية  ");
            progressDialog.show();


            // Add the request to the RequestQueue.
            requestQueue.add(jsonObjReq);
            // Once the single request completes, the queue's cache is cleared and the queue is
            // stopped, because every call builds its own queue.
            requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
                @Override
                public void onRequestFinished(Request<Object> finishedRequest) {

                    requestQueue.getCache().clear();
                    requestQueue.stop();
                }
            });
        }catch(Exception ignored){
        }


    }
    /**
     * Queries the live balance for the spinner's account, using the number and currency that
     * onItemSelected stored, and writes the result into balanceText.
     */
    public void loadBalance() {
        String baseURL = preferences.getString("resIP");
        String urlAddress = baseURL + PaymentHelper.servicePath;
        JSONArray payload =new JSONArray();
        try
        {
            payload.put(payloadBuilder.buildPayload(MyAccountsAct.this));
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("AccountNo", PaymentHelper.selectedAccountNo);
            jsonObject.put("curCode", PaymentHelper.selectedCurrency);
            jsonObject.put("method", "13");
            jsonObject.put("transRandom", PaymentHelper.generateRandomNumber(35001, 900000));
            jsonObject.put("Lang_Id", "1");
            // Lang_Id defaults to 1 and becomes 2 only when languageCode is exactly EN.
            if ("EN".equals(PaymentHelper.languageCode)){
                jsonObject.put("Lang_Id","2");
            }
            payload.put(jsonObject);
        }catch(JSONException e){e.printStackTrace();}
        // Disabled while the request is in flight. The JSON-error and network-error paths
        // re-enable it, but any handled reply leaves it disabled until a new spinner selection
        // with a non-zero status enables it.
        refreshButton.setEnabled(false);
        PinPaymentActivity pinPayment=new PinPaymentActivity(MyAccountsAct.this);
        String encryptedData=pinPayment.encrypt(payload.toString());

        JSONObject encryptedWrapper=new JSONObject();
        try {
            encryptedWrapper.put("AESK", pinPayment.encodedKey);
            encryptedWrapper.put("data", encryptedData);
        }catch(JSONException e){e.printStackTrace();}

        JSONArray request =new JSONArray();
        request.put(encryptedWrapper);

        requestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(null, PinPaymentActivity.buildSslSocketFactory(this)));

        // Request a json response from the provided URL
        JsonRequest jsonObjReq = new JsonRequest(Request.Method.POST,
                urlAddress, request.toString(),
                (new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {


                        try {

                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }

                            if (null != response && !response.equals("")) {
                                JSONArray jsonArray = new JSONArray(response);
                                JSONObject reply = jsonArray.getJSONObject(0);
                                String status = reply.getString("status");

                                // Status 1 carries the balance, 99 goes to showAlertThenLogin, and
                                // any other status shows the server's MSG text in an alert.
                                if ("1".equals(status)) {

                                    balanceText.setText(reply.getString("balance"));



                                } else {
                                    if ("99".equals(status)) {
                                        pinPayment.showAlertThenLogin(MyAccountsAct.this,
                                                " انتهى الوقت المخصص للجلسه ..نرجوا الدخول مجددا");

                                    } else {
                                        PaymentHelper.showAlert(MyAccountsAct.this, reply.getString("MSG"));
                                    }

                                }

                            }


                        } catch (JSONException e) {
                            // A malformed reply is handled like a connection error: the button is
                            // re-enabled, the dialog dismissed and a toast shown.
                            refreshButton.setEnabled(true);
                            if (progressDialog != null) {

                                progressDialog.dismiss();
                            }
                            Toast.makeText(MyAccountsAct.this, "يوجد خطا في الاتصال", Toast.LENGTH_LONG).show();


                        }

                    }

                }),  new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                refreshButton.setEnabled(true);
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }catch(Exception ignored){}
                Toast.makeText(MyAccountsAct.this, "  يوجد خطا في الاتصال", Toast.LENGTH_LONG).show();
            }

        });

        progressDialog = new ProgressDialog(MyAccountsAct.this);

        progressDialog.setMessage("   جاري تنفيذ العملية  ");
        // Unlike in loadAccounts, this dialog cannot be cancelled, so the user waits for a reply
        // or for the 60000 ms timeout.
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Only this request uses FixedRetryPolicy; loadAccounts keeps the default policy of
        // JsonRequest.
        jsonObjReq.setRetryPolicy(new FixedRetryPolicy());


        // Add the request to the RequestQueue.
        requestQueue.add(jsonObjReq);
        requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> finishedRequest) {

                requestQueue.getCache().clear();
                requestQueue.stop();
            }
        });

    }

    @Override
    public void onBackPressed() {
        try {

            // finish runs before the default back handling, and any exception it throws is
            // ignored.
            finish();
        }catch(Exception ignored){}
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_accounts);
        // The store opened with prefName must exist before loadAccounts reads resIP.
        preferences = new PrefStore(this, PaymentHelper.prefName);
        payloadBuilder=new RequestPayloadBuilder();


        try{
            // puseTime is emptied on creation and set again by onPause.
            preferences.put("puseTime","" );

            balanceText= findViewById(R.id.bal);

            refreshButton= findViewById(R.id.refreshBal);
            // Stays hidden until a selected account has a non-zero status.
            refreshButton.setVisibility(View.INVISIBLE);
            accountSpinner =findViewById(R.id.spinner_list);

            // Only EN changes the title and the button text; any other code keeps the layout's
            // defaults.
            if ("EN".equals(PaymentHelper.languageCode)){
                setTitle(getResources().getString(R.string.myAccountsE));
                refreshButton.setText(getResources().getString(R.string.queryBalE));

            }
            PaymentHelper.transactionItems.clear();
            recyclerView = findViewById(R.id.recyclerView1);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            // Runs before the spinner listener is attached. Volley delivers the reply on the main
            // thread after onCreate returns, so the listener is in place by the time the adapter
            // is set.
            loadAccounts();

            accountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
                {
                    try {

                        // Copies the selected account's fields into the static PaymentHelper
                        // fields that loadBalance reads; position indexes PaymentHelper.accounts,
                        // which matches the label order built in loadAccounts.
                        PaymentHelper.selectedBalance = PaymentHelper.accounts.get(position).getBalance().toString();
                        PaymentHelper.selectedAccountId = PaymentHelper.accounts.get(position).getAccountId().toString();
                        PaymentHelper.selectedCurrency = PaymentHelper.accounts.get(position).getCurCode().toString();
                         PaymentHelper.selectedAccountNo = PaymentHelper.accounts.get(position).getAccountNo().toString();
                        String status = PaymentHelper.accounts.get(position).getStatus().toString();

                        balanceText.setText(PaymentHelper.selectedBalance);
                        // Status 0 shows the stored balance and hides refresh. Any other status
                        // blanks the balance and offers refresh, so the value has to come from
                        // loadBalance.
                        if ("0".equals( status)){
                            refreshButton.setVisibility(View.INVISIBLE);
                        }else {
                            refreshButton.setVisibility(View.VISIBLE);
                            balanceText.setText("");
                            refreshButton.setEnabled(true);


                        }
                    }catch(Exception ignored){}
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView)
                {
                    // Falls back to the first account, which requires PaymentHelper.accounts to
                    // hold at least one entry.
                    accountSpinner.setSelection(0);
                    PaymentHelper.selectedAccountNo = PaymentHelper.accounts.get(0).getAccountNo().toString();
                    PaymentHelper.selectedBalance = PaymentHelper.accounts.get(0).getBalance().toString();
                    PaymentHelper.selectedAccountId = PaymentHelper.accounts.get(0).getAccountId().toString();
                    PaymentHelper.selectedCurrency = PaymentHelper.accounts.get(0).getCurCode().toString();
                    String status = PaymentHelper.accounts.get(0).getStatus().toString();
                    balanceText.setText(PaymentHelper.selectedBalance);
                    // Unlike onItemSelected, a non-zero status here keeps the stored balance on
                    // screen and leaves the button's enabled state unchanged.
                    if ("0".equals(status)){
                        refreshButton.setVisibility(View.INVISIBLE);
                    }else {
                        refreshButton.setVisibility(View.VISIBLE);
                    }

                }

            });


            refreshButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    loadBalance();
                }




            });





        }catch(Exception ignored){}

    }
    @Override
    protected void onPause()
    {
        super.onPause();
        try {
            String pauseTime = "";

            // Any open progress dialog is closed when the activity leaves the foreground.
            if (progressDialog != null) {

                progressDialog.dismiss();
            }
            // The pause moment is stored as text in the US-locale pattern EEE MMM d HH:mm:ss zzz
            // yyyy, so day and month names are English whatever the device locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM d HH:mm:ss zzz yyyy", Locale.US);

            Calendar cal = Calendar.getInstance();
            pauseTime = dateFormat.format(cal.getTime());

            preferences.put("puseTime", pauseTime);
        }catch(Exception ignored){}
    }





    @Override
    protected void onStop()
    {
        super.onStop();
    }



}
