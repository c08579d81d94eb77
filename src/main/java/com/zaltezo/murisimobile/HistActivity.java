/*
 * Lets the user choose a service and a date range, sends an encrypted report request and lists the
 * returned transactions, and can save the on-screen list as a one-page PDF. onCreate builds the
 * views, fills the spinner from the stored service list and sets both dates to today. The date
 * pickers update two things at once: the dd/MM/yyyy text shown to the user and the static yyyyMMdd
 * fromDate and toDate strings that fetchReport sends. fetchReport fills
 * PaymentHelper.transactionItems from the response and binds them to the RecyclerView.
 * initDateFields must run before initDatePickers, because the pickers attach listeners to the
 * fields it looks up.
 */
package com.zaltezo.murisimobile;

import app.billing.AccountAdapter;
import app.billing.JsonRequest;
import app.billing.PaymentHelper;
import app.billing.PinPaymentActivity;
import app.billing.PrefStore;
import app.billing.RequestPayloadBuilder;
import app.billing.TransactionItem;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistActivity extends Activity implements View.OnClickListener {


    /**
     * Only the response loop in fetchReport writes this, setting it to "1" once any row arrives;
     * nothing in this class sets it back to "0".
     */
    static String hasResults = "0";
    ProgressDialog progressDialog;
    RequestPayloadBuilder requestBuilder;
    Spinner serviceSpinner;
    RecyclerView recyclerView;
    PrefStore prefs;
    RecyclerView.Adapter adapter;
    /**
     * Server-format dates in yyyyMMdd form, read by fetchReport. They are static, so a new
     * instance of this activity starts with the previous values until onCreate resets them to
     * today.
     */
    static String fromDate, toDate;
    PaymentHelper config;

    /**
     * TYPE_NULL stops the fields from taking keyboard input, so their text comes only from the
     * pickers opened in onClick.
     */
    private void initDateFields() {
        fromDateField = findViewById(R.id.fromD);
        fromDateField.setInputType(InputType.TYPE_NULL);
        fromDateField.requestFocus();
        toDateField = findViewById(R.id.toD);
        toDateField.setInputType(InputType.TYPE_NULL);
        fromDateField.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        toDateField.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);


    }

    /**
     * Creates the two date dialogs, each opening on today's date, and routes clicks on both fields
     * to onClick. Each listener writes the display text with dateFormat, so dateFormat must be set
     * before a date is picked.
     */
    private void initDatePickers() {

        fromDateField.setOnClickListener(this);
        toDateField.setOnClickListener(this);


        final Calendar calendar = Calendar.getInstance();


        fromDatePicker = new DatePickerDialog(this, R.style.SpinnerDatePickerDialogTheme, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // The picker's zero-based month is passed straight to Calendar.set. The current
                // time of day is kept, but only the date is formatted.
                newDate.set(year, (monthOfYear), dayOfMonth);
                fromDateField.setText(dateFormat.format(newDate.getTime()));

                // DatePicker months are zero-based, so the month is raised by one before
                // formatting. Month and day are zero-padded so fromDate is always yyyyMMdd, the
                // same shape as serverDateFormat in onCreate; month index 2 and day 5 give "03" and "05".
                monthOfYear++;
                String month, day;
                month = String.valueOf(monthOfYear);
                day = String.valueOf(dayOfMonth);


                if (monthOfYear < 10) {
                    month = "0" + (monthOfYear);
                }
                if (dayOfMonth < 10) {
                    day = "0" + dayOfMonth;
                }
                // The year is placed first with no padding, so fromDate keeps the same shape as
                // serverDateFormat's output and toDate.
                fromDate = String.valueOf(year) + month + day;
            }

        },  calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));



        // Works the same way as the start-date dialog, but writes toField text and the static
        // toDate.
        toDatePicker = new DatePickerDialog(this, R.style.SpinnerDatePickerDialogTheme, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, (monthOfYear), dayOfMonth);
                toDateField.setText(dateFormat.format(newDate.getTime()));

                // The same one-based shift and zero padding as the start-date listener, so month
                // index 11 and day 31 give "12" and "31".
                monthOfYear++;
                String month, day;
                month = String.valueOf(monthOfYear);
                day = String.valueOf(dayOfMonth);
                if (monthOfYear < 10) {
                    month = "0" + (monthOfYear);
                }
                if (dayOfMonth < 10) {
                    day = "0" + dayOfMonth;
                }
                toDate = String.valueOf(year) + month + day;
            }

        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));



    }


    /**
     * Any click on either date field re-enables the search button, which fetchReport disables
     * while a request runs.
     */
    @Override
    public void onClick(View view) {
        searchButton.setEnabled(true);
        if (view == fromDateField) {
            fromDatePicker.show();
            try {

                // If REPDAYS is not numeric, parseInt throws and the empty catch skips setMaxDate
                // below.
                if (prefs.contains("REPDAYS")) {
                    Integer.parseInt(prefs.getString("REPDAYS"));
                }

                // Caps the start date at the present, so a future start date cannot be picked. The
                // end-date dialog gets no such cap.
                fromDatePicker.getDatePicker().setMaxDate(new Date().getTime());
            } catch (Exception e) {
            }

        } else if (view == toDateField) {
            toDatePicker.show();


        }

    }

    private EditText fromDateField;
    private EditText toDateField;
    private DatePickerDialog fromDatePicker;
    private Button searchButton;
    private DatePickerDialog toDatePicker;

    /**
     * The dd/MM/yyyy display format. Both date listeners and the defaults in onCreate use it.
     */
    private SimpleDateFormat dateFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hist);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle("تقاريـر   ");
        try {
            prefs = new PrefStore(HistActivity.this, PaymentHelper.prefName);


            // Clears the pause timestamp that onPause stores under the same key.
            prefs.put("puseTime", "");
            requestBuilder = new RequestPayloadBuilder();
            searchButton = findViewById(R.id.button);

            // In English mode, the hints, button text and title switch to English resources. The
            // fields are looked up here ahead of initDateFields, which looks them up again.
            if ("EN".equals(PaymentHelper.languageCode)) {
                fromDateField = findViewById(R.id.fromD);
                toDateField = findViewById(R.id.toD);
                fromDateField.setHint(getResources().getString(R.string.fromDateE));
                toDateField.setHint(getResources().getString(R.string.toDateE));
                searchButton.setText(getResources().getString(R.string.executeE));
                setTitle(getResources().getString(R.string.reportsE));
            }

            serviceSpinner = findViewById(R.id.spinner_list);

            recyclerView = findViewById(R.id.recyclerView1);
            LinearLayoutManager llm = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(llm);
            recyclerView.setHasFixedSize(true);

            // The spinner titles follow serviceList order, so spinner position i maps to
            // serviceList entry i. onItemSelected relies on that mapping.
            PaymentHelper.parseServiceList(prefs.getString("SERVICESREP"));
            String[] serviceNames = new String[PaymentHelper.serviceList.size()];
            for (int i = 0; i < PaymentHelper.serviceList.size(); i++)
                serviceNames[i] = PaymentHelper.serviceList.get(i).getTitle();
            ArrayAdapter serviceAdapter = new ArrayAdapter(this, R.layout.spanner_item1, serviceNames);
            serviceSpinner.setAdapter(serviceAdapter);

            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // matches("") is true only for empty text, so the search runs whenever
                        // both fields hold any date.
                        if (fromDateField.getText().toString().matches("") || toDateField.getText().toString().matches("")) {
                            PaymentHelper.showAlert(HistActivity.this, "  يرجئ تحديد الفترة ");
                            return;
                        }
                        fetchReport();
                    } catch (Exception e) {
                    }
                }

            });

            serviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // serviceId holds the id of the chosen service and is sent as serv_id.
                        PaymentHelper.serviceId = PaymentHelper.serviceList.get(position).getId().toString();
                        searchButton.setEnabled(true);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // An empty serviceList makes get(0) throw here, and this listener has no try
                    // around it.
                    PaymentHelper.serviceId = PaymentHelper.serviceList.get(0).getId().toString();
                }
            });


            // If anything earlier in this try block throws, the catch swallows it and the date
            // setup below is skipped. The PDF button is still wired, because it sits outside the
            // try.
            dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            initDateFields();
            initDatePickers();

            SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
            final Calendar calendar = Calendar.getInstance();
            fromDateField.setText(dateFormat.format(calendar.getTime()));
            toDateField.setText(dateFormat.format(calendar.getTime()));

            // Both server dates default to today, matching the display text just set, so a search
            // can run without opening either picker.
            fromDate = serverDateFormat.format(calendar.getTime());
            toDate = fromDate;

        } catch (Exception e) {
        }


        // Draws the RecyclerView's current on-screen content into a bitmap and writes it as a
        // single PDF page of the same pixel size.
        Button savePage = findViewById(R.id.savpdf);
        savePage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerView.setDrawingCacheEnabled(true);

                // Both createBitmap and PageInfo.Builder take width first, so bitmap and page
                // match the view.
                int width = recyclerView.getWidth();
                int height = recyclerView.getHeight();


                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                recyclerView.draw(canvas);
                // Below API level M, the bitmap is drawn but no PDF is written, because the whole
                // save path sits inside this branch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if (ContextCompat.checkSelfPermission(HistActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(HistActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                        // onRequestPermissionsResult saves it once the write is granted.
                        return;
                    }

                    PdfDocument document = new PdfDocument();
                    // Page number 1, since the document holds exactly this one page.
                    PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(width, height, 1).create();
                    PdfDocument.Page page = document.startPage(pageInfo);

                    Canvas pageCanvas = page.getCanvas();

                    Paint paint = new Paint();
                    pageCanvas.drawBitmap(bitmap, 0, 0, paint);
                    document.finishPage(page);
                    SimpleDateFormat fileNameFormat = new SimpleDateFormat(
                            "ddMMyyyy_HHmmss", Locale.ENGLISH);
                    Calendar cal = Calendar.getInstance();
                    String timestamp = fileNameFormat.format(cal.getTime());
                    // mkdir creates only the last directory level, under the external storage
                    // root.
                    File pdfDir = new File(Environment.getExternalStorageDirectory()
                            + "/PDF");
                    if (!pdfDir.exists()) {
                        pdfDir.mkdir();
                    }
                    // The name is EXAMPLEPAY plus a ddMMyyyy_HHmmss timestamp. Two saves within
                    // the same second share a name: createNewFile then leaves the existing file,
                    // and FileOutputStream overwrites it.
                    File file = new File(pdfDir, "EXAMPLEPAY"
                            + timestamp + ".pdf");
                    try {
                        file.createNewFile();
                        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                            document.writeTo(fileOutputStream);
                        }
                    } catch (Exception e) {
                        Toast.makeText(HistActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    // The document is closed whether the write succeeded or failed, so its native
                    // resources are freed.
                    document.close();
                }

            }
        });
    }

    /**
     * Request code 1 matches the permission request made by the PDF button. Only the first result,
     * the write permission, is checked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Replays the PDF button's handler. This time it passes the permission check and saves
            // the page.
            findViewById(R.id.savpdf).performClick();
        }
    }


    /**
     * Sends a JSON array of [base payload, report request], encrypted and wrapped as [{AESK,
     * data}], as a POST to resIP plus servicePath. Uses the current fromDate, toDate and serviceId.
     */
    public void fetchReport() {

        // resIP comes from preferences and servicePath from PaymentHelper, so both must already be
        // set when a search runs.
        String url = prefs.getString("resIP") + PaymentHelper.servicePath;
        JSONArray multiRequest = new JSONArray();
        try {

            // The success path does not re-enable the button. It stays disabled until a date field
            // is clicked or a spinner item is chosen, or until the error paths below enable it
            // again.
            searchButton.setEnabled(false);
            multiRequest.put(requestBuilder.buildPayload(HistActivity.this));
            JSONObject newReq = new JSONObject();
            newReq.put("fromDate", fromDate);
            newReq.put("toDate", toDate);
            newReq.put("serv_id", PaymentHelper.serviceId);
            // Lang_Id defaults to "1" and is overwritten with "2" in English mode.
            newReq.put("Lang_Id", "1");
            if ("EN".equals(PaymentHelper.languageCode)) {
                newReq.put("Lang_Id", "2");
            }
            newReq.put("method", "9");
            // A fresh random value is added to each request; the bounds passed are 6001 and 69999.
            newReq.put("transRandom", PaymentHelper.generateRandomNumber(6001, 69999));
            multiRequest.put(newReq);

        } catch (JSONException e) {
            // A JSON failure is only logged, and whatever multiRequest holds by then is still
            // encrypted and sent.
            e.printStackTrace();
        }

        PinPaymentActivity pinPayment = new PinPaymentActivity(HistActivity.this);
        String encryptedData = pinPayment.encrypt(multiRequest.toString());
        JSONObject finalObject = new JSONObject();
        try {
            finalObject.put("AESK", pinPayment.encodedKey);
            finalObject.put("data", encryptedData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray reqToSend = new JSONArray();
        reqToSend.put(finalObject);


        // Each search builds its own queue over an HurlStack with the SSL socket factory from
        // PinPaymentActivity. The finish listener below stops that queue.
        RequestQueue queue = Volley.newRequestQueue(HistActivity.this, new HurlStack(null, PinPaymentActivity.buildSslSocketFactory(HistActivity.this)));


        JsonRequest jsObjRequest = new JsonRequest(Request.Method.POST, url, reqToSend.toString(), (Response.Listener<String>) response -> {
            try {
                // A null or empty response only dismisses the dialog and leaves the current list
                // unchanged.
                if (progressDialog != null)
                    progressDialog.dismiss();
                if (response != null && !response.equals("")) {
                    JSONArray array = new JSONArray(response);

                    // The rows are expected as the array at index 1 of the response. A response
                    // without one throws and drops to the catch below.
                    JSONArray rows = new JSONArray(array.getJSONArray(1).toString());

                    // Clearing first makes each search replace the previous results. A search with
                    // zero rows shows an empty list.
                    PaymentHelper.transactionItems.clear();

                    for (int i = 0; i < rows.length(); i++) {


                        hasResults = "1";

                        JSONObject row = rows.getJSONObject(i);
                        TransactionItem item = new TransactionItem(

                                row.getString("TRANS_REFRENCE"),
                                row.getString("Account"),
                                row.getDouble("TRANS_AMOUNT"),
                                6776.99,
                                row.getString("SERVICE_A_NAME"),
                                row.getString("TRANS_DATE"),
                                "iuiu",
                                row.getInt("status"),
                                row.getInt("TYPE"),
                                row.getString("TRA_NOTE")

                        );

                        PaymentHelper.transactionItems.add(item);
                    }
                    // A new adapter is built on every successful search instead of notifying the
                    // old one.
                    adapter = new AccountAdapter(HistActivity.this, PaymentHelper.transactionItems);
                    recyclerView.setAdapter(adapter);

                }
            } catch (JSONException jsonErr) {
                // This path runs for any parse failure, including a row missing a field. In that
                // case transactionItems may hold only part of the rows while the old adapter stays
                // in place.
                System.out.println(jsonErr.getMessage());
                searchButton.setEnabled(true);
                if (progressDialog != null)
                    progressDialog.dismiss();
                // Reparses the response to check whether element 0 is a status object.
                try {
                    JSONArray array = new JSONArray(response);
                    JSONObject obj = array.getJSONObject(0);
                    String status = obj.getString("status");
                    System.out.println("st " + status);
                    // Status "99" sends the user back to login through an alert. Any other status
                    // only re-enables the button.
                    if ("99".equals(status)) {

                        pinPayment.showAlertThenLogin(HistActivity.this, " انتهى الوقت المخصص للجلسه ..نرجوا الدخول مجددا");
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();

                }

            }
        }, error -> {
            // Network or HTTP failures end up here: the dialog is dismissed, the button re-enabled
            // and a toast shown.
            try {
                if (progressDialog != null)
                    progressDialog.dismiss();
            } catch (Exception ee) {
            }
            searchButton.setEnabled(true);
            Toast.makeText(HistActivity.this, "  يوجد خطا في الاتصال", Toast.LENGTH_LONG).show();
        });


        // The dialog is created and shown before the request is queued, so both listeners and
        // onPause may find it non-null and dismiss it.
        progressDialog = new ProgressDialog(HistActivity.this);
        progressDialog.setMessage("   جاري تنفيذ العملية  ");
        progressDialog.show();
        // With NoRetryPolicy, a single timeout or failure goes straight to the error listener
        // above.
        jsObjRequest.setRetryPolicy(new NoRetryPolicy());
        queue.add(jsObjRequest);

        // Drop cached responses once the request has finished.
        queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {


                // The queue belongs to this one request, so stopping it once the request finishes
                // ends that queue's dispatch threads.
                queue.getCache().clear();
                queue.stop();
            }
        });

    }


    /**
     * Exceptions from finish are swallowed before super also handles the back press.
     */
    @Override
    public void onBackPressed() {

        try {

            finish();
        } catch (Exception e) {
        }
        super.onBackPressed();
    }


    // Single attempt with a 60 second timeout.
    public class NoRetryPolicy implements RetryPolicy {
        /**
         * Rethrowing the error tells Volley to give up at once, so fetchReport's error listener
         * gets the first failure.
         */
        @Override
        public void retry(VolleyError t) throws VolleyError {
            throw t;
        }

        @Override
        public int getCurrentTimeout() {
            return 60000;
        }

        @Override
        public int getCurrentRetryCount() {
            // The count stays 0 because retry never allows another attempt.
            return 0;
        }
    }


    /**
     * Dismissing here keeps an in-flight request's dialog from staying attached to an activity
     * that is leaving the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (progressDialog != null)
                progressDialog.dismiss();
            // Stores the pause time under puseTime in the same layout as Date.toString. onCreate
            // resets the key to an empty string.
            DateFormat outFormat = new SimpleDateFormat(
                    "EEE MMM d HH:mm:ss zzz yyyy", Locale.US);
            Calendar cal = Calendar.getInstance();
            String now = outFormat.format(cal.getTime());
            prefs.put("puseTime", now);
        } catch (Exception ee) {
        }
    }

    @Override
    protected void onStop() {

        super.onStop();
    }
}
