/*
 * Collects a transfer from one of the user's accounts: a target account number, an amount and
 * notes. It looks up the fee from a server when the amount field loses focus, then hands a JSON
 * request to a PIN confirmation dialog. onCreate checks the login flag, wires the fields and fills
 * a spinner whose selection copies the source account's details into appState, which
 * buildTransferJson reads. The fields lastAmount and fee are shared between the focus listener,
 * requestFee's response handler and the OK button. The contact button opens a picker dialog whose
 * list loadContacts fills and whose tap fills the target number and beneficiary name.
 */
package com.zaltezo.murisimobile;

import app.billing.AmountFormatter;
import app.billing.IdNameValue;
import app.billing.ContactsHelper;
import app.billing.PaymentHelper;
import app.billing.PinPaymentActivity;
import app.billing.PrefStore;
import app.billing.RequestPayloadBuilder;
import app.billing.ConfigItem;
import app.billing.JsonRequest;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToWActivity extends AppCompatActivity {

    /**
     * Fee text from the last successful lookup. The focus listener sets it to "0" before each
     * lookup, and getFee puts it into the confirmation message. It stays null until the first
     * setFee call.
     */
    private String fee;
    /**
     * Amount text sent in the most recent fee request, starting at "0". The focus listener skips a
     * lookup when the field still equals it, and the OK handler compares it before and after
     * clearFocus to see whether a lookup just started.
     */
    private String lastAmount = "0";
    /**
     * Backing list for ContactAdapter. loadContacts replaces it with a new list each time, and the
     * adapter reads this field directly, so it always sees the current list.
     */
    private List<IdNameValue> contacts = new ArrayList<>();
    /**
     * Set in showContactPicker before the first loadContacts call, because loadContacts queries
     * through it.
     */
    private ContactsHelper contactsReader;
    private ContactAdapter contactAdapter;
    Spinner accountSpinner;
    /**
     * Shows the picked contact's name; the target-account TextWatcher clears it on any edit of the
     * number.
     */
    TextView beneficiaryView;

    EditText amountEdit;
    EditText toAccountEdit;
    EditText notesEdit;
    PrefStore preferences;
    TextView feeView;

    /**
     * Holds the selected source account that buildTransferJson reads.
     */
    final PaymentHelper appState = new PaymentHelper();

    /**
     * Created anew for each fee request and dismissed by both the success and the error listener.
     */
    ProgressDialog progressDialog;

    RequestPayloadBuilder headerFactory;

    /**
     * Reads count, item and id from the outer contacts field instead of storing rows itself, so
     * swapping the list and calling notifyDataSetChanged is enough to refresh. The resource id 0
     * passed to super is never used, since getView inflates phone_cell itself.
     */
    private class ContactAdapter extends ArrayAdapter {
        public ContactAdapter() {super(ToWActivity.this, 0);}

        @Override
        public int getCount() {return contacts.size();}

        @Override
        public Object getItem(int position) {return contacts.get(position);}

        @Override
        public long getItemId(int position) {return contacts.get(position).id;}

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;

            // Inflates and looks up the two TextViews only when no recycled view is offered;
            // recycled views reuse the holder cached in their tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.phone_cell, null);

                vh = new ViewHolder();

                vh.nameView = convertView.findViewById(R.id.display_name);
                vh.numberView = convertView.findViewById(R.id.mobile_number);

                convertView.setTag(vh);
            }
            else {
                vh = (ViewHolder) convertView.getTag();
            }

            IdNameValue contactEntry = contacts.get(position);

            // The cell shows the contact's display name and the raw phone string, before any digit
            // stripping.
            vh.nameView.setText(contactEntry.name);
            vh.numberView.setText(contactEntry.value);

            return convertView;
        }

        class ViewHolder {
            TextView nameView;
            TextView numberView;
        }
    }

    /**
     * Builds a full-screen dialog with a search field and a contact list. It fills the list once,
     * reloads it on every search edit, and copies the tapped number into the target field. Any
     * exception thrown while building it is caught and ignored, so no dialog appears.
     */
    private void showContactPicker(IdNameValue contactEntry) {
        try {
            Dialog dialog;
            // Lollipop and later use the Material dark overlay theme; older releases use Holo
            // Light.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dialog = new Dialog(ToWActivity.this,
                        android.R.style.ThemeOverlay_Material_Dark);
            } else {

                dialog = new Dialog(ToWActivity.this, android.R.style.Theme_Holo_Light);
            }

            // Both assignments must come before loadContacts below, which queries through
            // contactsReader and notifies contactAdapter.
            contactsReader = ContactsHelper.getInstance(ToWActivity.this);
            contactAdapter = new ContactAdapter();

            dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            LayoutInflater inflater = getLayoutInflater();

            View promptView = inflater.inflate(R.layout.contacts, null);

            final TextView searchTextView = promptView.findViewById(R.id.search_text);
            ListView listView = promptView.findViewById(R.id.list_view);

            listView.setAdapter(contactAdapter);

            // Fills the list before the dialog is shown, using whatever text the search field
            // starts with.
            loadContacts(searchTextView.getText().toString());

            // Final copy so the anonymous item-click listener can dismiss this dialog.
            final Dialog pickerDialog = dialog;

            searchTextView.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Runs after every keystroke; each call replaces contacts with a freshly
                    // queried list.
                    loadContacts(searchTextView.getText().toString());
                }
            });

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes the current contacts list, the same one the adapter
                    // drew from.
                    String phone = contacts.get(position).value;
                    if (phone != null && phone.length() > 0) {
                        // Removes any non-numeric characters
                        phone = phone.replaceAll("[^0-9]", "");

                        // Keeps only the last nine digits
                        if (phone.length() > 9) {
                            phone = phone.substring(phone.length() - 9);
                        }

                        // The number must be set before the name: setting toAccountEdit fires its
                        // TextWatcher, which clears beneficiaryView, so the reverse order would
                        // erase the name.
                        toAccountEdit.setText(phone);
                        beneficiaryView.setText(contacts.get(position).name);
                    }
                    // The dialog closes even when the contact has no number, and in that case
                    // nothing is copied.
                    pickerDialog.dismiss();

                }
            });

            dialog.setTitle("My Contacts");
            dialog.setContentView(promptView);
            dialog.show();
        } catch (Exception e){}
    }

    /**
     * Queries through contactsReader and keeps the first row seen for each exact phone string. The
     * cursor is closed in finally even when a step throws; the exception then leaves the method
     * and skips the adapter notification.
     */
    private void loadContacts(String filter) {
        ArrayList<String> phoneNumbersSet = new ArrayList<>();
        contacts = new ArrayList<>();
        Cursor phonesCursor = null;

        try {
            // Column indexes are looked up again for every row; the values are read as id, display
            // name and number.
            phonesCursor = contactsReader.queryPhones(filter);
            while (phonesCursor.moveToNext()) {
                int idColumn = phonesCursor.getColumnIndex(ContactsContract.Contacts._ID);
                int nameColumn = phonesCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                int phoneNumberColumn = phonesCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

                long id = phonesCursor.getLong(idColumn);
                String name = phonesCursor.getString(nameColumn);
                String phoneNumber = phonesCursor.getString(phoneNumberColumn);


                // Duplicates are compared on the raw string, so one number written with different
                // spacing yields two entries; contains on an ArrayList scans the whole list each
                // time.
                if (!phoneNumbersSet.contains(phoneNumber)) {
                    phoneNumbersSet.add(phoneNumber);
                    IdNameValue contactEntry = new IdNameValue(id, name, phoneNumber);
                    contacts.add(contactEntry);
                }

            }
        }
        finally {
            if (phonesCursor != null) {
                phonesCursor.close();
            }
        }
        // Makes the adapter re-read getCount and redraw from the new list.
        contactAdapter.notifyDataSetChanged();
    }


    /**
     * Builds the transfer request from appState and the form fields. AccountNo joins the source
     * accountId, appState.dash and the currency code. AccountTo joins the typed number with the
     * same dash and the source account's currency code. For example, with accountId "1001", dash
     * "-", code "2" and target "345678901", the result is "1001-2" and "345678901-2". If a put
     * throws, the object is returned with the fields added so far.
     */
    public JSONObject buildTransferJson(String amount){
        JSONObject request = new JSONObject();
        try {

            request = new JSONObject();
            request.put("TRANS_TYPE", "1");
            request.put("AccountNo", appState.accountId + appState.dash + appState.accountCurCode);
            request.put("AccountTo", toAccountEdit.getText().toString() + appState.dash + appState.accountCurCode);
            request.put("Amount", amount);
            request.put("Lang_Id", "1");
            request.put("method", "3");
            request.put("Tra_Notes", notesEdit.getText().toString());
            // transRandom comes from PaymentHelper.generateRandomNumber with bounds 91000 and
            // 990000.
            request.put("transRandom",PaymentHelper.generateRandomNumber(91000,990000));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request;
    }

    public void setFee(String feeV){
        fee = feeV;
    }

    /**
     * Sends the fee lookup. The plain array holds the header from headerFactory followed by
     * feeJson. Its string goes through encryptor.encrypt and is wrapped with encryptor.encodedKey
     * as a one-element array of {AESK, data}. That array is POSTed to resIP plus servicePath on a
     * queue built just for this call.
     */
    public void requestFee(){

        JSONObject feeJson = new JSONObject();
        JSONArray plainArray;
        String body;
        String requestStr;


        try {
            // lastAmount is updated here, before anything is sent, so the OK handler sees the
            // change as soon as clearFocus triggers this method.
            lastAmount = amountEdit.getText().toString();
            feeJson.put("serv_id", "1");
            feeJson.put("Amount", lastAmount);
            feeJson.put("method","getFee");
            feeJson.put("transRandom",PaymentHelper.generateRandomNumber(40000,899000));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        plainArray = new JSONArray();
        plainArray.put(headerFactory.buildPayload(this));
        plainArray.put(feeJson);
        // A new PinPaymentActivity is made per call, and encodedKey is read from that same
        // instance after encrypt has run.
        PinPaymentActivity encryptor = new PinPaymentActivity(this);
        requestStr = encryptor.encrypt(plainArray.toString());

        JSONObject wrapper = new JSONObject();
        try {
            wrapper.put("AESK",encryptor.encodedKey);
            wrapper.put("data",requestStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray wrapperArray = new JSONArray();
        wrapperArray.put(wrapper);
        body =wrapperArray.toString();
        // The HurlStack uses the socket factory from PinPaymentActivity.buildSslSocketFactory; the
        // queue is stopped again by the finished listener below.
        final RequestQueue queue = Volley.newRequestQueue(this, new HurlStack(null,
                PinPaymentActivity.buildSslSocketFactory(this)));
        // Endpoint is the stored "resIP" value followed by the field appState.servicePath.
        requestStr = preferences.getString("resIP") + this.appState.servicePath;
        JsonRequest request = new JsonRequest(Request.Method.POST,requestStr , body,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject reply = new JSONObject(response);
                            // A result of "-1" stores nothing, so fee keeps the "0" the focus
                            // listener set and the label stays empty. A missing "result" key
                            // throws and is printed, but the dialog is still dismissed because the
                            // dismiss call follows the try block.
                            if(!"-1".equals(reply.getString("result"))){
                                setFee(reply.getString("result"));
                                feeView.setText("  مبلغ العمولة  "+ reply.getString("result"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        progressDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // On any network error the dialog closes, a long toast is shown and fee keeps "0".
                Toast.makeText(ToWActivity.this, "يوجد خطا في الاتصال", Toast.LENGTH_LONG).show();
            }
        });
        // Both callbacks dismiss the field progressDialog, so it is assigned and shown before
        // queue.add hands the request over.
        progressDialog = new ProgressDialog(
                this);

        // Set progress dialog message
        progressDialog.setMessage("   جاري الدخول  ");

        // Show progress dialog
        progressDialog.show();

        // The initial timeout is 3000 ms, with Volley's default retry count and backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(
                3000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);

        // After the single request finishes, the queue's cache is cleared and the queue stopped,
        // since each call builds its own queue.
        queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override public void onRequestFinished(Request<Object> request) {
                queue.getCache().clear();
                queue.stop();
            }
        });

    }

    public String getFee(){
        return this.fee;
    }

    /**
     * On ACTION_UP outside the EditText that had focus, hides the soft keyboard. super runs first
     * so that focus changes from this touch take effect before the check. The raw point is turned
     * into the field's parent coordinates: for a field with screen x 100 and left 20, a touch at
     * raw x 50 gives 50 + 20 - 100 = -30, which is below left, so the touch counts as outside. Any
     * exception, such as focus having cleared, is ignored and the super result is still returned.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);
        try {
            if (v instanceof EditText) {
                View w = getCurrentFocus();
                int scrcoords[] = new int[2];
                w.getLocationOnScreen(scrcoords);
                float x = event.getRawX() + w.getLeft() - scrcoords[0];
                float y = event.getRawY() + w.getTop() - scrcoords[1];

                if (event.getAction() == MotionEvent.ACTION_UP
                        && (x < w.getLeft() || x >= w.getRight()
                        || y < w.getTop() || y > w.getBottom())) {

                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
            }
        } catch (Exception e){}
        return ret;
    }

    /**
     * finish is called before super.onBackPressed, so the activity closes either way.
     */
    @Override
    public void onBackPressed() {
        finish();
        // Handle navigation to the previous activity when the hardware back button is pressed
        super.onBackPressed();
    }

    /**
     * Sets up the form. The preference "amntLength" must hold an integer string, or parseInt
     * throws and creation fails. Labels are switched only for the "EN" language code, and the
     * accounts spinner is filled after the listeners are attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_w);

        // Any value of loggedIn other than exactly "true" finishes the activity and ends the
        // process with System.exit(0).
        if("true".equals(PaymentHelper.loggedIn)){}
        else{
            finish();
            System.exit(0);
        }
        // The preference store is opened under appState.prefName; every later lookup of resIP,
        // MYACC, memAccLen and servInfo goes through it.
        preferences = new PrefStore(this,this.appState.prefName);

        preferences.put("puseTime","");
        feeView = findViewById(R.id.feeAmt);
        headerFactory = new RequestPayloadBuilder();
        amountEdit = findViewById(R.id.amt);
        beneficiaryView = findViewById(R.id.toBenf);
        toAccountEdit = findViewById(R.id.to);
        notesEdit = findViewById(R.id.Tra_Notes);
        // In offline mode the notes field is disabled, and the focus listener also skips the fee
        // lookup.
        if("offline".equals(PaymentHelper.connectionMode)){notesEdit.setEnabled(false);}
        amountEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(Integer.parseInt(preferences.getString("amntLength")))});
        notesEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30)});
        // Restricts the keyboard to digits; the length limit above comes from preferences and
        // notes are capped at 30 characters.
        amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        Button okButton = findViewById(R.id.ok_button);
        TextView amountLabel = findViewById(R.id.label_tra_amount_AR);
        TextView accountLabel = findViewById(R.id.frm_act_AR);
        TextView toNameLabel = findViewById(R.id.to_name_AR);
        TextView notesLabel = findViewById(R.id.notes_AR);
        final TextView amountWords=findViewById(R.id.amntWrds);
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Rewritten on every change using AmountFormatter.toWords and the static
                // PaymentHelper.accountCurDesc, not the appState copy that the spinner sets.
                amountWords.setText(AmountFormatter.toWords(amountEdit.getText().toString())+" "+PaymentHelper.accountCurDesc);
            }
        });

        amountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // A new request goes out only for a non-empty amount that is not "0", differs
                // from lastAmount, and only when not offline; the fee is reset to "0" and the
                // label cleared just before it.
                if (!hasFocus) {
                    if (amountEdit.getText().toString().matches("")){

                    }else {
                        if("0".equals(amountEdit.getText().toString())){}
                        else{
                            if(lastAmount.equals(amountEdit.getText().toString())){

                            }else{
                                if("offline".equals(PaymentHelper.connectionMode)){}else {
                                    feeView.setText(null);
                                    setFee("0");
                                    requestFee();
                                }
                            }
                        }
                    }
                }
            }
        });

        toAccountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Any edit of the target number, typed or set by the picker, clears the picked
                // name.
                if (beneficiaryView.getText().toString().matches("")){

                }else{
                    beneficiaryView.setText("");
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Only the exact code "EN" swaps in the English strings; any other value keeps the
        // layout's default labels.
        if ("EN".equals(PaymentHelper.languageCode)){
            amountLabel.setText(getResources().getString(R.string.amountE));
            accountLabel.setText(getResources().getString(R.string.fromAccE));
            toNameLabel.setText(getResources().getString(R.string.toAccE));
            notesLabel.setText(getResources().getString(R.string.label_Notes_EN));
            this.setTitle(getResources().getString(R.string.toWActivityTitleE));
            okButton.setText(getResources().getString(R.string.executeE));}
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = "";
                // Both the target number and the amount must be non-empty before any other check
                // runs.
                if (toAccountEdit.getText().toString().matches("") || amountEdit.getText().toString().matches("")) {
                    message = "   يجب ادخال كافة البيانات ";
                    PaymentHelper.showAlert(ToWActivity.this, message);
                } else {
                    // A missing memAccLen or a value of "0" disables the length check. Otherwise
                    // the target must have at least that many characters; with "9", an 8-digit
                    // number shows accLength followed by "9" and stops.
                    if (preferences.contains("memAccLen")) {
                        if ("0".equals(preferences.getString("memAccLen"))) {

                        } else {
                            if (toAccountEdit.getText().length() < Integer.parseInt(preferences.getString("memAccLen"))) {
                                message = getResources().getString(R.string.accLength) + preferences.getString("memAccLen");
                                PaymentHelper.showAlert(ToWActivity.this, message);
                                return;
                            }
                        }
                    }
                    // A tap while the amount field still has focus first runs the fee lookup of
                    // its focus loss; a later tap confirms with the fee that lookup stored.
                    String feeAmount = lastAmount;
                    amountEdit.clearFocus();
                    // Example: lastAmount is "500" and the focused field holds "750". clearFocus
                    // runs requestFee, which sets lastAmount to "750", so this tap returns. The
                    // next tap finds them equal and continues. In offline mode no lookup runs,
                    // lastAmount stays the same and the first tap continues.
                    if (!feeAmount.equals(lastAmount)) {return;}
                    // The request and the message both use the amount and target text as they
                    // stand at this tap; the message also shows appState.currency and getFee().
                    JSONObject request = buildTransferJson(amountEdit.getText().toString());
                    message =
                            " سيتم تحويل مبلغ "
                            + amountEdit.getText().toString()
                            + " "
                            + appState.currency
                            + " مبلغ العمولة : "
                            + getFee()
                            +  " الى الحساب رقم : "
                            + toAccountEdit.getText().toString();
                    PinPaymentActivity pinPaymentActivity = new PinPaymentActivity(ToWActivity.this);
                    // The built request is handed to the PIN dialog on a new PinPaymentActivity
                    // instance; this class does not send it itself.
                    pinPaymentActivity.showPinDialog(ToWActivity.this, "تاكيد", message, request);
                }
            }
        });
        // The spinner labels are the account ids taken from the static PaymentHelper.accounts in
        // list order, so a spinner position indexes that same list.
        appState.parseAccounts(preferences.getString("MYACC"));
        accountSpinner =
                findViewById(R.id.spinner_list);
        final List<String>
                accountLabels = new ArrayList<String>();
        for (int
             i =
             0; i < PaymentHelper.accounts.size(); i++) {
            accountLabels.add(PaymentHelper.accounts.get(i).getAccountId());

        }
        ArrayAdapter<
                String> dataAdapter =
                new ArrayAdapter<String>(this,R.layout.spanner_item,accountLabels);
        // attaching data adapter to spinner
        accountSpinner.setAdapter(dataAdapter);
        // Copies the chosen account's number, currency code, symbol, id and currency description
        // into appState for buildTransferJson and the message. An exception partway through is
        // ignored and leaves the earlier fields already set.
        accountSpinner.setOnItemSelectedListener(
                new
                        AdapterView.OnItemSelectedListener() { @Override
                        public void onItemSelected(AdapterView<?> parent,
                                                   View view,
                                                   int position,
                                                   long id) { try{appState.accountLink = PaymentHelper.accounts.get(position).getAccountNo().toString();
                            appState.accountCurCode = PaymentHelper.accounts.get(position).getCurCode().toString();
                            appState.currency = PaymentHelper.accounts.get(position).getCurSymbol();
                            appState.accountId = PaymentHelper.accounts.get(position).getAccountId().toString();
                            appState.accountCurDesc = PaymentHelper.accounts.get(position).getCurDesc().toString();
                        }catch (Exception e){}}
                            // Falls back to the first account; with an empty accounts list, get(0)
                            // throws.
                            @Override
                            public void onNothingSelected(
                                    AdapterView<?>
                                            parent) { accountSpinner.setSelection(
                                    0);
                                appState.accountId = PaymentHelper.accounts.get(0).getAccountId().toString();
                                appState.accountLink = PaymentHelper.accounts.get(0).getAccountNo().toString();
                                appState.accountCurCode = PaymentHelper.accounts.get(0).getCurCode().toString();
                                appState.currency = PaymentHelper.accounts.get(0).getCurSymbol();
                                appState.accountCurDesc = PaymentHelper.accounts.get(0).getCurDesc().toString();
                            } });
        Button contactButton= findViewById(R.id.contact);
        contactButton.setOnClickListener(
                new View.OnClickListener() { @Override
                public void onClick(View v) {
                    try {
                        // From Android M on, a missing READ_CONTACTS grant only triggers the
                        // permission request with code 1; the picker opens in this click only when
                        // the permission is already granted.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                            int checkResult = ContextCompat.checkSelfPermission(ToWActivity.this, Manifest.permission.READ_CONTACTS);
                            if (checkResult != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(ToWActivity.this,
                                        new String[]{Manifest.permission.READ_CONTACTS},
                                        1);
                            } else {
                                showContactPicker(null);
                            }
                        } else {
                            // Permissions are granted at install time below Android M
                            showContactPicker(null);
                        }}
                    catch (Exception e) {}
                } });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getMenuInflater();
        // Inflates menu_info; returning true lets the menu be shown.
        menuInflater.inflate(R.menu.menu_info, menu);
        return true;
    }

    /**
     * The info item reads servInfo as a JSON array and finds the first object whose first key is
     * "INFO-1". Its string value is parsed as an array of MAIN_DESC/DTL_DESC pairs for the dialog.
     * It returns true whether or not servInfo exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // User chooses the "info" item
            case R.id.info_icon:
                // Show the info dialog with the help text as body text
                //search for service Description within servInfo

                List<ConfigItem> serviceInfo = new ArrayList<ConfigItem>();

                if(preferences.contains("servInfo")) {
                    if(serviceInfo.size()>0){
                        serviceInfo.clear();
                    }
                    //retrieve
                    try {
                        JSONArray jsonArray = new JSONArray(preferences.getString("servInfo"));
                        String infoText = "";
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject entry = jsonArray.getJSONObject(i);
                            // The first name from names() is compared, so an entry is matched only
                            // when that key comes first in it.
                            if (entry.names().getString(0).equals("INFO-" + 1)) {
                                infoText = entry.getString("INFO-1");
                                // Setting i to the length ends the loop after the first match.
                                i = jsonArray.length();
                            }
                        }
                        // If nothing matched, infoText is "", this parse throws and the catch
                        // leaves the list empty; a failure partway keeps the items added so far,
                        // and the dialog is still shown.
                        JSONArray infoArray = new JSONArray(infoText);
                        for (int i = 0; i < infoArray.length(); i++) {
                            JSONObject infoItem = infoArray.getJSONObject(i);
                            serviceInfo.add(new ConfigItem(infoItem.getString("MAIN_DESC"), infoItem.getString("DTL_DESC")));
                        }
                    } catch (JSONException e) {

                    }
                    PaymentHelper.showInfoDialog(ToWActivity.this, serviceInfo, this.getResources().getString(R.string.toWActivityTitleE));
                }
                return true;
            default:
                // Items other than info go to the default handling.
                return
                        super.onOptionsItemSelected(item);
        }
    }


    /**
     * onPause and onStop only forward to the superclass.
     */
    @Override
    protected void onPause(){
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
