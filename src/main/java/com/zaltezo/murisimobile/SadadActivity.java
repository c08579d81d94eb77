/*
 * A payment screen for a signed-in user: it sends an amount from one of the user's own accounts to
 * a code typed by the user. onCreate reads the service list and the user's accounts from
 * PrefStore, builds the account spinner and adds text watchers that fill the service-name label
 * and the amount-in-words label. The spinner listener copies the chosen account's number, currency
 * and balance into PaymentHelper fields, and buildTransferJson later reads them. Each button
 * builds the request and passes it to PinPaymentActivity's PIN dialog. onPause writes a pause
 * timestamp under the key that onCreate clears.
 */
package com.zaltezo.murisimobile;

import app.billing.AccountInfo;
import app.billing.AmountFormatter;
import app.billing.ConfigItem;
import app.billing.PaymentHelper;
import app.billing.PinPaymentActivity;
import app.billing.PrefStore;
import app.billing.RequestPayloadBuilder;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SadadActivity extends AppCompatActivity {

    private List<AccountInfo> items = new ArrayList<>();
    EditText amountInput;
    TextView accountLabel, amountLabel, fromAccountLabel, posLabel;
    Spinner accountSpinner;
    EditText accountToInput;
    String[] selectedValues;
    ProgressDialog progressDialog;
    RequestPayloadBuilder payloadBuilder;
    /**
     * Holds the shared state for this screen: the selected account fields, currency description,
     * language code, qrMode and the parsed service and account lists.
     */
    final PaymentHelper paymentHelper = new PaymentHelper();
    PrefStore prefs;

    @Override
    public void onBackPressed() {

        this.finish();
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sadad);

        // Any value other than exactly "true" ends the process through System.exit, so none of the
        // setup below runs.
        if (!"true".equals(paymentHelper.loggedIn)) {
            finish();
            System.exit(0);
        }

        Context context = getApplicationContext();
        prefs = new PrefStore(context, paymentHelper.prefName);
        payloadBuilder = new RequestPayloadBuilder();

        // تعبئة مصفوفة خدمات السداد
        try {
            // A missing or unparsable POSJSON is ignored. serviceList then keeps whatever it held,
            // and the service label below may never match.
            String serviceInfoJson = prefs.getString("POSJSON");
            paymentHelper.parsePosList(serviceInfoJson);
        } catch (Exception ignored) {
        }

        progressDialog = new ProgressDialog(SadadActivity.this);
        progressDialog.show();

        prefs.put("puseTime", "");

        accountLabel = findViewById(R.id.to_account);
        amountInput = findViewById(R.id.tra_amount);
        accountToInput = findViewById(R.id.to);
        amountLabel = findViewById(R.id.label_tra_amount_AR);
        fromAccountLabel = findViewById(R.id.frm_act_AR);
        posLabel = findViewById(R.id.POSLABEL);

        Button okButton = findViewById(R.id.ok_button);
        Button qrButton = findViewById(R.id.qr_button);


        accountToInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                posLabel.setText("");
                // The label is cleared first, so it stays empty unless the typed text equals a
                // service code exactly. The loop stops at the first match, so if codes repeat, the
                // earliest entry's title is shown.
                selectedValues = new String[paymentHelper.serviceList.size()];
                for (int i = 0; i < paymentHelper.serviceList.size(); i++) {

                    if (accountToInput.getText().toString().equals(paymentHelper.serviceList.get(i).getCode())) {

                        posLabel.setText(paymentHelper.serviceList.get(i).getTitle());

                        break;
                    }
                }

            }
        });

        final TextView amountWords = findViewById(R.id.amntWrds);

        // Setting length of amount
        int amountLength = Integer.parseInt(prefs.getString("amntLength"));
        // amntLength must be stored as an integer string, or parseInt throws and onCreate stops
        // here. A value of 6, for example, caps input at six characters, such as 999999.
        amountInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(amountLength)});

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // curDesc is the currency description of the selected account. It changes only
                // when the spinner listener runs, so the text shown uses whatever value
                // PaymentHelper holds at that moment.
                amountWords.setText(AmountFormatter.toWords(amountInput.getText().toString())+" "+paymentHelper.curDesc);
            }
        });



        accountSpinner = findViewById(R.id.spinner_list);

        // Only the code "EN" swaps the layout's default texts for the ...E string resources. Any
        // other value keeps the layout texts.
        if ("EN".equals(paymentHelper.languageCode)) {
            accountLabel.setText(getResources().getString(R.string.posNoE));
            amountLabel.setText(getResources().getString(R.string.amountE));
            fromAccountLabel.setText(getResources().getString(R.string.fromAccE));
            setTitle(getResources().getString(R.string.sadadTitleE));
            amountInput.setHint(getResources().getString(R.string.amountE));
            accountToInput.setHint(getResources().getString(R.string.posNoE));
            okButton.setText(getResources().getString(R.string.executeE));
        }

        prefs.put("puseTime", "");

        Typeface typeface = Typeface.createFromAsset(getAssets(), "artrbdo.ttf");
        amountInput.setTypeface(typeface);
        accountToInput.setTypeface(typeface);
        amountLabel.setTypeface(typeface);
        fromAccountLabel.setTypeface(typeface);

        List<String> accountLabels = new ArrayList<>();
        String accountsJson = prefs.getString("MYACC");
        paymentHelper.parseAccounts(accountsJson);
        // Spinner positions match indices in paymentHelper.accounts one to one, which the selection
        // listener relies on.
        for (int i = 0; i < paymentHelper.accounts.size(); i++) {
            accountLabels.add(paymentHelper.accounts.get(i).getAccountId());
        }
        // Labels are the account IDs in list order. Position N in the spinner refers to
        // paymentHelper.accounts.get(N).
        accountSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.spanner_item, accountLabels));
        accountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // If any getter returns null, toString throws partway through. The fields
                    // already assigned keep their new values and the rest keep their old ones,
                    // because the exception is swallowed.
                    paymentHelper.balance = paymentHelper.accounts.get(position).getBalance().toString();
                    paymentHelper.curCode = paymentHelper.accounts.get(position).getCurCode().toString();
                    paymentHelper.status = paymentHelper.accounts.get(position).getStatus().toString();
                    paymentHelper.accountNo = paymentHelper.accounts.get(position).getAccountNo().toString();
                    paymentHelper.curDesc = paymentHelper.accounts.get(position).getCurDesc().toString();

                } catch (Exception ex) {

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // This falls back to the first account and reads index 0, so it expects at least
                // one parsed account.
                accountSpinner.setSelection(0);


                paymentHelper.balance = paymentHelper.accounts.get(0).getBalance().toString();
                paymentHelper.curCode = paymentHelper.accounts.get(0).getCurCode().toString();
                paymentHelper.status = paymentHelper.accounts.get(0).getStatus().toString();
                paymentHelper.accountNo = paymentHelper.accounts.get(0).getAccountNo().toString();
                paymentHelper.curDesc = paymentHelper.accounts.get(0).getCurDesc().toString();

            }

        });


        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // matches("") is true only for an empty string. Both fields must hold at least one
                // character, and whitespace counts as a character.
                if (!amountInput.getText().toString().matches("") && !accountToInput.getText().toString().matches("")) {

                    // The request is built from the amount and destination as they stand at tap
                    // time. The confirmation message repeats the amount, the currency description
                    // and the destination for the PIN dialog.
                    JSONObject data = buildTransferJson(amountInput.getText().toString());
                    String message = " سيتم تحويل مبلغ " + amountInput.getText().toString() +
                            " " + paymentHelper.curDesc + " بالاضافة " +
                            "لمبلغ العمولة الى الحساب رقم : " +
                            accountToInput.getText().toString();
                    PinPaymentActivity pinPayment = new PinPaymentActivity(SadadActivity.this);
                    pinPayment.showPinDialog(SadadActivity.this, "تاكيد", message, data);

                } else {
                    paymentHelper.showAlert(SadadActivity.this, "   يجب ادخال كافة البيانات ");
                }
            }
        });


        qrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!amountInput.getText().toString().matches("") && !accountToInput.getText().toString().matches("")) {
                    // QR differs from OK only by setting qrMode before the same PIN dialog.
                    paymentHelper.qrMode = "1";
                    JSONObject data = buildTransferJson(amountInput.getText().toString());
                    String message = " سيتم تحويل مبلغ " + amountInput.getText().toString() +
                            " " + paymentHelper.curDesc + " بالاضافة " +
                            "لمبلغ العمولة الى الحساب رقم : " +
                            accountToInput.getText().toString();
                    PinPaymentActivity pinPayment = new PinPaymentActivity(SadadActivity.this);
                    pinPayment.showPinDialog(SadadActivity.this, "تاكيد", message, data);

                } else {
                    paymentHelper.showAlert(SadadActivity.this, "   يجب ادخال كافة البيانات ");
                }

            }
        });

        try {
            // Errors from dismiss are swallowed so they can't abort onCreate after all listeners
            // are attached.
            progressDialog.dismiss();
        } catch (Exception ex) {

        }

    }

    /**
     * Builds the transfer request with fixed TRANS_TYPE "6", Lang_Id "1" and method "3". On a
     * JSONException it returns the object with whatever keys were added before the failure.
     */
    public JSONObject buildTransferJson(String amount) {
        JSONObject request = new JSONObject();
        try {

            request = new JSONObject();
            request.put("TRANS_TYPE", "6");
            // The account is sent as the account number joined to the currency code by
            // PaymentHelper.dash. These are the same static fields the spinner listener writes
            // through paymentHelper.
            request.put("AccountNo", PaymentHelper.accountNo + PaymentHelper.dash + PaymentHelper.curCode);
            request.put("AccountTo", accountToInput.getText().toString());
            request.put("Amount", amount);
            request.put("Lang_Id", "1");
            request.put("method", "3");
            // A fresh random value is drawn on every call, so two taps produce two different
            // transRandom values.
            request.put("transRandom", PaymentHelper.generateRandomNumber(4000, 11119999));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Focus is captured before dispatching, because super.dispatchTouchEvent may move focus.
        View view = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);
        try {

            if (view instanceof EditText) {
                View w = getCurrentFocus();
                int scrcoords[] = new int[2];
                w.getLocationOnScreen(scrcoords);
                // Raw screen coordinates are converted into the view's parent coordinates so they
                // can be compared with getLeft, getRight, getTop and getBottom. For example, with
                // left 20, on-screen x 50 and raw x 30, the result is 30 + 20 - 50 = 0, which is
                // below 20 and so outside the view.
                float x = ev.getRawX() + w.getLeft() - scrcoords[0];
                float y = ev.getRawY() + w.getTop() - scrcoords[1];

                // The keyboard hides only when the finger lifts outside the focused field. A null
                // focus after dispatch throws inside the try and is ignored.
                if (ev.getAction() == MotionEvent.ACTION_UP
                        && (x < w.getLeft() || x >= w.getRight()
                        || y < w.getTop() || y > w.getBottom())) {
                    InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
            }
        } catch (Exception ex) {

        }

        return ret;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu_info; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.info_icon) {
            List<ConfigItem> items = new ArrayList<>();

            // Without a stored servInfo entry, the icon does nothing but still returns true.
            if (prefs.contains("servInfo")) {
                String posInfo = "";

                if (items.size() > 0) {
                    items.clear();
                }

                try {
                    JSONArray infoArray = new JSONArray(prefs.getString("servInfo"));

                    for (int i = 0; i < infoArray.length(); i++) {

                        JSONObject infoObject = infoArray.getJSONObject(i);
                        // Only the first key of each object is checked. Setting i to the length
                        // ends the loop at the first INFO-6 entry.
                        if (infoObject.names().getString(0).equals("INFO-6")) {
                            posInfo = infoObject.getString("INFO-6");
                            i = infoArray.length();
                        }
                    }

                    // If no INFO-6 entry was found, posInfo is "", which JSONArray rejects. The
                    // catch then leaves items empty, and the dialog still opens.
                    JSONArray posInfoList = new JSONArray(posInfo);
                    for (int i = 0; i < posInfoList.length(); i++) {
                        JSONObject infoEntry = posInfoList.getJSONObject(i);
                        // Each entry must have both MAIN_DESC and DTL_DESC. If an entry fails, the
                        // items already added are kept.
                        items.add(new ConfigItem(infoEntry.getString("MAIN_DESC"),
                                infoEntry.getString("DTL_DESC")));
                    }

                } catch (JSONException e) {

                }

                PaymentHelper.showInfoDialog(SadadActivity.this, items, "معلومات عن سداد المشتريات  ");
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        Calendar calendar = Calendar.getInstance();
        // Locale.US keeps day and month names in English whatever the device locale is. The
        // pattern gives weekday, month, day, 24-hour time, time zone and year.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE MMM d HH:mm:ss zzz yyyy", Locale.US);
        String pauseTime = simpleDateFormat.format(calendar.getTime());
        prefs.put("puseTime", pauseTime);

    }

    @Override
    protected void onStop() {
        super.onStop();

    }


}
