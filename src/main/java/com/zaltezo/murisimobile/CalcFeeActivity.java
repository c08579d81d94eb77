/*
 * Lets the user pick a fee-bearing service and enter an amount, then asks the server for the fee
 * and shows it. onCreate parses the stored service list, keeps the entries whose subtitle is "1"
 * in PaymentHelper.feeServices and fills the spinner from them. Selecting an item writes
 * PaymentHelper.selectedServiceId, which sendFeeRequest later reads. sendFeeRequest encrypts a
 * two-element JSON array, wraps it with the key and posts it through a fresh Volley queue with one
 * attempt and a 60 second timeout. onPause records when the screen was left in pref "puseTime" and
 * then closes the screen.
 */
package com.zaltezo.murisimobile;

import app.billing.JsonRequest;
import app.billing.PaymentHelper;
import app.billing.PinPaymentActivity;
import app.billing.PrefStore;
import app.billing.RequestPayloadBuilder;
import app.billing.ConfigItem;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalcFeeActivity extends AppCompatActivity {
	
	Spinner serviceSpinner;
	Button execButton;
	TextView feeAmountView;
	ProgressDialog progressDialog;
	EditText amountInput;
	PrefStore preferences ;
	RequestPayloadBuilder payloadBuilder;
	
	public void sendFeeRequest(){

		// The button stays disabled until the error callback, a text edit or a spinner selection
		// re-enables it. A successful reply does not re-enable it.
		execButton.setEnabled(false);

		// The target URL is the server base stored under pref "resIP" followed by the helper's
		// service path.
		String url = preferences.getString("resIP") + PaymentHelper.servicePath;
		JSONArray payload = new JSONArray();
		try {
			// Element 0 is the common payload from the builder and element 1 is this fee request
			// with method "16".
			payload.put(payloadBuilder.buildPayload(CalcFeeActivity.this));
			JSONObject feeRequest = new JSONObject();
			feeRequest.put("Amount", amountInput.getText().toString());
			feeRequest.put("serv_id", PaymentHelper.selectedServiceId);
			feeRequest.put("Lang_Id", "1");
			feeRequest.put("method", "16");
			feeRequest.put("transRandom", PaymentHelper.generateRandomNumber(6001, 69999));
			payload.put(feeRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PinPaymentActivity encryptor = new PinPaymentActivity(CalcFeeActivity.this);
		// encodedKey is read only after encrypt() and sent as "AESK" next to the ciphertext in
		// "data".
		String encryptedData = encryptor.encrypt(payload.toString());
		JSONObject wrapper = new JSONObject();
		try {
			wrapper.put("AESK", encryptor.encodedKey);
			wrapper.put("data", encryptedData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONArray body = new JSONArray();
		body.put(wrapper);
		// Each call builds its own queue over an HTTP stack with a null URL rewriter and the app's
		// SSL socket factory. The finished listener below stops that queue.
		HurlStack httpStack = new HurlStack(null, PinPaymentActivity.buildSslSocketFactory(CalcFeeActivity.this));
		final RequestQueue queue = Volley.newRequestQueue(getApplicationContext(), httpStack);

		JsonRequest req = new JsonRequest(
				Request.Method.POST, 
				url, body.toString(), 
				new Response.Listener<String>() {
					@Override
		  			public void onResponse(String response) {

						try{
							progressDialog.dismiss();
							// A null or empty reply only dismisses the dialog and leaves the fee
							// text unchanged.
							if(response!=null&&!response.equals(""))
							{

								JSONObject reply=new JSONObject(response);
								// A successful reply is a JSON object whose "result" string is
								// shown as the fee.
								feeAmountView.setText(reply.getString("result"));


							}
						}catch (JSONException j) {
							// If the reply is not an object or lacks "result", it is reparsed as
							// an array. A "status" of "99" in the first entry shows an alert, and
							// any other status is ignored apart from the console print.
							progressDialog.dismiss();
						try {

							JSONArray jsArray = new JSONArray(response);
							JSONObject firstEntry = jsArray.getJSONObject(0);
							String status =(firstEntry.getString("status"));
							System.out.println("st "+status);
							if("99".equals(status)){
								PaymentHelper.showAlert(CalcFeeActivity.this, " انتهى الوقت المخصص للجلسه ..نرجوا الدخول مجددا");
							}

								} catch (Exception e) {
									e.printStackTrace();
								}
						}
					}
				},
					new Response.ErrorListener() {
		  			@Override
		  			public void onErrorResponse(VolleyError error) {
		  				// On a network or timeout error, the dialog is closed, the button is
		  				// re-enabled for another try and a toast is shown.
		  				progressDialog.dismiss();
						execButton.setEnabled(true);
		  				Toast.makeText(CalcFeeActivity.this, "  يوجد خطا في الاتصال", Toast.LENGTH_LONG).show();
		  			}
					});
		// The dialog is assigned before queue.add, so the callbacks dismiss this instance.
		progressDialog = new ProgressDialog(CalcFeeActivity.this);
		progressDialog.setMessage("   جاري تنفيذ العملية  ");
		progressDialog.show();
				// The custom policy gives one attempt with a 60 second timeout and no retries.
				req.setRetryPolicy(new FeeRetryPolicy());
		queue.add(req);
		queue.addRequestFinishedListener(new  RequestQueue.RequestFinishedListener <Object>() {
			@Override
			public void onRequestFinished(Request<Object> request) {
				// Once the request finishes, the cache is cleared and the per-call queue is
				// stopped so its threads do not stay running.
				queue.getCache().clear();
				queue.stop();
			}
		});
		
	}		
	
	// single attempt with a 60 second timeout
	public class FeeRetryPolicy implements RetryPolicy{
		@Override
		public int getCurrentTimeout() {
			return 60000;
		}

		@Override
		public int getCurrentRetryCount() {
			return 0;
		}

		@Override
		public void retry(VolleyError error) throws VolleyError {
			// Rethrowing ends the request at once and hands the error to the error listener.
			throw(error);
		}
	}
	
@Override
public boolean dispatchTouchEvent(MotionEvent ev) {
    // The EditText check uses the focus from before the touch is dispatched. The bounds test below
    // uses the focus as it is afterwards.
    View view = getCurrentFocus();
    boolean ret = super.dispatchTouchEvent(ev);
    try{
    if ( view instanceof EditText) { 
        View w = getCurrentFocus();
        int scrcoords[] = new int[2];
        w.getLocationOnScreen(scrcoords);
        // The raw screen point is mapped into the parent's coordinates. For example, with the view
        // at screen x 100, left 20 and raw x 150, x is 150 + 20 - 100 = 70, which is inside when
        // 20 <= 70 < right.
        float x = ev.getRawX() + w.getLeft() - scrcoords[0];
        float y = ev.getRawY() + w.getTop() - scrcoords[1];
        // The keyboard is hidden only when a finger is lifted outside the focused field. Any
        // exception, such as a null focus, is swallowed.
        if (ev.getAction() == MotionEvent.ACTION_UP  && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom()) ) {
        		InputMethodManager keyboard = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); // HideKeyboard
        	    keyboard.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

    }
    } catch (Exception e) {}
    return ret;
} 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calc_fee);
		try {
		preferences = new PrefStore(CalcFeeActivity.this, PaymentHelper.prefName);
		// Creation clears the stored pause time, and onPause writes it again.
		preferences.put("puseTime", "");
		payloadBuilder=new RequestPayloadBuilder();
		execButton=findViewById(R.id.exec_btn);
		serviceSpinner=findViewById(R.id.spinner_list);
		amountInput=findViewById(R.id.amount);
		feeAmountView=findViewById(R.id.FEEAMNT);
		
		// The stored "SERVICESREP" string is parsed into PaymentHelper.serviceList.
		PaymentHelper.parseServiceList(preferences.getString("SERVICESREP"));
		// Clearing first stops repeated onCreate calls from duplicating fee services.
		PaymentHelper.feeServices.clear();
		for (int j = 0; j < PaymentHelper.serviceList.size(); j++) {
			// Only services whose subtitle is "1" are offered for fee calculation.
			if("1".equals(PaymentHelper.serviceList.get(j).getSubtitle())){
		   		ConfigItem feeService=new ConfigItem(PaymentHelper.serviceList.get(j).getId(),PaymentHelper.serviceList.get(j).getTitle(),"1");
		   		PaymentHelper.feeServices.add(feeService);
			}
		}
		String serviceTitles[]=new String[PaymentHelper.feeServices.size()];
		for (int i = 0; i < PaymentHelper.feeServices.size(); i++) {
			serviceTitles[i]=PaymentHelper.feeServices.get(i).getTitle();
			}
		
		 // Titles are added in the same order as feeServices, so a spinner position is also an
		 // index into that list.
		 serviceSpinner.setAdapter(new ArrayAdapter<String>(CalcFeeActivity.this, R.layout.spanner_item1, serviceTitles)); 

		 amountInput.addTextChangedListener(new TextWatcher(){
		 @Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		
		@Override
		public void afterTextChanged(Editable s) {
			// Any edit to the amount re-enables the button that sendFeeRequest disabled.
			execButton.setEnabled(true);
		}
		 });
		 							
		execButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// matches("") is true only for empty text, so an amount of spaces still
					// passes.
					if(amountInput.getText().toString().matches("")){
						PaymentHelper.showAlert(CalcFeeActivity.this, "   يجب ادخال المبلغ");
						return;
					}
					// In offline mode an alert is shown and no request is sent.
					if("offline".equals(PaymentHelper.connectionMode)){
						PaymentHelper.showAlert(CalcFeeActivity.this, "يجب ان تكون متصلا بانترنت");
					}else{
						sendFeeRequest();
					}
					
					}

	 					
				});	
		
		
		serviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){


			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
				try {
					execButton.setEnabled(true);
					// The position indexes feeServices directly. Errors such as an out-of-range
					// index are silently ignored.
					PaymentHelper.selectedServiceId=PaymentHelper.feeServices.get(position).getId().toString();
					System.out.println("position    "+PaymentHelper.selectedServiceId);
				} catch (Exception e) { }
				
				}
			

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// With nothing selected, the service falls back to the first fee service.
				PaymentHelper.selectedServiceId=PaymentHelper.feeServices.get(0).getId().toString();
			}
		});
	} catch (Exception e) {
	}
	
	}
	
	@Override
	protected void onPause() {
		super.onPause();try {
			// Both dialogs are closed so they do not outlive the window being paused.
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
			if(PaymentHelper.currentDialog!=null){
				PaymentHelper.currentDialog.dismiss();
			}

		// store the time the screen was left
		final DateFormat dateFormat = new SimpleDateFormat("EEE MMM d HH:mm:ss zzz yyyy", Locale.US);
		// The time is formatted with pattern "EEE MMM d HH:mm:ss zzz yyyy" in the US locale.
		final String pauseTime = dateFormat.format(Calendar.getInstance().getTime());
		preferences.put("puseTime", pauseTime);
		} catch (Exception e) {}
		// Calling onBackPressed here closes the screen whenever it is paused.
		super.onBackPressed();
	}
	
}
