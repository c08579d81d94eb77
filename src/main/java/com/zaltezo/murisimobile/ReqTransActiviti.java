/*
 * Fetches the customer's earlier requests from the server and lists them. onCreate sets up the
 * RecyclerView and PrefStore, then calls fetchRequests once. That method builds a two-part JSON
 * array (an auth payload and a method 21 query), encrypts it with PinPaymentActivity and posts the
 * ciphertext with its key to the stored resIP address. Each reply refills the static
 * PaymentHelper.transactionItems list, which any other code using it also sees, and attaches a new
 * RequestAdapter. The one-shot queue and single-attempt retry policy mean a failure is reported at
 * once with a toast.
 */
package com.zaltezo.murisimobile;

import app.billing.JsonRequest;
import app.billing.PaymentHelper;
import app.billing.PinPaymentActivity;
import app.billing.PrefStore;
import app.billing.RequestAdapter;
import app.billing.RequestPayloadBuilder;
import app.billing.TransactionItem;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReqTransActiviti extends AppCompatActivity {
    ProgressDialog progressDialog;
    RequestPayloadBuilder requestFactory;
    RecyclerView recyclerView;
    /**
     * Replaced on every successful reply rather than updated in place.
     */
    RecyclerView.Adapter adapter;
    PrefStore prefs;
    PaymentHelper appState;

    /**
     * Requires prefs and requestFactory to be set, which onCreate does first. The URL is the
     * stored resIP value with PaymentHelper.servicePath appended.
     */
    public void fetchRequests() {
        String requestUrl = prefs.getString("resIP")+PaymentHelper.servicePath;
        JSONArray mainArray = new JSONArray();
        try {
            JSONObject authPayload = requestFactory.buildPayload(ReqTransActiviti.this);
            // Order matters in this array: the auth payload is element 0 and the query is element
            // 1.
            mainArray.put(authPayload);

            JSONObject request = new JSONObject();
            request.put("Lang_Id", "1");
            request.put("method", "21");
            // transRandom comes from PaymentHelper.generateRandomNumber with bounds 6001 and 69999
            // and is drawn anew on each call.
            request.put("transRandom", PaymentHelper.generateRandomNumber(6001, 69999));
            mainArray.put(request);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        PinPaymentActivity encryptor = new PinPaymentActivity(this);
        // The whole array is encrypted as one string, and the key sent beside it is read from the
        // same encryptor instance, so both fields must come from one object.
        String encryptedPayload = encryptor.encrypt(mainArray.toString());
        JSONObject finalObject = new JSONObject();
        try {
            finalObject.put("AESK", encryptor.encodedKey);
            finalObject.put("data", encryptedPayload);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The body actually sent is a one-element array wrapping the object that holds AESK and
        // data.
        JSONArray finalArray = new JSONArray();
        finalArray.put(finalObject);

        HurlStack httpStack = new HurlStack(null, PinPaymentActivity.buildSslSocketFactory(this));
        final RequestQueue apiRequestQueue = Volley.newRequestQueue(getApplicationContext(), httpStack);

        JsonRequest jsonRequest = new JsonRequest(
                Request.Method.POST,
                requestUrl,
                finalArray.toString(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            // A null or empty reply only closes the spinner and leaves the current
                            // list and adapter untouched.
                            if (response != null && !response.equals("")) {
                                JSONArray responseArray = new JSONArray(response);
                                System.out.println("response " + responseArray.toString());
                                // The shared list is cleared before parsing. If an entry is bad,
                                // the list keeps only the entries before it and the adapter is not
                                // replaced.
                                PaymentHelper.transactionItems.clear();
                                for (int i = 0; i < responseArray.length(); i++) {
                                    JSONObject transaction = responseArray.getJSONObject(i);
                                    // REQ_TYPE is read twice, as text and as an int, so it must be
                                    // numeric. TRANS_AMOUNT must be a number, and the fourth
                                    // argument is always 0.0.
                                    TransactionItem item = new TransactionItem(transaction.getString("TRANS_CODE"), transaction.getString("FROM_ACCOUNT"),
                                            transaction.getDouble("TRANS_AMOUNT"), 0.0, transaction.getString("REQ_TYPE"), transaction.getString("TRANS_DATE"), transaction.getString("statusDesc")
                                            , transaction.getInt("status"), transaction.getInt("REQ_TYPE"), transaction.getString("BEN_NAME"));
                                    PaymentHelper.transactionItems.add(item);
                                }
                                adapter = new RequestAdapter(ReqTransActiviti.this, PaymentHelper.transactionItems);
                                recyclerView.setAdapter(adapter);
                            }
                        } catch (JSONException e) {
                            System.out.println("JSONException " + e.getMessage());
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
                        } catch (Exception e) {
                        }
                        Toast.makeText(ReqTransActiviti.this, "  يوجد خطا في الاتصال", Toast.LENGTH_LONG).show();
                    }
                }
        );
        progressDialog = new ProgressDialog(ReqTransActiviti.this);
        progressDialog.setMessage("   جاري تنفيذ العملية  ");
        progressDialog.show();
        // NoRetryPolicy makes this a single 60-second attempt, unlike the retrying policy used for
        // registration.
        jsonRequest.setRetryPolicy(new NoRetryPolicy());
        apiRequestQueue.add(jsonRequest);
        // Clears and stops the per-call queue once its single request is done.
        apiRequestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                apiRequestQueue.getCache().clear();
                apiRequestQueue.stop();
            }
        });
    }


    // Single attempt with a 60-second timeout; any failure is passed straight back.
    public class NoRetryPolicy implements RetryPolicy {
        @Override
        public int getCurrentTimeout() {
            // The same timeout is returned for every attempt, which here means only the first.
            return 60000;
        }

        @Override
        public int getCurrentRetryCount() {
            // Stays 0 because retry never lets a second attempt start.
            return 0;
        }

        @Override
        public void retry(VolleyError error) throws VolleyError {
            throw error;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_req_trans);
        recyclerView = findViewById(R.id.recyclerView1);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        setTitle("طلبات العميل");
        prefs = new PrefStore(this, PaymentHelper.prefName);
        prefs.put("puseTime", "");
        requestFactory = new RequestPayloadBuilder();
        // Runs on every creation, including recreation after rotation, since nothing is kept
        // across instances.
        fetchRequests();
    }
}
