package com.zaltezo.murisimobile;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows the activity_fingr layout and does nothing else.
 */
public class FingrActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fingr);
	}
}
