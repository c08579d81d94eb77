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

/**
 * Fetches the user's transactions from the server and lists them.
 */
public class MyTransaction extends AppCompatActivity{
    PaymentHelper config;
    RequestPayloadBuilder requestBuilder;
    RecyclerView.Adapter adapter;
    RecyclerView recyclerView;
    PrefStore storage;
    ProgressDialog progressDialog;

    /**
     * Builds [header from requestBuilder, query object], encrypts that text, and posts [{"AESK":
     * key, "data": ciphertext}] to resIP + prefKey.
     */
    public void loadTransactions(){
        String ips = storage.getString("resIP");
        final String csUrl = ips+config.prefKey;
        JSONArray smsObj = new JSONArray();
        final JSONObject dataToSend = new JSONObject();
        JSONArray ytrArr = new JSONArray();

        try {
            ytrArr.put(requestBuilder.buildPayload(this));
            JSONObject jback = new JSONObject();
            jback.put("AgentUserID", storage.getString("UserId"));
            jback.put("serv_id","2");
            jback.put("AccountNo", config.slotConst+config.dash+config.slotFinal);
            // The last 90 days up to today.
            SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
            Calendar from = Calendar.getInstance();
            from.add(Calendar.DAY_OF_MONTH, -90);
            jback.put("FromDate", day.format(from.getTime()));
            jback.put("ToDate", day.format(Calendar.getInstance().getTime()));
            jback.put("Lang_Id", "1");
            // Lang_Id defaults to "1". "EN" overwrites the same key with "2".
            if("EN".equals(config.languageCode)) {
                jback.put("Lang_Id", "2");
            }
            jback.put("method","4");
            jback.put("transRandom", config.generateRandomNumber(50001, 999999));
            ytrArr.put(jback);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PinPaymentActivity paPayObj = new PinPaymentActivity(this);
        String dataPay = paPayObj.encrypt(ytrArr.toString());
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("AESK", paPayObj.encodedKey);
            jobj.put("data", dataPay);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        smsObj.put(jobj);

        // A new queue on every call, using the socket factory from PinPaymentActivity for its SSL
        // setup.
        final RequestQueue queue = Volley.newRequestQueue(this, new HurlStack(null, PinPaymentActivity.buildSslSocketFactory(this)));
        JsonRequest req = new JsonRequest(Request.Method.POST, csUrl, smsObj.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{
                    progressDialog.dismiss();
                    if (response!= null && !response.equals("")){
                        JSONArray jArray = new JSONArray(response);
                        for(int i=0; i< jArray.length(); i++){
                            JSONObject obj = jArray.getJSONObject(i);
                            // A missing or mistyped field in any entry throws. No adapter is set,
                            // the error toast shows, and entries added before the failure stay in
                            // optionList.
                            TransactionItem item = new TransactionItem(obj.getString("TRANS_REFRENCE"), obj.getString("to_Account"), obj.getDouble("TRANS_AMOUNT"), obj.getDouble("FEE_AMOUNT"), obj.getString("SERVICE_A_NAME"),
                                    obj.getString("TRANS_DATE"), obj.getString("REMIT_CODE"), obj.getInt("status"), obj.getInt("TRANS_TYPE"), obj.getString("MOBILE"));
                            // Appends to the shared optionList. onCreate clears it first, so each
                            // opening of the screen starts empty.
                            config.optionList.add(item);
                        }

                        adapter = new TransactionAdapter(MyTransaction.this, config.optionList);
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
                        progressDialog.dismiss();
                        Toast.makeText(MyTransaction.this, "Error يوجد خطا في الاتصال", Toast.LENGTH_LONG).show();
                    }
                }
        );

        // Shown before the request is queued, so it is visible while the call runs. Both listeners
        // dismiss it.
        progressDialog = new ProgressDialog(MyTransaction.this);
        progressDialog.setMessage("   جاري تنفيذ العملية  ");
        progressDialog.show();
        queue.add(req);
        // Clears this queue's cache after the request finishes, so the response is not reused by a
        // later request.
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
        // Clears entries from an earlier visit before loading.
        PaymentHelper.optionList.clear();

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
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
        progressDialog.dismiss();
        // Pausing runs back navigation, so this screen closes when it goes to the background.
        super.onBackPressed();
    }
}
