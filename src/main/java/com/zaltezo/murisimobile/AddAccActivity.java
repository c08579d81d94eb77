/*
 * Collects a new customer's identity details on one form, checks them when OK is pressed, and
 * posts them as one encrypted request. onCreate finds the views, fills the ID-type, country and
 * nationality spinners from lists kept in sessionStore, and wires the listeners. The spinner,
 * radio and date-picker listeners write their choices into static fields, which submitAccount
 * reads when it builds the request. The OK handler normalizes and validates the inputs in a fixed
 * order, then calls submitAccount. submitAccount wraps a header payload and the account object in
 * an encrypted envelope and sends it through Volley with no retries. A reply with status "1" locks
 * the form, and the New button unlocks and clears it.
 */
package com.zaltezo.murisimobile;

import app.billing.JsonRequest;
import app.billing.PaymentHelper;
import app.billing.PinPaymentActivity;
import app.billing.PrefStore;
import app.billing.RequestPayloadBuilder;
import app.billing.StringUtils;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener only to route taps on the three date fields to their pickers;
 * every button gets its own anonymous listener in onCreate.
 */
public class AddAccActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Final, so every anonymous listener shares this one instance, whose parsed serviceList and
     * countryList back the spinners by position.
     */
    final PaymentHelper appHelper = new PaymentHelper();
/**
 * Created in onCreate; its buildPayload(this) result becomes element 0 of the request array in
 * submitAccount.
 */
RequestPayloadBuilder requestHeader;

    /**
     * Each picker is built once in initDatePickers and shown from onClick when its field is
     * tapped.
     */
    private DatePickerDialog issueDatePicker;
    private DatePickerDialog expiryPicker;
    private DatePickerDialog dobPicker;
    /**
     * Set in onCreate before initDatePickers runs, because the pickers use it to render the chosen
     * date. It uses the same dd/MM/yyyy pattern and Locale.US that the OK handler parses with, so
     * the field text parses back.
     */
    private SimpleDateFormat dateFormat;
    private EditText issueDateField;
    private EditText expiryDateField;
    /**
     * Static fields written by the pickers as zero-padded dd/MM/yyyy text. Because they are
     * static, they keep their values across instances of this activity in the same process until a
     * picker overwrites them.
     */
    static String issueDate,expiryDate,dobString;
private     Spinner idTypeSpinner,countrySpinner,nationalitySpinner;
EditText nameField,mobileField,notesField,idNumberField;
private EditText addressField, dobDateField,dobPlaceField;
    TextView countryCodeView,dobLabel,addressLabel,idTypeLabel,notesLabel,dobPlaceLabel,genderLabel,countryLabel,nationalityLabel;
/**
 * Built on appHelper.prefName; read for "resIP", "othrSettings", "CUNTRY" and "BenMinLen".
 */
PrefStore sessionStore;
private RadioGroup genderGroup;
Button okButton;
    /**
     * Static codes set by the country and nationality spinner listeners and sent as CNTRY_CODE and
     * nat_CODE.
     */
    static String countryCode,nationalityCode;
    /**
     * genderCode holds the text of the checked radio button, and "0" means no choice yet: the OK
     * handler rejects "0" and the New button restores it. mobileLength and idNumberLength are
     * numeric strings taken from the selected list entries.
     */
    static String mobileLength, idTypeCode, idNumberLength,genderCode="0";

    /**
     * A new dialog is made for each submit; the listeners null-check it before dismissing.
     */
    ProgressDialog progressDialog;

    /**
     * Must run after the three date EditTexts are found and dateFormat is set, as onCreate does,
     * because the listeners use them. All three listeners follow the same steps: show the date in
     * the field and store a zero-padded copy in a static field.
     */
    private void initDatePickers() {
        issueDateField.setOnClickListener(this);
        expiryDateField.setOnClickListener(this);
        dobDateField.setOnClickListener(this);

        // Read once here only to open each picker on today's year, month and day.
        final Calendar calendar = Calendar.getInstance();
        issueDatePicker = new DatePickerDialog(this, R.style.SpinnerDatePickerDialogTheme, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int
                    monthOfYear, int dayOfMonth) {
                // The fresh Calendar keeps the current time of day, but only the date part reaches
                // the formatted text.
                final Calendar calendar = Calendar.getInstance();
                calendar.set(year, monthOfYear, dayOfMonth);
                issueDateField.setText(dateFormat.format(calendar.getTime()));
                String monthStr, dayStr;
                // monthOfYear is zero-based, so 1 is added, and values under 10 get a leading "0".
                // For example, day 5 with monthOfYear 2 gives "05/03/" followed by the year.
                monthStr=String.valueOf(monthOfYear + 1);
                dayStr=String.valueOf(dayOfMonth);
                if(monthOfYear+1<10)
                    monthStr="0"+ (monthOfYear+1);
                if(dayOfMonth<10)
                    dayStr="0"+dayOfMonth;
                // submitAccount sends this static copy as IssueDate; the field text is what the OK
                // handler date-checks.
                issueDate=dayStr+"/"+monthStr+"/"+year;
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        expiryPicker = new DatePickerDialog(this, R.style.SpinnerDatePickerDialogTheme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int
                    monthOfYear, int dayOfMonth) {
                // Same steps as the issue-date listener; the result goes into expiryDate, which is
                // sent as ExpDate.
                final Calendar calendar = Calendar.getInstance();
                calendar.set(year, monthOfYear, dayOfMonth);
                expiryDateField.setText(dateFormat.format(calendar.getTime()));
                String monthStr, dayStr;
                monthStr=String.valueOf(monthOfYear + 1);
                dayStr=String.valueOf(dayOfMonth);
                if(monthOfYear+1<10)
                    monthStr="0"+ (monthOfYear+1);
                if(dayOfMonth<10)
                    dayStr="0"+dayOfMonth;
                expiryDate=dayStr+"/"+monthStr+"/"+year;

            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        dobPicker = new DatePickerDialog(this, R.style.SpinnerDatePickerDialogTheme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int
                    monthOfYear, int dayOfMonth) {
                // Same steps again for the birth date; submitAccount sends the field text as
                // dob_date, not dobString.
                final Calendar calendar = Calendar.getInstance();
                calendar.set(year, monthOfYear, dayOfMonth);
                dobDateField.setText(dateFormat.format(calendar.getTime()));
                String monthStr, dayStr;
                monthStr=String.valueOf(monthOfYear + 1);
                dayStr=String.valueOf(dayOfMonth);
                if(monthOfYear+1<10)
                    monthStr="0"+ (monthOfYear+1);
                if(dayOfMonth<10)
                    dayStr="0"+dayOfMonth;
                dobString=dayStr+"/"+monthStr+"/"+year;
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }
    /**
     * Called only from the OK handler after validation. It builds a two-element array, with the
     * header payload first and the account object second, then encrypts and wraps it, shows a
     * progress dialog and queues a single POST.
     */
    public void submitAccount() {

        // Endpoint is the stored "resIP" value followed by appHelper.servicePath.
        String urlLink = sessionStore.getString("resIP") + appHelper.servicePath;

        JSONArray dataArray = new JSONArray();

        try {
            // Disabled before anything is sent, so a second tap cannot resend. The reply and error
            // handlers enable it again, except on status "1".
            okButton.setEnabled(false);
            dataArray.put(requestHeader.buildPayload(this));
            JSONObject accountRequest = new JSONObject();
            // Lang_Id and method are fixed values sent with every account request.
            accountRequest.put("Lang_Id", "1");
            accountRequest.put("method", "17");
            // FIRSTNAME and SOCEND_NAME both carry the full text of nameField.
            accountRequest.put("FIRSTNAME", nameField.getText().toString());
            accountRequest.put("SOCEND_NAME", nameField.getText().toString());
            accountRequest.put("WALLT_MOBILE",mobileField.getText().toString());
            accountRequest.put("Address", addressField.getText().toString());
            accountRequest.put("dob_date", dobDateField.getText().toString());
            accountRequest.put("dob_plc", dobPlaceField.getText().toString());
            // This is the radio button's text as set by the gender listener, not a view id.
            accountRequest.put("gendrId", genderCode);
            // nextInt(9000) returns 0 to 8999, so adding 1000 gives 1000 to 9999, which is always
            // four digits. It is stored as a number, not a string.
            accountRequest.put("PIN", new SecureRandom().nextInt(9000) + 1000);
            // These three codes come from the static fields the spinner listeners set.
            accountRequest.put("CNTRY_CODE", countryCode);
            accountRequest.put("nat_CODE", nationalityCode);
            accountRequest.put("IdType", idTypeCode);

            accountRequest.put("IdNumber", idNumberField.getText().toString());
            accountRequest.put("IssueDate", issueDate);
            accountRequest.put("ExpDate", expiryDate);
            // notesField fills both issue_plc and Tra_Notes.
            accountRequest.put("issue_plc", notesField.getText().toString());
            accountRequest.put("Tra_Notes", notesField.getText().toString());
            // The bounds passed to appHelper.generateRandomNumber are 80000 and 2888888.
            accountRequest.put("transRandom", appHelper.generateRandomNumber(80000, 2888888));

            dataArray.put(accountRequest);
        } catch (JSONException e) {
            // A JSONException is only printed, so the request still goes out with whatever was
            // added before the failure.
            e.printStackTrace();
        }
        // A new helper is made for each request. The reply handler below also uses it to show the
        // status-"99" alert.
        final PinPaymentActivity pinHelper = new PinPaymentActivity(AddAccActivity.this);
        // The body sent is a one-element array holding {AESK, data}. "data" is the ciphertext of
        // the two-element array, and AESK is pinHelper.encodedKey from the same helper that
        // encrypted it.
        String cipherText = pinHelper.encrypt(dataArray.toString());

        // The same JSONException handling applies: on failure the wrapper may lack a key, and it
        // is still sent.
        JSONObject encryptedWrapper = new JSONObject();
        try {
            encryptedWrapper.put("AESK", pinHelper.encodedKey);
            encryptedWrapper.put("data", cipherText);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The body is the string form of this one-element array.
        JSONArray finalArray = new JSONArray();
        finalArray.put(encryptedWrapper);
        // A new queue for each request. Its HurlStack uses the socket factory from
        // PinPaymentActivity.buildSslSocketFactory, and the finished-listener below stops the
        // queue.
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext(),
                new HurlStack(null, PinPaymentActivity.buildSslSocketFactory(AddAccActivity.this)));

        JsonRequest request = new JsonRequest(Request.Method.POST, urlLink, finalArray.toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                       // The reply is first read as a JSON object with "stMsg" and "status". If it
                       // is not such an object, the JSONException branch below reads it as an
                       // array instead.
                       try {
                           if (progressDialog != null)
                               progressDialog.dismiss();
                           System.out.println("response   "+ response);
                            JSONObject reply = new JSONObject(response);
                            String stMsg = reply.getString("stMsg");
                            String status = reply.getString("status");


                           // A second dismiss guarded by its own catch, so a failure here cannot
                           // skip the alert and status handling that follow.
                           try {
                               if (progressDialog != null)
                                   progressDialog.dismiss();
                           }catch (Exception e){
                           }

                            // The server's stMsg is shown whatever the status is.
                            appHelper.showAlert(AddAccActivity.this, stMsg);
                            // Status "1" locks every input and the OK button so the same details
                            // cannot be submitted again; only the New button enables them again.
                            // Any other status enables OK so the user can correct the form and
                            // retry.
                            if ("1".equals(status.toString())) {
                                okButton.setEnabled(false);
                                nameField.setEnabled(false);
                                mobileField.setEnabled(false);
                                notesField.setEnabled(false);
                                idTypeSpinner.setEnabled(false);
                                genderGroup.setEnabled(false);
                                idNumberField.setEnabled(false);
                                addressField.setEnabled(false);
                                dobDateField.setEnabled(false);
                                dobPlaceField.setEnabled(false);
                                issueDateField.setEnabled(false);
                                expiryDateField.setEnabled(false);
                                countrySpinner.setEnabled(false);
                                notesField.setEnabled(false);
                                nationalitySpinner.setEnabled(false);
                            } else {
                                okButton.setEnabled(true);
                            }
                        } catch (JSONException e) {
                            // Parsing as an object failed, so OK is enabled again before the array
                            // form is tried.
                            System.out.println("cipherText   " + e.getMessage());
                            okButton.setEnabled(true);

                            if (progressDialog != null)
                                progressDialog.dismiss();
                            try {

                                // Handles replies such as [{"status":"99"}]: element 0's status
                                // "99" shows a session alert through pinHelper. Any other status,
                                // or a reply that is not an array, only prints or is ignored.
                                JSONArray replyArray = new JSONArray(response);
                                JSONObject errorJson = replyArray.getJSONObject(0);
                                String status = errorJson.getString("status");
                                System.out.println("st " + status);

                                if ("99".equals(status)) {
                                    pinHelper.showAlert(AddAccActivity.this, " انتهى الوقت المخصص للجلسه ..نرجوا الدخول مجددا");
                                }
                            } catch (Exception ee) {
                                ee.printStackTrace();
                            }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError deliveryError) {
// Reached for connection and HTTP errors, and for timeouts after 60 seconds, since NoRetryPolicy
// never resends. It enables OK again, closes the dialog and shows a toast.
okButton.setEnabled(true);
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        Toast.makeText(AddAccActivity.this, "  يوجد خطا في الاتصال", Toast.LENGTH_LONG).show();
                    }
                });
                 // The dialog is shown before the request is queued. Both listeners dismiss
                 // it.
                 progressDialog = new ProgressDialog(AddAccActivity.this);
                progressDialog.setMessage("   جاري تنفيذ العملية  ");

                progressDialog.show();

                // Limits the request to one attempt with a 60-second timeout; see NoRetryPolicy.
                request.setRetryPolicy(new NoRetryPolicy());
                // The queue from Volley.newRequestQueue is already started, so adding the request
                // begins the send.
                queue.add(request);

        // When the request finishes, the queue's cache is cleared and the queue is stopped.
        queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>(){

            @Override
            public void onRequestFinished(Request<Object> finishedRequest) {queue.getCache().clear(); queue.stop();}
        });


    }

    /**
     * Reports a 60000 ms timeout and zero retries, and retry rethrows the error it receives.
     * Volley therefore hands the first failure straight to the error listener without sending
     * again.
     */
    public class NoRetryPolicy implements RetryPolicy {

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
            throw error;
        }
    }

    /**
     * Hides the soft keyboard when a touch ends outside the focused EditText. The focus is taken
     * before super handles the event, to know whether an EditText had it; after dispatch the
     * focused view is read again as w. Any exception, such as w being null once focus is cleared,
     * is swallowed, and super's result is returned unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);
        try {
            if (v instanceof EditText) {
                View w = getCurrentFocus();
                int scrcoords[] = new int[2];
                w.getLocationOnScreen(scrcoords);
                // Moves the raw screen point into w's parent coordinates by adding w's left edge
                // and subtracting its screen x. For example, w with left 40 drawn at screen x 100
                // and a tap at raw x 90 gives 90 + 40 - 100 = 30, which is less than 40, so the
                // touch is outside and the keyboard is hidden.
                float x = ev.getRawX() + w.getLeft() - scrcoords[0];
                float y = ev.getRawY() + w.getTop() - scrcoords[1];

                if (ev.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }

            }
        } catch (Exception e) {
        }
        return ret;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

    }
    /**
     * Matches the tapped view by identity against the three date fields; any other view is
     * ignored.
     */
    public void onClick(View v) {
        if (v == issueDateField) {
            issueDatePicker.show();
        } else if (v == expiryDateField) {
            expiryPicker.show();
        } else if (v == dobDateField) {
            dobPicker.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_acc);
        // Unless PaymentHelper.loggedIn equals "true", the activity finishes and System.exit ends
        // the process before any view is set up.
        if(!"true".equals(PaymentHelper.loggedIn)){
            finish();
            System.exit(0);
        }
        // The store must exist before the spinners are filled, because their lists are read from
        // it.
        sessionStore = new PrefStore(this,appHelper.prefName);
        sessionStore.put("puseTime", "");
        requestHeader =new RequestPayloadBuilder();
        nameField = findViewById(R.id.account_name);
        mobileField = findViewById(R.id.Tra_mobile);
        notesField = findViewById(R.id.Tra_Notes);
        genderGroup=findViewById(R.id.gendr);

        idTypeSpinner=findViewById(R.id.id_type) ;
        idNumberField=findViewById(R.id.id_no) ;

        addressField=findViewById(R.id.addrs) ;

        dobDateField=findViewById(R.id.dob_date) ;
        dobPlaceField=findViewById(R.id.dob_plc) ;
        countryCodeView=findViewById(R.id.cntryCode) ;

        dobLabel=findViewById(R.id.dob_datL) ;
        addressLabel=findViewById(R.id.addrsL) ;
        idTypeLabel=findViewById(R.id.idType) ;

        notesLabel=findViewById(R.id.notes_AR) ;
        dobPlaceLabel=findViewById(R.id.dob_plcL) ;

        genderLabel=findViewById(R.id.gendrL) ;
        countryLabel=findViewById(R.id.cityLabl) ;
        nationalitySpinner=findViewById(R.id.nat) ;
        nationalityLabel=findViewById(R.id.natLabl) ;


        nameField.requestFocus();

         countrySpinner=findViewById(R.id.city) ;
        issueDateField = findViewById(R.id.IssueDate);
        // TYPE_NULL keeps the keyboard from editing the date fields, so dates arrive only through
        // the pickers opened by onClick.
        issueDateField.setInputType(InputType.TYPE_NULL);
        expiryDateField= findViewById(R.id.ExpDate);
        expiryDateField.setInputType(InputType.TYPE_NULL);

        notesField.setNextFocusDownId(R.id.ok_button);

        notesField.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // Must come before initDatePickers, whose listeners format with it.
        dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        initDatePickers();
        // Caps notes at 20 characters and the name at 30. With the OK handler's minimum of 10, a
        // valid name is 10 to 30 characters.
        notesField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        nameField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});


                // Stores the checked radio button's text as genderCode; submitAccount sends that
                // text as gendrId.
                genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // This will get the radiobutton that has changed in its check state
                RadioButton checkedRadioButton = group.findViewById(checkedId);
                genderCode = checkedRadioButton.getText().toString();

            }

        });

        okButton = findViewById(R.id.ok_button);
        TextView nameLabel = findViewById(R.id.to_name_AR);
        TextView mobileLabel = findViewById(R.id.label_mobile_AR);
        TextView notesLabelMobile = findViewById(R.id.notes_AR);


        // Only "EN" swaps these labels, hints, title and button text; any other code keeps the
        // layout's defaults.
        if ("EN".equals(PaymentHelper.languageCode)) {
            nameLabel.setText(getResources().getString(R.string.label_to_Name_EN));
            mobileLabel.setText(getResources().getString(R.string.mobile_EN));
            notesLabelMobile.setText(getResources().getString(R.string.label_Notes_EN));

            mobileField.setHint(getResources().getString(R.string.mobile_EN));

            nameField.setHint(getResources().getString(R.string.label_to_Name_EN));
            this.setTitle(getResources().getString(R.string.toNWActivityTitleE));
            okButton.setText(getResources().getString(R.string.executeE));
        }


        // One typeface from the asset Kufi.ttf is applied to the labels, fields and buttons below.
        Typeface myTypeface = Typeface.createFromAsset(this.getAssets(), "Kufi.ttf");
        nameLabel.setTypeface(myTypeface);
        mobileLabel.setTypeface(myTypeface);
        notesLabelMobile.setTypeface(myTypeface);
        okButton.setTypeface(myTypeface);

        dobLabel.setTypeface(myTypeface);
        dobPlaceLabel.setTypeface(myTypeface);
        notesLabel.setTypeface(myTypeface);
        idTypeLabel.setTypeface(myTypeface);
        addressLabel.setTypeface(myTypeface);

        nameField.setTypeface(myTypeface);

        mobileField.setTypeface(myTypeface);
        notesField.setTypeface(myTypeface);
        idNumberField.setTypeface(myTypeface);
        dobDateField.setTypeface(myTypeface);
        dobPlaceField.setTypeface(myTypeface);
        issueDateField.setTypeface(myTypeface);
        expiryDateField.setTypeface(myTypeface);
        genderLabel.setTypeface(myTypeface);
        countryLabel.setTypeface(myTypeface);
        nationalityLabel.setTypeface(myTypeface);
        // The spinner shows names in serviceList order. The selected position therefore
        // indexes serviceList directly.
        appHelper.parseIdTypeList(sessionStore.getString("othrSettings"));

        String[] idTypeTitles = new String[appHelper.serviceList.size()];
        for (int i=0; i<appHelper.serviceList.size(); i++)
            idTypeTitles[i] = appHelper.serviceList.get(i).getTitle();


        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, idTypeTitles);

        idTypeSpinner.setAdapter(adapter);
        // The label of the selected entry becomes idTypeCode and its subtitle becomes
        // idNumberLength. A positive length caps the ID field; for example, subtitle "9" allows at
        // most 9 characters, and the OK check then requires at least 9, so exactly 9. A subtitle
        // that is not numeric throws, the exception is swallowed, and the previous filter stays.
        idTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                try {


                    idTypeCode = appHelper.serviceList.get(position).getLabel().toString();
                    idNumberLength = appHelper.serviceList.get(position).getSubtitle().toString();
                    if(Integer.parseInt(idNumberLength)>0)
                    idNumberField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.parseInt(idNumberLength))});
                } catch (Exception e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {


                    // Falls back to entry 0, which throws if the parsed list is empty.
                    idTypeCode = appHelper.serviceList.get(0).getLabel().toString();
                    idNumberLength = appHelper.serviceList.get(0).getSubtitle().toString();

            }
        });


        // The country list is read from the "CUNTRY" entry and parsed into appHelper.countryList.
        appHelper.parseCountryList(sessionStore.getString("CUNTRY"));

        String[] countryTitles = new String[appHelper.countryList.size()];
        for (int i=0; i<appHelper.countryList.size(); i++)
            countryTitles[i] = appHelper.countryList.get(i).getTitle();


         adapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, countryTitles);

        countrySpinner.setAdapter(adapter);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                try {

                    // The entry's label becomes countryCode and is shown in countryCodeView; its
                    // subtitle caps the mobile field. Because the OK handler also requires at
                    // least that many characters, subtitle "9" means the mobile must be exactly 9
                    // characters long.
                    countryCode = appHelper.countryList.get(position).getLabel().toString();
                    mobileLength = appHelper.countryList.get(position).getSubtitle().toString();
                    mobileField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.parseInt(mobileLength))});
                    countryCodeView.setText(countryCode);
                } catch (Exception e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

                countryCode = appHelper.countryList.get(0).getLabel().toString();
                mobileLength = appHelper.countryList.get(0).getSubtitle().toString();
                mobileField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.parseInt(mobileLength))});
                countryCodeView.setText(countryCode);
            }
        });
        // Nationality reuses countryTitles, so its positions index countryList as well.
        nationalitySpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, countryTitles));
        nationalitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                try {

                    // Only the code is stored; nationality does not change any filter.
                    nationalityCode = appHelper.countryList.get(position).getLabel().toString();
                } catch (Exception e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

                nationalityCode = appHelper.countryList.get(0).getLabel().toString();
            }
        });

        // Spaces are normalized first: the name only when it is non-empty, the other three fields
        // always. The checks then run in order, and the first one that fails shows its alert and
        // stops. Any exception thrown here, such as idNumberLength still being null because no ID
        // type was selected, is shown as a toast.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    if (!(nameField.getText().toString().matches(""))) {

                        nameField.setText(StringUtils.normalizeSpaces(nameField.getText().toString()));
                    }
                    addressField.setText(StringUtils.normalizeSpaces(addressField.getText().toString()));
                    notesField.setText(StringUtils.normalizeSpaces(notesField.getText().toString()));
                    dobPlaceField.setText(StringUtils.normalizeSpaces(dobPlaceField.getText().toString()));
                    // The name must be non-empty, at least 10 characters long, and
                    // StringUtils.classifyText must return 2 for it.
                    if (nameField.getText().toString().matches("") || nameField.getText().toString().length() < 10 || StringUtils.classifyText(nameField.getText().toString()) != 2) {
                        appHelper.showAlert(AddAccActivity.this, "   يجب ادخال اسم العميل بشكل صحيح");
                        return;
                    }
                    if (addressField.getText().toString().matches("")) {
                        appHelper.showAlert(AddAccActivity.this, "   يجب ادخال عنوان العميل");
                    } else if ("0".equals(genderCode)) {
                        appHelper.showAlert(AddAccActivity.this, "   يجب اختيار جنس العميل");
                    } else if (dobDateField.getText().toString().matches("") || dobPlaceField.getText().toString().matches(""))
                        appHelper.showAlert(AddAccActivity.this, "   يجب ادخال تاريخ ومكان الميلاد");
                    else if (idNumberField.getText().toString().matches("") || notesField.getText().toString().matches("") || expiryDateField.getText().toString().matches("") || issueDateField.getText().toString().matches("")){
                        appHelper.showAlert(AddAccActivity.this, "   يجب ادخال بيانات الهوية");
                    }
                    else if (!idNumberLength.matches("")&&idNumberField.getText().toString().length() < Integer.parseInt(idNumberLength)) {


                        appHelper.showAlert(AddAccActivity.this, "  طول وثيقة العميل غير صحيحه ");

                    }
                    else if (mobileField.getText().toString().matches("") || mobileField.getText().toString().length() < Integer.parseInt(mobileLength))
                        appHelper.showAlert(AddAccActivity.this, "   يجب ادخال موبايل العميل بشكل صحيح");
                    else if (countryCodeView.getText().toString().equals("967") && !("7".equals(mobileField.getText().toString().substring(0, 1))))
                        appHelper.showAlert(AddAccActivity.this, "   يجب ادخال موبايل العميل بشكل صحيح");
                    else if (sessionStore.contains("BenMinLen") && !"0".equals(sessionStore.getString("BenMinLen")) && nameField.getText().length() < Integer.parseInt(sessionStore.getString("BenMinLen"))) {
                        appHelper.showAlert(AddAccActivity.this, getResources().getString(R.string.nameLength) + sessionStore.getString("BenMinLen"));
                    }
                           else {
                        // Each field is parsed with the picker pattern, giving midnight of that
                        // day. The issue date and birth date must not be after now, and the expiry
                        // must be later than now, so an expiry of today fails while an issue date
                        // of today passes. A ParseException is only printed and any other
                        // exception is toasted; in both cases execution still falls through to
                        // submitAccount.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",Locale.US);
                        try {
                            Date date = sdf.parse(issueDateField.getText().toString());
                            if(System.currentTimeMillis()<date.getTime()){
                                appHelper.showAlert(AddAccActivity.this, "  تاكد من ادخال تاريخ اصدار الوثيقة بشكل صحيح ");
                                return;
                            }
                            date = sdf.parse(expiryDateField.getText().toString());
                            if(System.currentTimeMillis()>=date.getTime()){
                                appHelper.showAlert(AddAccActivity.this, "  تاكد من ادخال تاريخ انتهاء الوثيقة بشكل صحيح ");
                                return;
                            }
                            date = sdf.parse(dobDateField.getText().toString());
                            if(System.currentTimeMillis()<date.getTime()){
                                appHelper.showAlert(AddAccActivity.this, "  تاكد من ادخال تاريخ الميلاد بشكل صحيح ");
                                return;
                            }
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                        }catch (Exception e1) {
                            Toast.makeText(AddAccActivity.this, e1.getMessage(), Toast.LENGTH_LONG).show();

                        }

                             submitAccount();

                    }
                } catch (Exception e) {
                    Toast.makeText(AddAccActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

        });
        // Clears the text inputs, enables every control that a status-"1" reply locked, and resets
        // genderCode to "0". The spinner selections and their static codes are kept.
        Button newButton = findViewById(R.id.new_button);
        newButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameField.setText("");
                mobileField.setText("");
                notesField.setText("");
                idNumberField.setText("");
                addressField.setText("");
                dobDateField.setText("");
                dobPlaceField.setText("");
                issueDateField.setText("");
                expiryDateField.setText("");
                okButton.setEnabled(true);
                nameField.setEnabled(true);
                mobileField.setEnabled(true);
                notesField.setEnabled(true);

                idTypeSpinner.setEnabled(true);
                genderGroup.setEnabled(true);
                idNumberField.setEnabled(true);
                addressField.setEnabled(true);
                dobDateField.setEnabled(true);
                dobPlaceField.setEnabled(true);
                issueDateField.setEnabled(true);
                expiryDateField.setEnabled(true);
                okButton.setEnabled(true);
                nationalitySpinner.setEnabled(true);
                genderCode="0";
                countrySpinner.setEnabled(true);
            }
        });
        newButton.setTypeface(myTypeface);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_info, menu);

        return true;
    }

    /**
     * After the normal pause handling, this runs back navigation, so whenever the screen is paused
     * the default back handling finishes the activity.
     */
    @Override
    protected void onPause() {
        super.onPause();

        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
