/*
 * Collects a money transfer to a recipient identified by mobile number and name. The user picks a
 * source account and a delivery region, then types an amount; the screen fetches a fee from the
 * server and hands a request built by buildTransferRequest to PinPaymentActivity's PIN dialog. The
 * account choice lives in PaymentHelper static fields and the region in regionCode, and both the
 * fee lookup and the final request read them. A fee lookup runs when the amount field loses focus
 * or the region changes, and its result goes to fee and feeView. A contact picker dialog can fill
 * the mobile and name fields from the device's phone contacts.
 */
package com.zaltezo.murisimobile;

import app.billing.IdNameValue;
import app.billing.ContactsHelper;
import app.billing.AmountFormatter;
import app.billing.JsonRequest;
import app.billing.PaymentHelper;
import app.billing.PinPaymentActivity;
import app.billing.PrefStore;
import app.billing.RequestPayloadBuilder;
import app.billing.ConfigItem;
import app.billing.StringUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class toNonAcc extends AppCompatActivity {

    Spinner accountSpinner;
    Spinner regionSpinner;

    EditText amountInput;
    EditText notesInput;
    TextView feeView;
    EditText mobileInput;
    EditText accountNameInput;
    /**
     * Supplies prefName and servicePath, and parses the stored account and region JSON into
     * PaymentHelper's static lists.
     */
    final PaymentHelper sessionStore=new PaymentHelper();
    ProgressDialog progressDialog;

    /**
     * Amount text sent by the most recent fee lookup, starting at "0". The focus listener skips a
     * lookup when the field still equals it, and the pay button compares it before and after
     * clearFocus to see whether a lookup has just started.
     */
    private String lastAmount="0";
    /**
     * Last fee returned by the server. It stays null until a lookup succeeds, is set to "0" just
     * before a focus-triggered lookup, and is read into the confirmation message.
     */
    private String fee;
    /**
     * "0" stands for no region chosen. It blocks the focus-triggered fee lookup and fails pay
     * validation.
     */
    private String regionCode="0";
    PrefStore preferences;
    private ContactsHelper contactsQuery;
    private ContactAdapter contactAdapter;
    /**
     * Replaced by a new list on every loadContacts. ContactAdapter reads this field directly, so
     * after a reload it always shows the current list.
     */
    private List<IdNameValue>contacts=new ArrayList<IdNameValue>();
    RequestPayloadBuilder requestHeader;
    /**
     * Opens a full-screen dialog listing phone contacts, with a search box that refilters the list
     * on each edit. Tapping a row copies that contact's number and name into the form.
     */
    private void showContactPicker(IdNameValue selected) {
        try{
        Dialog dialog=null;
        // The dialog theme depends on the API level because the Material overlay theme exists only
        // from Lollipop on.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
           dialog= new Dialog(this, android.R.style.ThemeOverlay_Material_Dark);
        }
        else{
            dialog= new Dialog(this, android.R.style.Theme_Holo_Light);
        }

        // Both of these must be set before the first loadContacts below, because it queries
        // through contactsQuery and notifies contactAdapter.
        contactsQuery= ContactsHelper.getInstance(this);
        contactAdapter= new ContactAdapter();
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT) ;

        View contactsLayout = getLayoutInflater().inflate(R.layout.contacts,null);
            final TextView searchText=contactsLayout.findViewById(R.id.search_text);
        ListView listView=contactsLayout.findViewById(R.id.list_view);
            listView.setAdapter(contactAdapter);
            // The first load uses the current search text. Each later edit reloads, replacing
            // contacts and refreshing the adapter.
            loadContacts(searchText.getText().toString());
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                loadContacts(searchText.getText().toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s,int start,int count,int after){

            }

            @Override
            public void onTextChanged(CharSequence s,int start,int before,int count){

            }
        });
            // The dialog is copied into a final local so the anonymous click listener can dismiss
            // it.
            final Dialog dialogToDismiss = dialog;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes contacts, which is the same list the adapter shows.
                // Example: "+1 555-123-4567" is stripped to "15551234567" (11 digits) and then cut
                // to "551234567".
                String phone =contacts.get(position).value;
                // A null or empty number leaves both fields untouched, but the dialog is still
                // dismissed.
                if(phone != null && phone.length() > 0) {
                    phone = phone.replaceAll("[^0-9]", "");

                    // keep only the last 9 digits of the number
                    if (phone.length() > 9){
                        phone =phone.substring(phone.length()-9);
                    }

                   // The mobile field is set before the name because mobileInput's text watcher
                   // clears accountNameInput on every change. The reverse order would wipe the
                   // picked name.
                   mobileInput.setText(phone);
                    accountNameInput.setText(contacts.get(position).name);
                }
                dialogToDismiss.dismiss();
            }
        });
        dialog.setTitle("My Contacts");
        dialog.setContentView(contactsLayout);
        dialog.show();

    }catch(Exception ex){

        }
    }
    /**
     * Rebuilds contacts from the phone rows that match condition, keeping one entry per distinct
     * number string and the name of the first row with it.
     */
    private void loadContacts(String condition) {
        Cursor cursor=null;
        ArrayList phones=new ArrayList<>();
        // contacts is emptied before the query. If the query or a row read throws, the cursor is
        // still closed, the exception propagates, and notifyDataSetChanged is not reached.
        contacts=new ArrayList<>();
        try{

           cursor= contactsQuery.queryPhones(condition);

           while(cursor.moveToNext()){
               // Column indexes are looked up from the cursor's own projection on each row.
               int idColumn=cursor.getColumnIndex(ContactsContract.Contacts._ID);
               int nameColumn=cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
               int numberColumn=cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
               long id=cursor.getLong(idColumn);
               String name=cursor.getString(nameColumn);
               String number=cursor.getString(numberColumn);
               // Duplicates are detected by exact string equality, so "0512 345" and "0512345" are
               // both kept as separate entries.
               if (!phones.contains(number)) {
                   phones.add(number);
                   contacts.add(new IdNameValue(id, name, number));
               }
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Tells the adapter that the contacts field now points at a new list.
        contactAdapter.notifyDataSetChanged();
    }


    /**
     * AccountNo joins fromAccountId and fromCurCode, which the account spinner sets on selection.
     * regionCode comes from the region spinner. If a put throws, the fields added so far are still
     * returned.
     */
    public JSONObject buildTransferRequest(String amount) {
        JSONObject request = new JSONObject();
        try {
            request = new JSONObject();
            // TRANS_TYPE, Lang_Id and method are fixed values. The fee lookup sends serv_id "2"
            // and method "getFee" instead.
            request.put("TRANS_TYPE","2");
            request.put("AccountNo",PaymentHelper.fromAccountId + PaymentHelper.dash + PaymentHelper.fromCurCode);
            request.put("Amount", amount);
            request.put("Lang_Id","1");
            request.put("method", "2");
            request.put("regCode", regionCode);
            // Spaces are normalized again here even though the pay button has already done so.
            request.put("FIRSTNAME",StringUtils.normalizeSpaces(accountNameInput.getText().toString()));
            request.put("RECMOBILE",mobileInput.getText().toString());
            request.put("Tra_Notes",notesInput.getText().toString());
            // transRandom comes from PaymentHelper.generateRandomNumber with the bounds 80000 and
            // 2888888. The fee lookup uses different bounds.
            request.put("transRandom", PaymentHelper.generateRandomNumber(80000,2888888));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }
    /**
     * Asks the server for the fee on the current amount and region, then stores the reply through
     * setFee and shows it in feeView. A progress dialog blocks the screen until the reply or the
     * error arrives.
     */
    public void fetchFee() {
        JSONObject feeRequest=new JSONObject();
        try{
            // lastAmount is recorded before anything is sent. A failed lookup therefore still
            // counts as done for that amount, and losing focus again with the same text will not
            // retry.
            lastAmount=amountInput.getText().toString();
            feeRequest.put("serv_id","2");
            feeRequest.put("Amount",lastAmount);
            feeRequest.put("method","getFee");
            feeRequest.put("regCode",regionCode);
            feeRequest.put("transRandom", PaymentHelper.generateRandomNumber(40000,899000));
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        // The payload is a two-element array of the request header and the fee fields. It is
        // stringified and encrypted, then sent with the instance's encodedKey under "AESK" and the
        // ciphertext under "data", inside a one-element array.
        JSONArray dataArray = new JSONArray();
        dataArray.put(requestHeader.buildPayload(this));
        dataArray.put(feeRequest);
        // encodedKey is read from the same instance after encrypt has run on it.
        PinPaymentActivity pinActivity = new PinPaymentActivity(this);
        final String encryptedData = pinActivity.encrypt(dataArray.toString());
        JSONObject wrapper = new JSONObject();
        try {
            wrapper.put("AESK", pinActivity.encodedKey);
            wrapper.put("data", encryptedData);
        } catch(JSONException e)
        {
            e.printStackTrace();
        }
        JSONArray body=new JSONArray();
        body.put(wrapper);
        // Each lookup gets its own queue, built on HurlStack with the socket factory from
        // PinPaymentActivity. The finish listener below stops the queue again.
        final RequestQueue queue = Volley.newRequestQueue(this,new HurlStack(null, PinPaymentActivity.buildSslSocketFactory(this)));

        // The URL is the stored "resIP" preference followed by servicePath.
        String feeUrl=preferences.getString("resIP") + sessionStore.servicePath;

        final JsonRequest request = new JsonRequest(
                Request.Method.POST,
                feeUrl, body.toString(),

                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The progress dialog is dismissed on both the success and the error path.
                        // It is created below, before the request is queued, so it exists by the
                        // time either callback runs.
                        progressDialog.dismiss();
                        try {
                            final JSONObject reply = new JSONObject(response);
                            // A result of "-1" leaves fee and feeView as they were. On the focus
                            // path that means fee stays "0" and feeView stays empty.
                            if ("-1".equals(reply.getString("result"))) {

                            } else {
                                setFee(reply.getString("result"));
                                // Shows the returned fee after a fixed Arabic label, padded with
                                // two spaces on each side.
                                feeView.setText("  "+"مبلغ العمولة"+"  " + reply.getString("result"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        // Any network or server error only shows a long toast. The fee is left
                        // unchanged.
                        Toast.makeText(toNonAcc.this, "يوجد خطا في الاتصال", Toast.LENGTH_LONG).show();
                    }
                }


        )
          ;
        // The dialog is built and shown before queue.add so that both callbacks can dismiss it.
        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage("  ............  ");
        progressDialog.show();

        // Allows a 3000 ms timeout, one retry and a backoff multiplier of 1, so a slow server can
        // hold the dialog open for about 6 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1f));
        queue.add(request);
        // After its single request finishes, the queue's cache is cleared and the queue is
        // stopped, so no per-lookup queue outlives its request.
        queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                queue.getCache().clear();
                queue.stop();
            }
        });
    }
    public String getFee(){
        return fee;
    }
    // Hides the keyboard when the user taps outside the focused text field.
@Override
public boolean dispatchTouchEvent(MotionEvent ev) {
    // Focus is read before super dispatches the event, so the keyboard is hidden only when an
    // EditText already had focus when the touch began.
    View view = getCurrentFocus();
    boolean ret = super.dispatchTouchEvent(ev);
    try
    {
        if (view instanceof EditText) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts raw screen coordinates into the focused view's parent coordinates. Example:
            // a view with left 20 drawn at screen x 100, tapped at raw x 50, gives x = 50 + 20 -
            // 100 = -30, which is left of 20 and so outside the view.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];

            // Only the release of a touch counts, so a drag that starts outside the field does not
            // hide the keyboard midway.
            if (ev.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom()))
            {
                InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

            }
        }
    }
    catch(Exception ex)
    {

    }
    // The result of the normal dispatch is returned unchanged, whatever happens to the keyboard.
    return ret;
}
    @Override
    public void onBackPressed(){

        super.onBackPressed();
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_non_acc);
        // Unless PaymentHelper.loggedIn is "true", the activity finishes and the process exits
        // before any field is set up.
        if (!"true".equals(PaymentHelper.loggedIn))
        {
            finish();
            System.exit(0);
        }
        // The preference file is named by sessionStore.prefName. The "puseTime" entry is set to
        // empty each time the screen is created.
        preferences=new PrefStore(this, sessionStore.prefName);
        preferences.put("puseTime","");
         requestHeader = new RequestPayloadBuilder();
        amountInput      = findViewById(R.id.tra_amount);
        accountNameInput = findViewById(R.id.to_account_name);
        mobileInput      = findViewById(R.id.Tra_mobile);
        notesInput       = findViewById(R.id.Tra_Notes);
         if ("offline".equals(PaymentHelper.connectionMode)) {
            notesInput.setEnabled(false);
        }
        // The maximum amount length comes from the stored "amntLength" preference. If that value
        // is not an integer string, Integer.parseInt throws.
        amountInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(Integer.parseInt(preferences.getString("amntLength")))});
        // Nine characters matches the contact picker's trimming and the pay check that rejects
        // fewer than 9, so a valid mobile is exactly 9 characters.
        mobileInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(9)});
        // A plain number input type gives digits only, without a decimal point or sign.
        amountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        notesInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(30)});
        accountSpinner = findViewById(R.id.spinner_list);
        final TextView amountWords=findViewById(R.id.amntWrds);
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Rewrites the amount in words on every edit, followed by the currency description
                // of the currently selected account.
                amountWords.setText(AmountFormatter.toWords(amountInput.getText().toString())+" "+PaymentHelper.fromCurDesc);
            }

            @Override
            public void beforeTextChanged(CharSequence s,int start,int count,int after){

            }

            @Override
            public void onTextChanged(CharSequence s,int start,int before,int count){

            }
        });
        feeView=findViewById(R.id.feeAmt);
        amountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // A new fee is fetched only when the amount is non-empty, not "0" and different
                // from lastAmount, the slot class is not "offline", and a region is chosen; the
                // fee is reset to "0" just before it.
                if (!hasFocus) {
                    // matches("") is true only for the empty string.
                    if(amountInput.getText().toString().matches(""))
                    {
                        ;

                    }
                    else
                    {
                        if("0".equals(amountInput.getText().toString()) || lastAmount.equals(amountInput.getText().toString()) || "offline".equals(PaymentHelper.connectionMode) ||"0".equals(regionCode))
                        {
                            ;
                        }
                        else{
                            // feeView and fee are cleared before the lookup, so no stale fee is
                            // shown and getFee returns "0" until a reply arrives.
                            feeView.setText(null);
                            setFee("0");
                            fetchFee();
                        }

                    }
                }
            }
        });
        Button buttonPay = findViewById(R.id.ok_button);

        final TextView amountLabel = findViewById(R.id.label_tra_amount_AR);
        final TextView accountLabel = findViewById(R.id.frm_act_AR);
        final TextView toNameLabel = findViewById(R.id.to_name_AR);
        final TextView mobileLabel = findViewById(R.id.label_mobile_AR);
        final TextView notesLabel= findViewById(R.id.notes_AR);
        final Context context=this;
        // The labels keep their layout text unless languageCode is "EN", when English resources
        // replace the labels, hints, title and button text.
        if ("EN".equals(PaymentHelper.languageCode)) {
            amountLabel.setText(getResources().getString(R.string.amountE));
            accountLabel.setText(getResources().getString(R.string.fromAccE));
            toNameLabel.setText(getResources().getString(R.string.label_to_Name_EN));
            mobileLabel.setText(getResources().getString(R.string.mobile_EN));
            notesLabel.setText(getResources().getString(R.string.label_Notes_EN));
            amountInput.setHint(getResources().getString(R.string.amountE));
            mobileInput.setHint(getResources().getString(R.string.mobile_EN));
            accountNameInput.setHint(getResources().getString(R.string.label_to_Name_EN));
            setTitle(getResources().getString(R.string.toNWActivityTitleE));
            buttonPay.setText(getResources().getString(R.string.executeE));
        }
        // Parses "MYACC" into PaymentHelper.accounts. The spinner labels are the account ids in
        // the same order, so a spinner position indexes that list directly.
        sessionStore.parseAccounts(preferences.getString("MYACC"));
        List<String> accountLabels = new ArrayList<String>();
        for (int i = 0; i < PaymentHelper.accounts.size(); i++) {
            accountLabels.add(PaymentHelper.accounts.get(i).getAccountId());
        }
        ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,R.layout.spanner_item,accountLabels);
        accountSpinner.setAdapter(adapter);
        accountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {

                    // A selection writes shared static fields. buildTransferRequest reads
                    // fromAccountId and fromCurCode, the confirmation text reads fromCurrency, and the
                    // amount-in-words label reads fromCurDesc.
                    PaymentHelper.fromAccountNo = PaymentHelper.accounts.get(position).getAccountNo().toString();
                    PaymentHelper.fromCurCode = PaymentHelper.accounts.get(position).getCurCode().toString();
                    PaymentHelper.fromCurrency = PaymentHelper.accounts.get(position).getCurSymbol().toString();
                    PaymentHelper.fromCurDesc= PaymentHelper.accounts.get(position).getCurDesc().toString();
                    PaymentHelper.fromAccountId= PaymentHelper.accounts.get(position).getAccountId().toString();
                }catch(Exception ex)
                {

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Falls back to the first account. This requires PaymentHelper.accounts to hold at
                // least one entry.
                accountSpinner.setSelection(0);
                PaymentHelper.fromAccountId= PaymentHelper.accounts.get(0).getAccountId().toString();
                PaymentHelper.fromAccountNo = PaymentHelper.accounts.get(0).getAccountNo().toString();
                PaymentHelper.fromCurCode = PaymentHelper.accounts.get(0).getCurCode().toString();
                PaymentHelper.fromCurrency = PaymentHelper.accounts.get(0).getCurSymbol().toString();
                PaymentHelper.fromCurDesc= PaymentHelper.accounts.get(0).getCurDesc().toString();
            }
        });

        // Regions come from the "reg" preference, parsed into PaymentHelper.regionItems. Their
        // labels are added in list order, so a spinner position indexes regionItems directly.
        List<String> regions = new ArrayList<String>();
        String regionsJson = preferences.getString("reg");
        sessionStore.parseRegions(regionsJson);
        for (int i = 0; i < PaymentHelper.regionItems.size(); i++) {
            regions.add(PaymentHelper.regionItems.get(i).label);
        }
        regionSpinner = findViewById(R.id.reg);
        ArrayAdapter<String> regionAdapter=new ArrayAdapter<String>(this,R.layout.spanner_item0,regions);
        regionSpinner.setAdapter(regionAdapter);
        regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The selected item's position value becomes regionCode. If it is "0", the
                    // region counts as not chosen.
                    regionCode=PaymentHelper.regionItems.get(position).getPosition().toString();
                    // Unlike the focus path, this lookup runs for any non-empty amount. It does
                    // not check lastAmount, offline mode or a "0" region, and it does not reset
                    // fee first.
                    if (amountInput.getText().toString().matches(""))
                    {
                        ;
                    }
                    else{
                        fetchFee();
                    }
                }catch(Exception ex)
                {

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Falls back to the first region. This requires regionItems to be non-empty.
                regionSpinner.setSelection(0);
                regionCode=PaymentHelper.regionItems.get(0).getPosition().toString();
            }
        });
        buttonPay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                try {
                    // Checks run in order and the first failure sets the message, which showAlert
                    // displays at the end. Only a fully valid form skips showAlert.
                    String alertMessage="";
                    if (!accountNameInput.getText().toString().matches(""))
                    {
                        // The name is normalized before the checks, so the length check below
                        // measures the normalized text.
                        accountNameInput.setText(StringUtils.normalizeSpaces(accountNameInput.getText().toString()));
                    }
                    if (accountNameInput.getText().toString().matches("") || amountInput.getText().toString().matches("")  || mobileInput.getText().toString().matches("")) {
                        alertMessage= "   يجب ادخال كافة البيانات ";
                    } else if(StringUtils.classifyText(accountNameInput.getText().toString())!=2){
                        alertMessage =getResources().getString(R.string.nameErr);
                    }
                    else
                    if(preferences.contains("BenMinLen") && !"0".equals(preferences.getString("BenMinLen")) && (accountNameInput.getText().length()<Integer.parseInt(preferences.getString("BenMinLen")))) {
                        alertMessage=getResources().getString(R.string.nameLength)+preferences.getString("BenMinLen");
                    }

                    else{
                        // Together with the 9-character filter, only a mobile of exactly 9
                        // characters passes.
                        if(mobileInput.getText().length()<9)
                        {
                            alertMessage="يجب ادخال موبايل المستفيد بشكل صحيح";
                        }
                        else
                        if("0".equals(regionCode))
                        {
                            alertMessage="يجب اختيار منطقة التسليم";
                        }
                        else
                        {
                              // On success this returns before showAlert, so the PIN dialog is the
                              // only thing shown. A tap while the amount field still has focus
                              // first runs the fee lookup of its focus loss and returns.
                              String feeAmount = lastAmount;
                              amountInput.clearFocus();
                              if (!feeAmount.equals(lastAmount)) {return;}
                              // The request uses the current amount text. The fee shown in the
                              // message is whatever getFee holds at this moment.
                              final JSONObject json = buildTransferRequest(amountInput.getText().toString());

                            final String message = " سيتم تحويل مبلغ " + amountInput.getText().toString() + " " + PaymentHelper.fromCurrency + " مبلغ العمولة : "+getFee()+" الى الحساب رقم : " + accountNameInput.getText().toString();
                            PinPaymentActivity myPinActivity = new PinPaymentActivity(context);
                            // The built request is handed to the PIN dialog, and no request is
                            // sent from this screen.
                            myPinActivity.showPinDialog(context, "تاكيد", message, json);
                            return;
                        }
                    }
                    PaymentHelper.showAlert(toNonAcc.this, alertMessage);
                } catch (Exception ex) {
                }
            }
        });

        Button contactButton = findViewById(R.id.contact);
        contactButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    IdNameValue selected = null;
                    // On API 23 and above, a missing READ_CONTACTS grant triggers a permission
                    // request with code 1, and this tap does not open the picker.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int hasContactPermission = ContextCompat.checkSelfPermission(toNonAcc.this, Manifest.permission.READ_CONTACTS);

                        if (hasContactPermission != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(toNonAcc.this, new String[]{Manifest.permission.READ_CONTACTS}, 1);
                        } else {
                            showContactPicker(selected);
                        }
                    } else {
                        // the permission is granted at install time before API 23
                        showContactPicker(selected);
                    }
                }catch(Exception ex){

                }
            }
        });
        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // From API 26 on, the mobile field's tooltip is set to empty before each change.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mobileInput.setTooltipText("");
                }
            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before,
                                      int count) {
                // Any edit to the mobile number clears the recipient name, so a name picked for
                // one contact is never kept with a different number.
                if(!accountNameInput.getText().toString().matches(""))
                {
                    accountNameInput.setText("");
                }

            }

        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        int id = item.getItemId();


        if (id == R.id.info_icon) {

            // Shows an info dialog built from the "servInfo" preference, a JSON array whose entry
            // keyed "INFO-2" holds another JSON array string of MAIN_DESC/DTL_DESC pairs.
            List<ConfigItem> infoItems = new ArrayList<ConfigItem>();
            if (preferences.contains("servInfo")) {
                if (infoItems.size() > 0)
                    infoItems.clear();
                try {
                    JSONArray jsonArray = new JSONArray(preferences.getString("servInfo"));
                    String infoText = "";


                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject entry = jsonArray.getJSONObject(i);
                        // Matches on the first key returned by names(). Setting i to the array
                        // length ends the loop at the first match.
                        if (entry.names().getString(0).equals("INFO-2")) {
                            infoText = entry.getString("INFO-2");
                            i = jsonArray.length();
                        }
                    }
                    // If no entry matched, infoText is still "", and new JSONArray("") throws
                    // JSONException. The catch then leaves infoItems empty.
                    JSONArray infoArray = new JSONArray(infoText);
                    for (int r = 0; r < infoArray.length(); r++) {
                        JSONObject infoItem = infoArray.getJSONObject(r);
                        infoItems.add(new ConfigItem(infoItem.getString("MAIN_DESC"), infoItem.getString("DTL_DESC")));
                    }

                } catch (JSONException e) {
                }

                // The dialog is shown even when parsing failed partway, listing only the items
                // added before the failure.
                PaymentHelper.showInfoDialog(this, infoItems,getResources().getString(R.string.toNWActivityTitle));
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Holds no items of its own. Count, item and id all read the outer contacts field, so
     * replacing that field and calling notifyDataSetChanged is enough to refresh the list.
     */
    private class ContactAdapter extends ArrayAdapter {
        public ContactAdapter(){
            super(toNonAcc.this,0);
        }

        @Override
        public int getCount(){
            return contacts.size();
        }

        @Override
        public Object getItem(int position){
            return contacts.get(position);
        }

        @Override
        public long getItemId(int position){
            return contacts.get(position).id;
        }

        @Override
        public View getView(int position,View convertView,ViewGroup parent){
            // The holder is stored in the row's tag, so a recycled row reuses its two TextViews
            // instead of looking them up again.
            class ViewHolder{
                TextView nameView;
                TextView numberView;
            }
            ViewHolder holder;
            LayoutInflater inflater=getLayoutInflater();
            if(convertView==null){
                // A new row is inflated only when there is no recycled view. Otherwise the holder
                // is taken from the tag.
                convertView=inflater.inflate(R.layout.phone_cell,null);
                holder=new ViewHolder();
                holder.nameView=convertView.findViewById(R.id.display_name);
                holder.numberView=convertView.findViewById(R.id.mobile_number);
                convertView.setTag(holder);
            }
            else{
                holder=(ViewHolder)convertView.getTag();
            }
            IdNameValue entry=contacts.get(position);
            holder.nameView.setText(entry.name);
            holder.numberView.setText(entry.value);
            return convertView;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        // Call the superclass method first
        super.onStop();

    }

}
