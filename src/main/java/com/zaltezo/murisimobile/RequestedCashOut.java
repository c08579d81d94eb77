/*
 * Collects a cash-out amount and a source account, then hands a JSON request to
 * PinPaymentActivity's PIN dialog. Accounts come from the "MYACC" preference and are parsed into
 * accountData. Choosing an account in the spinner copies that account's fields into accountData's
 * selected* fields, which the amount-in-words text and buildRequestJson then read. When paused,
 * the screen stores the pause time under "puseTime" and closes itself.
 */
package com.zaltezo.murisimobile;

import app.billing.AccountInfo;
import app.billing.AmountFormatter;
import app.billing.PaymentHelper;
import app.billing.PinPaymentActivity;
import app.billing.PrefStore;
import app.billing.RequestPayloadBuilder;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestedCashOut extends AppCompatActivity {
    Spinner accountSpinner;
    PrefStore prefs;
    RequestPayloadBuilder builder;
    TextView amountLabel, fromAccountLabel;
    EditText amountInput;
    /**
     * Shared by the spinner listener, the TextWatcher and buildRequestJson: it holds the parsed
     * account list and the fields of the currently selected account.
     */
    final PaymentHelper accountData = new PaymentHelper();

    private List<AccountInfo> accounts = new ArrayList<>();

    @Override
    public void onBackPressed() {
        this.finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_requested_cash_out);
        prefs = new PrefStore(this, accountData.prefName);
        builder = new RequestPayloadBuilder();
        // Clears the stored pause time on each creation; onPause writes the current time back.
        prefs.put("puseTime", "");
        amountInput = findViewById(R.id.tra_amount);
        // "amntLength" must hold an integer string, otherwise parseInt throws and onCreate fails.
        // For example, "9" limits the amount to nine characters.
        amountInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(Integer.parseInt(prefs.getString("amntLength")))});
        accountSpinner = findViewById(R.id.spinner_list);
        amountLabel = findViewById(R.id.label_tra_amount_AR);
        fromAccountLabel = findViewById(R.id.frm_act_AR);
        final TextView amountWords = findViewById(R.id.amntWrds);
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit and converts the whole current text, followed by the
                // selected account's currency description.
                amountWords.setText(AmountFormatter.toWords(amountInput.getText().toString()) + " " + accountData.selectedCurDesc);
            }
        });
        final Button okButton = findViewById(R.id.ok_button);
        // Only "EN" replaces the labels, title, hint and button text; any other code keeps the
        // layout's own texts.
        if ("EN".equals(accountData.languageCode)) {

            amountLabel.setText(this.getResources().getString(R.string.amountE));
            fromAccountLabel.setText(this.getResources().getString(R.string.fromAccE));
            this.setTitle(this.getResources().getString(R.string.cashReqTitleE));
            amountInput.setHint(getResources().getString(R.string.amountE));
            okButton.setText(this.getResources().getString(R.string.executeE));
        }
        // Must run before the spinner list is built, because spinner positions are used directly
        // as indexes into accountData.accounts.
        accountData.parseAccounts(prefs.getString("MYACC"));
        List<String> accountIds = new ArrayList<>();
        for (int i = 0; i < accountData.accounts.size(); i++) {
            accountIds.add(accountData.accounts.get(i).getAccountId());
        }
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.spanner_item, accountIds);
        accountSpinner.setAdapter(arrayAdapter);
        // Setting an adapter normally fires onItemSelected for position 0 after layout, so the
        // selected fields are filled without a tap.
        accountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // If a getter returns null, toString throws and the exception is swallowed: fields
                // assigned before the failure take the new account's values, while later ones keep
                // the previous account's values.
                try {
                    accountData.selectedBalance = accountData.accounts.get(position).getBalance().toString();
                    accountData.selectedCurCode = accountData.accounts.get(position).getCurCode().toString();
                    accountData.selectedStatus = accountData.accounts.get(position).getStatus().toString();
                    accountData.selectedAccountNo = accountData.accounts.get(position).getAccountNo().toString();
                    accountData.selectedCurDesc = accountData.accounts.get(position).getCurDesc().toString();
                } catch (Exception e) {

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Falls back to the first account. With an empty account list, get(0) throws, and
                // nothing here catches it.
                accountSpinner.setSelection(0);
                accountData.selectedAccountNo = accountData.accounts.get(0).getAccountNo().toString();
                accountData.selectedBalance = accountData.accounts.get(0).getBalance().toString();
                accountData.selectedCurCode = accountData.accounts.get(0).getCurCode().toString();
                accountData.selectedStatus = accountData.accounts.get(0).getStatus().toString();
                accountData.selectedCurDesc = accountData.accounts.get(0).getCurDesc().toString();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // matches("") is true only for an empty string, so an amount of spaces passes and
                // is sent exactly as typed.
                if (amountInput.getText().toString().matches("")) {
                    PaymentHelper.showAlert(RequestedCashOut.this, "   يجب ادخال كافة البيانات ");
                } else {
                    JSONObject json = buildRequestJson(amountInput.getText().toString());
                    PinPaymentActivity pinPayment = new PinPaymentActivity(RequestedCashOut.this);
                    pinPayment.showPinDialog(RequestedCashOut.this, "تاكيد", "ادخل كود التحقق", json);
                }
            }
        });
    }


    public JSONObject buildRequestJson(String amount) {
        JSONObject params = new JSONObject();
        try {
            params.put("TRANS_TYPE", "1");
            // Joins number and currency code with PaymentHelper.dash; for example,
            // selectedAccountNo "1001" and selectedCurCode "2" give "1001", then dash, then "2".
            params.put("AccountNo", accountData.selectedAccountNo + PaymentHelper.dash + accountData.selectedCurCode);
            params.put("Amount", amount);
            params.put("Lang_Id", "1");
            params.put("method", "8");
            params.put("transRandom", PaymentHelper.generateRandomNumber(7000, 77000));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Locale.US keeps day and month names in English whatever the device language.
        DateFormat dateFormat = new SimpleDateFormat("EEE MMM d HH:mm:ss zzz yyyy", Locale.US);
        Calendar calendar = Calendar.getInstance();
        String pauseTime = dateFormat.format(calendar.getTime());
        prefs.put("puseTime", pauseTime);
        // Closes this screen whenever it is paused, for example when another activity covers it or
        // the app goes to the background.
        super.onBackPressed();
    }
}
