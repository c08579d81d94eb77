package com.zaltezo.murisimobile;

import app.billing.PaymentHelper;
import app.billing.PrefStore;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * The fingerprint setting (drawer item fingrSett): the switch turns fingerprint login on and off
 * (pref "fprint" "1"/"0", which LogIn reads to show its fingerprint button); turning it on also stores
 * in pref "pass" whether the phone has Samsung Pass ("1") or Android's fingerprint API is used ("0").
 */
public class FingrActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fingr);
		final PrefStore prefs = new PrefStore(this, PaymentHelper.prefName);
		Switch fingrSwitch = findViewById(R.id.fingrSwitch);
		fingrSwitch.setChecked("1".equals(prefs.getString("fprint")));
		fingrSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				prefs.put("fprint", isChecked ? "1" : "0");
				if (isChecked) {
					SamsungPassAuth passAuth = new SamsungPassAuth(FingrActivity.this);
					passAuth.initialize(null);   // only asks whether Samsung Pass is there
					prefs.put("pass", passAuth.isReady() ? "1" : "0");
				}
			}
		});
	}
}
