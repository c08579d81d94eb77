/*
 * Shows the outcome passed in intent extras: "msg" as the main text, "desc" as an optional
 * description and "stats" to pick the image. The screen closes itself as soon as it is paused.
 */
package com.zaltezo.murisimobile;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

public class ResultActivity extends AppCompatActivity {
    TextView messageView;
    TextView descView;
    ImageView statusImage;


    @Override
    public void onBackPressed() {
        this.finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        messageView = findViewById(R.id.textView2);
        descView = findViewById(R.id.desc);
        statusImage = findViewById(R.id.imageView3);
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            // When extras are present, "msg" and "stats" must both be set, because a missing key
            // makes toString throw.
            messageView.setText(extras.get("msg").toString());
            // A missing desc, the string "null" or the value "a" leaves the layout's default
            // description unchanged.
            if (extras.get("desc") != null && !extras.get("desc").equals("null") && !"a".equals(extras.get("desc").toString())) {
                descView.setText(extras.get("desc").toString());
            }
            // Only "0" switches to the error image; any other value keeps the image set in the
            // layout.
            if ("0".equals(extras.get("stats").toString())) {
                statusImage.setImageResource(R.mipmap.error);
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishes the activity on pause, so returning to the app never shows an old result.
        super.onBackPressed();
    }
}
