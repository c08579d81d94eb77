/*
 * Fetches recent transactions for the stored UserId from the server and lists them. onCreate
 * empties the shared PaymentHelper.transactionItems, sets up the RecyclerView and calls
 * loadTransactions. That method builds a two-part JSON request, encrypts it through
 * PinPaymentActivity and posts it with Volley on a fresh queue. The response callback parses each
 * row into a TransactionItem, appends it to the shared list, and only then attaches a
 * TransactionAdapter. A progress dialog spans the request and is dismissed on the response, error
 * and pause paths.
 */
package com.zaltezo.murisimobile;

import app.billing.JsonRequest;
import app.billing.PaymentHelper;
import app.billing.PinPaymentActivity;
import app.billing.PrefStore;
import app.billing.RequestPayloadBuilder;
import app.billing.TransactionAdapter;
import app.billing.TransactionItem;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTransaction extends AppCompatActivity{
    RequestPayloadBuilder requestBuilder;
    RecyclerView.Adapter adapter;
    RecyclerView recyclerView;
    PrefStore storage;
    ProgressDialog progressDialog;

    /**
     * Builds [header from requestBuilder, query object], encrypts that text, and posts [{"AESK":
     * key, "data": ciphertext}] to resIP + servicePath.
     */
    public void loadTransactions(){
        String serverIp = storage.getString("resIP");
        final String url = serverIp+PaymentHelper.servicePath;
        JSONArray finalContent = new JSONArray();
        JSONArray multiRequest = new JSONArray();

        try {
            multiRequest.put(requestBuilder.buildPayload(this));
            JSONObject request = new JSONObject();
            request.put("AgentUserID", storage.getString("UserId"));
            request.put("serv_id","2");
            // The account is fromAccountId and fromCurCode joined by PaymentHelper.dash, read from
            // PaymentHelper static fields at call time.
            request.put("AccountNo", PaymentHelper.fromAccountId+PaymentHelper.dash+PaymentHelper.fromCurCode);
            // The last 90 days up to today.
            SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
            Calendar from = Calendar.getInstance();
            from.add(Calendar.DAY_OF_MONTH, -90);
            request.put("FromDate", dayFormat.format(from.getTime()));
            request.put("ToDate", dayFormat.format(Calendar.getInstance().getTime()));
            request.put("Lang_Id", "1");
            // Lang_Id defaults to "1" and becomes "2" only when languageCode is exactly "EN", so
            // "en" keeps "1".
            if("EN".equals(PaymentHelper.languageCode)) {
                request.put("Lang_Id", "2");
            }
            request.put("method","4");
            request.put("transRandom", PaymentHelper.generateRandomNumber(50001, 999999));
            multiRequest.put(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PinPaymentActivity pinPayment = new PinPaymentActivity(this);
        // encodedKey is read from this same instance after encrypt, pairing the key with the
        // ciphertext it produced.
        String encryptedData = pinPayment.encrypt(multiRequest.toString());
        JSONObject finalObject = new JSONObject();
        try {
            finalObject.put("AESK", pinPayment.encodedKey);
            finalObject.put("data", encryptedData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        finalContent.put(finalObject);

        // A new queue is made on each call, with an HTTPS stack built on the socket factory from
        // PinPaymentActivity. It is stopped once this request finishes.
        final RequestQueue queue = Volley.newRequestQueue(this, new HurlStack(null, PinPaymentActivity.buildSslSocketFactory(this)));
        JsonRequest req = new JsonRequest(Request.Method.POST, url, finalContent.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{
                    progressDialog.dismiss();
                    // A null or empty body only dismisses the dialog. No adapter is set and no
                    // message is shown.
                    if (response!= null && !response.equals("")){
                        JSONArray rows = new JSONArray(response);
                        for(int i=0; i< rows.length(); i++){
                            JSONObject obj = rows.getJSONObject(i);
                            // A missing or mistyped field in any entry throws. No adapter is set,
                            // the error toast shows, and entries added before the failure stay in
                            // transactionItems.
                            TransactionItem item = new TransactionItem(obj.getString("TRANS_REFRENCE"), obj.getString("to_Account"), obj.getDouble("TRANS_AMOUNT"), obj.getDouble("FEE_AMOUNT"), obj.getString("SERVICE_A_NAME"),
                                    obj.getString("TRANS_DATE"), obj.getString("REMIT_CODE"), obj.getInt("status"), obj.getInt("TRANS_TYPE"), obj.getString("MOBILE"));
                            // Appends to the shared transactionItems. onCreate clears it first, so each
                            // opening of the screen starts empty.
                            PaymentHelper.transactionItems.add(item);
                        }

                        // Created only after every row parses, over the shared list itself.
                        adapter = new TransactionAdapter(MyTransaction.this, PaymentHelper.transactionItems);
                        recyclerView.setAdapter(adapter);
                    }
                }catch (JSONException jex){
                    progressDialog.dismiss();
                    Toast.makeText(MyTransaction.this, "يوجد خطا في الاتصال", Toast.LENGTH_LONG).show();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP failures land here. The list stays empty because
                        // nothing was added.
                        progressDialog.dismiss();
                        Toast.makeText(MyTransaction.this, "Error يوجد خطا في الاتصال", Toast.LENGTH_LONG).show();
                    }
                }
        );

        // Created before the request is queued, so every callback has a dialog to dismiss.
        progressDialog = new ProgressDialog(MyTransaction.this);
        progressDialog.setMessage("   جاري تنفيذ العملية  ");
        progressDialog.show();
        queue.add(req);
        // Registered after add, which still catches this request because completion is reported
        // later. Clearing and stopping then retire this queue, since each load builds its own.
        queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                queue.getCache().clear();
                queue.stop();
            }
        });
    }

    @Override
    public void onBackPressed(){
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_trans);
        storage = new PrefStore(this, PaymentHelper.prefName);
        storage.put("puseTime", "");
        requestBuilder = new RequestPayloadBuilder();
        PaymentHelper.transactionItems.clear();

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        loadTransactions();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.seach_menu, menu);
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // progressDialog is assigned during onCreate's call to loadTransactions, so this closes a
        // dialog still showing when the screen is left.
        progressDialog.dismiss();
        super.onBackPressed();
    }
}
