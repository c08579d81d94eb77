/*
 * Changes either the password or, when extra "type" is "2", the PIN. The "type" and "title" extras
 * choose the labels, and languageCode "EN" switches them to English resources. Pressing OK checks
 * that all three fields are filled and that the new value matches the confirmation. It then builds
 * a method "12" request and passes it to PinPaymentActivity.showPinDialog with a confirmation
 * title and prompt. onPause closes the screen.
 */
package com.zaltezo.murisimobile;

import app.billing.PaymentHelper;
import app.billing.PinPaymentActivity;
import app.billing.PrefStore;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class ChngPassActivity extends AppCompatActivity {
	EditText oldPassInput;
	EditText confirmPassInput;
	EditText newPassInput;
	PrefStore preferences ;
	PaymentHelper appState;
	String passType;
	String title;
	
	/**
	 * The request carries "type", "new" and "current"; the confirmation field is checked locally
	 * and not sent. transRandom comes from generateRandomNumber(4000, 501099).
	 */
	public JSONObject buildChangeRequest(){
		JSONObject request=new JSONObject();
		try {
			request = new JSONObject();
			request.put("type",passType);
			request.put("new",newPassInput.getText().toString());
			request.put("current",oldPassInput.getText().toString());
			request.put("Lang_Id","1");
			request.put("method","12");
			request.put("transRandom",PaymentHelper.generateRandomNumber(4000, 501099));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return request;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_chng_pass);
        // Without extras, passType and title stay null. The title is then null and the password
        // labels are used.
        Bundle extras = getIntent().getExtras();
        if(extras !=null)
        {
        	passType= extras.getString("type");
        	title= extras.getString("title");

        }
		Button okButton=findViewById(R.id.ok_button);
		oldPassInput=findViewById(R.id.oldPass);
		newPassInput=findViewById(R.id.newPass);
		confirmPassInput=findViewById(R.id.confPass);
		TextView oldPassLabel=findViewById(R.id.oldPassL);
		TextView newPassLabel=findViewById(R.id.newPassL);
		TextView confPassLabel=findViewById(R.id.confPassL);
		setTitle(title);

		preferences = new PrefStore(this, appState.prefName);
		preferences.put("puseTime", "");
		// Type "2" switches to PIN labels and hints, and only the English branch also relabels the
		// button. Any other type with "EN" gets English password labels, and otherwise the
		// layout's own texts remain.
		if("2".equals(passType)){
			if("EN".equals(appState.languageCode)){
				oldPassLabel.setText(getResources().getString(R.string.oldPinE));
				newPassLabel.setText(getResources().getString(R.string.newPinE));
				confPassLabel.setText(getResources().getString(R.string.confPinE));
				oldPassInput.setHint(getResources().getString(R.string.oldPinE));
				newPassInput.setHint(getResources().getString(R.string.newPinE));
				confirmPassInput.setHint(getResources().getString(R.string.confPinE));
				okButton.setText(getResources().getString(R.string.executeE));
			}else {
				oldPassLabel.setText(getResources().getString(R.string.oldPin));
				newPassLabel.setText(getResources().getString(R.string.newPin));
				confPassLabel.setText(getResources().getString(R.string.confPin));
				oldPassInput.setHint(getResources().getString(R.string.oldPin));
				newPassInput.setHint(getResources().getString(R.string.newPin));
				confirmPassInput.setHint(getResources().getString(R.string.confPin));
			}

		}else if("EN".equals(appState.languageCode)){
			oldPassLabel.setText(getResources().getString(R.string.oldPassE));
			newPassLabel.setText(getResources().getString(R.string.newPassE));
			confPassLabel.setText(getResources().getString(R.string.confPassE));
			oldPassInput.setHint(getResources().getString(R.string.oldPassE));
			newPassInput.setHint(getResources().getString(R.string.newPassE));
			confirmPassInput.setHint(getResources().getString(R.string.confPassE));
			okButton.setText(getResources().getString(R.string.executeE));
		}
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 // validationError works as a 0/1 flag and is tested below through its string
				 // form.
				 Integer validationError=0;
				 String errorMessage="";
				// The empty-field check runs first, so the mismatch message appears only when all
				// three fields are filled.
				if(confirmPassInput.getText().toString().matches("")||newPassInput.getText().toString().matches("")||oldPassInput.getText().toString().matches("")){
					validationError=1;
					errorMessage="يجب ادخال كافة الحقول لتغيير كلمة السر";
					if("EN".equals(appState.languageCode))
						errorMessage= v.getResources().getString(R.string.prmptRequiredE);
				}else if(!newPassInput.getText().toString().equals(confirmPassInput.getText().toString())){
					validationError=1;
					errorMessage=" كلمة السر غير متطابقة";
					if("EN".equals(appState.languageCode))
						errorMessage= v.getResources().getString(R.string.prmptDefPassE);
				}
				if("1".equals(validationError.toString()))
					PaymentHelper.showAlert(ChngPassActivity.this,errorMessage);			
				else{
					  // The request is built only after validation passes and holds the field
					  // values read at this moment.
					  JSONObject changeRequest=buildChangeRequest();
					  
					String prompt="هل انت متاكد من اتمام تغيير كلمة السر";
					String title="تاكيد";
					 if("EN".equals(appState.languageCode)){
						 prompt= v.getResources().getString(R.string.confirmExecE);
						title= v.getResources().getString(R.string.confirmExecTitE);
					 }
				 // The request object is handed to the PIN dialog together with the localized
				 // title and prompt.
				 new PinPaymentActivity(ChngPassActivity.this).showPinDialog(ChngPassActivity.this,title, prompt ,changeRequest);
				 }
				 
				}
			});
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Calling onBackPressed after pausing closes the screen whenever it is left.
		super.onBackPressed();
	}
}
