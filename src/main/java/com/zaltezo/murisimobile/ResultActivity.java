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
        messageView = (TextView) findViewById(R.id.textView2);
        descView = (TextView) findViewById(R.id.desc);
        statusImage = (ImageView) findViewById(R.id.imageView3);
        Bundle extra = this.getIntent().getExtras();
        if (extra != null) {
            // When extras exist, "msg" and "stats" must be present, since a missing one makes
            // toString throw.
            messageView.setText(extra.get("msg").toString());
            // The description is shown only when it is present and is neither the text "null" nor
            // "a".
            if (extra.get("desc") != null && !extra.get("desc").equals("null") && !"a".equals(extra.get("desc").toString())) {
                descView.setText(extra.get("desc").toString());
            }
            if ("0".equals(extra.get("stats").toString())) {
                statusImage.setImageResource(R.mipmap.error);
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing also goes back, so this screen closes once it is left.
        super.onBackPressed();
    }
}
