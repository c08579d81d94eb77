/*
 * Scans a QR code, decrypts the transaction it carries and checks it against the stored point
 * code, the shared PaymentHelper.usedQrCodes collection and a configured time limit, then hands a
 * transfer request to a PIN dialog. onCreate wires two buttons: scan starts the zxing scanner,
 * whose result comes back through onActivityResult, and execute submits. onActivityResult fills
 * the text views and private fields that buildTransferJson later reads. The execute button stays
 * disabled until a scan passes every check, and the time limit is checked again when it is
 * pressed. onPause stores the pause time in the preference store.
 */
package com.zaltezo.murisimobile;

import app.billing.CryptoUtils;
import app.billing.PaymentHelper;
import app.billing.PinPaymentActivity;
import app.billing.PrefStore;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class QRreaderActivity extends AppCompatActivity {

    TextView amountWordsView;

    PrefStore session;
    ProgressBar progressBar;
    TextView statusView;


    private int attempts = 0;

    private android.os.Handler handler = new android.os.Handler();
    private String transCreated;
    private String transRandom;
    private String userId;
    Button execButton;



    TextView amountView;
    TextView accountView;
    TextView posView;
    TextView dateView;


     ProgressDialog progressDialog;
    private String clientPhone;


    private String trKey;



    /**
     * Returns 1 when transCreated is less than qrTimeLife seconds old, otherwise 0 after a toast.
     * Any failure gives 0 with a toast, for example transCreated being null or unparsable, or
     * qrTimeLife missing or not numeric. With qrTimeLife 60, a transaction created 45 seconds ago
     * gives 1 and one created 60 seconds ago gives 0.
     */
    private int checkTimeLimit(){


        try {
            SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM d HH:mm:ss zzz yyyy", Locale.US);
            String currentDateAndTime = sdf.format(Calendar.getInstance().getTime());


            SimpleDateFormat format = new SimpleDateFormat("EEE MMM d HH:mm:ss zzz yyyy", Locale.US);

            // Formatting the current time and parsing it back with the same pattern drops the
            // milliseconds, so both dates have whole-second precision before they are subtracted.
            Date now = format.parse(currentDateAndTime);
            Date created = format.parse(transCreated);
            // in milliseconds
            long diff = now.getTime() - created.getTime();

            // Whole minutes and the seconds within the minute are kept, so elapsedSeconds is the
            // elapsed time in whole seconds. For example, 3725000 ms gives 62 min 5 s, which
            // is 3725.
            long diffMinutes = diff / (60 * 1000);
            int diffSec = (int) (diff / 1000 % 60);

            int elapsedSeconds = (int) ((diffMinutes * 60) + diffSec);


            // qrTimeLife is read on every call, so a changed setting applies at the next check.
            int timeLimit = Integer.parseInt(session.getString("qrTimeLife"));

            // The >= makes an elapsed time equal to the limit count as expired.
            if (elapsedSeconds >= timeLimit) {
                Toast.makeText(this, " انتهى الوقت المخصص للحركة  ", Toast.LENGTH_LONG).show();
                return 0;
            }

        }
        catch (Exception e){
            Toast.makeText(this, " QR error  "+e.getMessage(), Toast.LENGTH_LONG).show();
            return 0;
        }

        return 1;
    }
    /**
     * Builds the transfer request from the three text views and the fields set by
     * onActivityResult, so its values only mean something after a scan has been accepted. trKey is
     * the raw encData2 text from the QR code, and usrEncode carries the decrypted UserId. On a
     * JSONException the stack trace is printed and the partly filled object is returned.
     */
    public JSONObject buildTransferJson() {
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject = new JSONObject();
            jsonObject.put("TRANS_TYPE", "6");

            jsonObject.put("AccountNo", accountView.getText().toString());
            jsonObject.put("AccountTo", posView.getText().toString());
            jsonObject.put("Amount", amountView.getText().toString());
            jsonObject.put("Lang_Id", "1");
            jsonObject.put("method", "15");
            jsonObject.put("ClntP", clientPhone);

            //transDate
            jsonObject.put("transCreated", transCreated);
            jsonObject.put("trKey",trKey);





            jsonObject.put("usrEncode",userId);
            jsonObject.put("transRandom", transRandom);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The dialog is shown before any result handling and dismissed at the end on every path,
        // including results that do not come from the scanner.
        progressDialog  = new ProgressDialog(QRreaderActivity.this);
        progressDialog .setMessage("   QR Scanning Parsing  ");
        progressDialog .show();
        // parseActivityResult returns null for results that do not come from the scanner, and
        // those go to the superclass. A result with null contents means the scan was cancelled.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanResult != null) {
            // handle scan result
            try {

                if(scanResult.getContents()!=null) {


                    String scannedText =scanResult.getContents();

                    try {
                        JSONObject qrJson = new JSONObject(scannedText);
                        CryptoUtils cryptoUtils = new CryptoUtils();

                        JSONObject transaction;
                        // The encData2 text is kept as trKey for the request, and its
                        // Base64-decoded bytes go to decrypt together with encData1 and the stored
                        // privK. The decrypted text must itself be a JSON object.
                        trKey=qrJson.get("encData2").toString();
                        byte[] keyBytes = Base64.decode(trKey, Base64.DEFAULT);

                        String decryptedJson = cryptoUtils.decrypt(qrJson.get("encData1").toString(), keyBytes, session.getString("privK"));

                        transaction = new JSONObject(decryptedJson);

                        // The scan is rejected when the decrypted AccountTo differs from this
                        // device's stored userPosCode, or when its transRandom has already been
                        // read. Only otherwise are the views and fields filled.
                        if(!transaction.getString("AccountTo").equals(session.getString("userPosCode"))){
                            PaymentHelper.showAlert(this,  "رقم النقطة غير صحيحة");
                        }
                        else if(PaymentHelper.usedQrCodes.contains(transaction.getString("transRandom"))){
                            PaymentHelper.showAlert(this,  "لايسمح بقراءة نفس الحركة اكثر من مره");
                        }
                        else {
                            // Recording transRandom here makes a second scan of the same code fail
                            // the check above, even if this transaction is never executed.
                            PaymentHelper.usedQrCodes.put(transaction.getString("transRandom"),transaction.getString("transRandom"));


                            amountView.setText(transaction.getString("Amount"));
                            accountView.setText(transaction.getString("AccountNo"));
                            posView.setText(transaction.getString("AccountTo"));


                            dateView.setText(transaction.getString("transDate1"));
                            clientPhone=transaction.getString("ClntP");
                            transRandom=transaction.getString("transRandom");
                            userId = transaction.getString("UserId");
                            transCreated = transaction.getString("transDate");

                            execButton.setEnabled(true);




                            // This runs after transCreated is assigned because checkTimeLimit
                            // parses it. An expired transaction leaves the views filled but the
                            // execute button disabled.
                            if(checkTimeLimit()==1) {
                                execButton.setEnabled(true);
                            }
                            else  execButton.setEnabled(false);
                        }

                    } catch (JSONException e) {
                        Toast.makeText(this, "Error in reading ", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }



                }
                else Toast.makeText(this, "تم الغاء قرادة QR", Toast.LENGTH_LONG).show();

            }
            catch (Exception e){
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        else{
            super.onActivityResult(requestCode, resultCode, data);
        }
        try {
            if (progressDialog != null) progressDialog.dismiss();
        } catch(Exception ex) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrreader);


        // On API 23 and later the camera permission is requested at runtime, with request code 1,
        // unless it is already granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, 1);
            }
        }

        Button scanBtn = findViewById(R.id.qr_scan);

        execButton = findViewById(R.id.exec_btn);
        execButton.setEnabled(false);

        amountView = findViewById(R.id.tra_amount);
        amountWordsView = findViewById(R.id.amntWrds);
        accountView = findViewById(R.id.account);
        posView = findViewById(R.id.pos);
        dateView = findViewById(R.id.transDate);

        session = new PrefStore(this, PaymentHelper.prefName);


        progressBar = findViewById(R.id.progressBar);
        statusView = findViewById(R.id.tv);


        // Clears the stored pause time on each creation. onPause writes a new one.
        session.put("puseTime", "");

        scanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Clearing the views and disabling execute before scanning means a cancelled or
                // rejected scan cannot leave the previous transaction ready to submit.
                amountView.setText("");
                accountView.setText("");
                posView.setText("");
                dateView.setText("");
                execButton.setEnabled(false);

                IntentIntegrator scanIntegrator = new IntentIntegrator(QRreaderActivity.this);

                // Restricts the scanner to QR codes on camera 0 with no beep, and also keeps the
                // scanned image.
                scanIntegrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
                scanIntegrator.setPrompt("Scan");
                scanIntegrator.setCameraId(0);
                scanIntegrator.setBeepEnabled(false);
                scanIntegrator.setBarcodeImageEnabled(true);
                scanIntegrator.initiateScan();
            }
        });



        execButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // matches("") is true only for an empty string, so any blank required field,
                // clientPhone included, shows an alert instead of proceeding.
                if( amountView.getText().toString().matches("") || posView.getText().toString().matches("") || accountView.getText().toString().matches("")  || clientPhone.matches(""))
                {
                    PaymentHelper.showAlert(QRreaderActivity.this,  "المعاملة غير صحيحة");

                }
                else {

                    // The limit is checked again because time may pass between scanning and
                    // pressing the button. If it has expired, checkTimeLimit shows its toast and
                    // nothing is sent.
                    if (checkTimeLimit() == 1) {
                          JSONObject jsonObject = buildTransferJson();

                        String warn = " سيتم تحويل مبلغ " + amountView.getText().toString() + " "+ PaymentHelper.fromCurrency + " بالاضافة لمبلغ العمولة الى الحساب رقم : " + posView.getText().toString();

                        String title = "تاكيد";

                        // Disabling the button before the PIN dialog opens stops the same scanned
                        // transaction from being submitted twice from this screen. Only a new
                        // accepted scan enables it again.
                        execButton.setEnabled(false);

                        new PinPaymentActivity(QRreaderActivity.this).showPinDialog(QRreaderActivity.this, title, warn,jsonObject);


                    }

                }

            }
        });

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
        String pauseTime = "";

        // Uses the same pattern that checkTimeLimit parses, and the result is stored under the
        // puseTime key.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM d HH:mm:ss zzz yyyy", Locale.US);
        pauseTime = sdf.format(Calendar.getInstance().getTime());

        session.put("puseTime", pauseTime);

    }



}
