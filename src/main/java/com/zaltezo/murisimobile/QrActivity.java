/*
 * Shows a QR code bitmap passed in the launching intent's extras under the key "bit". onCreate
 * then clears the extras and resets the stored puseTime. onPause records the pause time, in the
 * same format the scanner screen uses, and then leaves the screen.
 */
package com.zaltezo.murisimobile;

import app.billing.PaymentHelper;
import app.billing.PrefStore;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class QrActivity extends AppCompatActivity {
    PrefStore session;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            ImageView qrImage = findViewById(R.id.qr_image);
            Bitmap qrBitmap = (Bitmap) extras.get("bit");
            qrImage.setImageBitmap(qrBitmap);
        }

       // Clearing the extras after the bitmap is read removes it from this activity's intent
       // extras.
       if (extras != null) extras.clear();
        session = new PrefStore(this, PaymentHelper.prefName);

        session.put("puseTime", "");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.qr_menu, menu);
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        String pauseTime="" ;

        SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM d HH:mm:ss zzz yyyy", Locale.US);
        pauseTime = sdf.format(Calendar.getInstance().getTime());

        session.put("puseTime", pauseTime);



        // leave this screen as soon as it goes to the background
        super.onBackPressed();
    }



}
