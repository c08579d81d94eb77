/*
 * Screen for a transfer between the accounts parsed from the "MYACC" preference and the bank
 * accounts parsed from "BANKACC", with the direction chosen by the "type" extra. Type "1" lists
 * bank accounts as the source and "MYACC" accounts as the target under transaction type "15"; any
 * other value swaps the lists and uses "18". Spinner listeners copy the chosen account number,
 * currency symbol and currency name into static PaymentHelper fields and into bankAccount. The OK
 * button then reads that shared state through buildTransferObject and passes the JSON request to a
 * PIN dialog. The info menu looks up help text keyed by the same transaction type.
 */
package com.zaltezo.murisimobile;

import app.billing.AmountFormatter;
import app.billing.ConfigItem;
import app.billing.PaymentHelper;
import app.billing.PinPaymentActivity;
import app.billing.PrefStore;
import app.billing.RequestPayloadBuilder;

import android.content.Context;
import android.os.Bundle;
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
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransAccActivity extends android.support.v7.app.AppCompatActivity {
    /**
     * Set only in onCreate, to "15" or "18". It goes into the request and forms the "INFO-" key
     * for the help lookup.
     */
    private String transType;
    /**
     * Account number of the bank-list entry last selected. It stays null until that spinner's
     * listener has fired.
     */
    String bankAccount;
    /**
     * Copied from the "type" intent extra. It stays null when the intent carries no extras, which
     * sends onCreate down the "18" branch.
     */
    private String type;
    Spinner fromAccountSpinner;
    Spinner toAccountSpinner;
    EditText amountField;
    PrefStore prefStore;
    RequestPayloadBuilder requestBuilder;
    /**
     * Used for the login flag, the preference name and the parse calls, while the parsed lists and
     * the current selection live in static PaymentHelper fields.
     */
    final PaymentHelper paymentHelper = new PaymentHelper();

    /**
     * Reads the selection state at call time: AccountNo and currSym come from the static fields
     * set by the "MYACC" spinner listener, and BankAcc from bankAccount. Amount is the raw text as
     * typed. On a JSONException the stack trace is printed and the object is returned with only
     * the keys added so far.
     */
    public JSONObject buildTransferObject(String amount) {
        JSONObject request = new JSONObject();

        try {
            request = new JSONObject();
            request.put("TRANS_TYPE", transType);
            request.put("AccountNo", PaymentHelper.accountNo);
            request.put("BankAcc", bankAccount);
            request.put("Amount", amount);
            request.put("currSym", PaymentHelper.currencySymbol);
            request.put("Lang_Id", "1");
            request.put("method", "14");
            // Computed anew on every call, so two requests for the same amount still differ in
            // this field.
            request.put("transRandom", PaymentHelper.generateRandomNumber(300000, 9339000));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return request;
    }

    // Hides the keyboard when a touch ends outside the focused EditText
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Focus is captured before dispatch because the touch itself may move focus to another
        // view.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);
        try {
            if (v instanceof EditText) {

                View w = getCurrentFocus();
                int scrcoords[] = new int[2];
                w.getLocationOnScreen(scrcoords);
                // Converts the raw screen point into the focused view's parent coordinates so it
                // can be compared with getLeft and getRight. For example, with left 20, screen x
                // 100 and raw x 90, x is 90+20-100 = 10, which is below 20, so the touch is
                // outside and the keyboard hides.
                float x = ev.getRawX() + w.getLeft() - scrcoords[0];
                float y = ev.getRawY() + w.getTop() - scrcoords[1];
                if (ev.getAction() == MotionEvent.ACTION_UP
                        && (x < w.getLeft() || x >= w.getRight()
                        || y < w.getTop() || y > w.getBottom())) {

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
            }

        } catch (Exception ex) {
        }
        // Any exception in the check, such as w being null because focus was cleared by the
        // dispatch, is ignored, and the dispatch result is still returned.
        return ret;
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trans_acc);
        // Quit the whole app unless it has been activated
        if (!"true".equals(paymentHelper.loggedIn)) {
            this.finish();
            System.exit(0);
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // When extras exist they must contain "type", since toString on a missing value
            // throws. Without extras the title is left unchanged.
            type = bundle.get("type").toString();
        }

        if ("1".equals(type)) {
            this.setTitle(getResources().getString(R.string.fromBankAccount));
        } else if ("2".equals(type)) {
            this.setTitle(getResources().getString(R.string.toBankAccount));
        }

        prefStore = new PrefStore(this, paymentHelper.prefName);
        requestBuilder = new RequestPayloadBuilder();
        prefStore.put("puseTime", "");
        amountField = findViewById(R.id.amt);

        fromAccountSpinner = findViewById(R.id.spinner_list);
        toAccountSpinner = findViewById(R.id.toAccSp);
        // The "amntLength" preference must hold an integer string, otherwise Integer.parseInt
        // throws and the screen fails to open.
        amountField.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(Integer.parseInt(prefStore.getString("amntLength")))});
        final TextView amountWords = findViewById(R.id.amntWrds);
        amountField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Recomputed from the full text on every edit. The currency name is whatever the
                // last listener stored, so it follows the selection rather than the text.
                amountWords.setText(AmountFormatter.toWords(amountField.getText().toString()) + " " + PaymentHelper.currencyName);
            }
        });
        findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Proceeds only when the amount is non-empty and both spinners have at least one
                // entry. With no "BANKACC" data the bank spinner is empty and this check always
                // fails.
                if ((!amountField.getText().toString().matches("")) && (fromAccountSpinner.getCount() != 0) && (toAccountSpinner.getCount() != 0)) {
                    JSONObject request = buildTransferObject(amountField.getText().toString());
                    // Confirmation text built from the amount, the current currency symbol and the
                    // label shown in the target spinner.
                    String message = " سيتم تحويل مبلغ " + amountField.getText().toString() + " " + PaymentHelper.currencySymbol + " بالاضافة لمبلغ العمولة الى الحساب رقم : " + toAccountSpinner.getSelectedItem().toString();
                    PinPaymentActivity pinDialog = new PinPaymentActivity(TransAccActivity.this);
                    pinDialog.showPinDialog(TransAccActivity.this, "تاكيد", message, request);

                } else {
                    PaymentHelper.showAlert(TransAccActivity.this, "   يجب ادخال كافة البيانات ");
                }
            }
        });

        // Labels are read from the static lists right after parsing, so index i of each label list
        // matches index i of PaymentHelper.accounts or accountsWithCode. The listeners rely on
        // this by using the adapter position as the list index.
        paymentHelper.parseAccounts(prefStore.getString("MYACC"));
        List<String> ownAccountLabels = new ArrayList<String>();
        List<String> bankAccountLabels = new ArrayList<String>();
        for (int i = 0; i < PaymentHelper.accounts.size(); i++) {
            ownAccountLabels.add(PaymentHelper.accounts.get(i).getAccountId());
        }
        // Without a stored "BANKACC" value the bank list is not parsed, and bankAccountLabels
        // stays empty.
        if (prefStore.getString("BANKACC") != null) {
            String bankAccPref = prefStore.getString("BANKACC");
            paymentHelper.parseAccountsByCode(bankAccPref);
            for (int i = 0; i < PaymentHelper.accountsWithCode.size(); i++) {
                bankAccountLabels.add(PaymentHelper.accountsWithCode.get(i).getAccountId());
            }

        }
        // Type "1": bank accounts are the source, and the currency name follows the bank entry
        // while the symbol follows the target account.
        if ("1".equals(type)) {
            transType = "15";
            final ArrayAdapter<String> sourceAdapter = new ArrayAdapter<String>(this, R.layout.spanner_item, bankAccountLabels);
            fromAccountSpinner.setAdapter(sourceAdapter);
            final ArrayAdapter<String> targetAdapter = new ArrayAdapter<String>(this, R.layout.spanner_item, ownAccountLabels);
            toAccountSpinner.setAdapter(targetAdapter);
            fromAccountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // On any exception bankAccount and currencyName keep their previous
                        // values.
                        bankAccount = PaymentHelper.accountsWithCode.get(position).getAccountNo().toString();
                        PaymentHelper.currencyName = PaymentHelper.accountsWithCode.get(position).getCurDesc().toString();
                    } catch (Exception ex) {

                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // Falls back to the first entry. This assumes the list is non-empty, since
                    // get(0) on an empty list throws.
                    fromAccountSpinner.setSelection(0);
                    bankAccount = PaymentHelper.accountsWithCode.get(0).getAccountNo().toString();
                    PaymentHelper.currencyName = PaymentHelper.accountsWithCode.get(0).getCurDesc().toString();
                }
            });
            toAccountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Sets the number and symbol but not the currency name, so the amount-in-words
                    // suffix keeps the bank account's currency.
                    PaymentHelper.accountNo = PaymentHelper.accounts.get(position).getAccountNo().toString();
                    PaymentHelper.currencySymbol = PaymentHelper.accounts.get(position).getCurSymbol().toString();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    toAccountSpinner.setSelection(0);
                    PaymentHelper.accountNo = PaymentHelper.accounts.get(0).getAccountNo().toString();
                    PaymentHelper.currencySymbol = PaymentHelper.accounts.get(0).getCurSymbol().toString();
                }
            });
        } else {
            // Any other type: "MYACC" accounts are the source and supply all three currency and
            // number fields, and the bank list only supplies bankAccount.
            transType = "18";
            final ArrayAdapter<String> sourceAdapter = new ArrayAdapter<String>(this, R.layout.spanner_item, ownAccountLabels);
            fromAccountSpinner.setAdapter(sourceAdapter);
            final ArrayAdapter<String> targetAdapter = new ArrayAdapter<String>(this, R.layout.spanner_item, bankAccountLabels);
            toAccountSpinner.setAdapter(targetAdapter);

            fromAccountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        PaymentHelper.accountNo = PaymentHelper.accounts.get(position).getAccountNo().toString();
                        PaymentHelper.currencySymbol = PaymentHelper.accounts.get(position).getCurSymbol().toString();
                        PaymentHelper.currencyName = PaymentHelper.accounts.get(position).getCurDesc().toString();
                    } catch (Exception ex) {

                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    fromAccountSpinner.setSelection(0);
                    PaymentHelper.accountNo = PaymentHelper.accounts.get(0).getAccountNo().toString();
                    PaymentHelper.currencySymbol = PaymentHelper.accounts.get(0).getCurSymbol().toString();
                    PaymentHelper.currencyName = PaymentHelper.accounts.get(0).getCurDesc().toString();
                }
            });
            toAccountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Unlike the source listener this is not wrapped in a try, so an out-of-range
                    // position throws here.
                    bankAccount = PaymentHelper.accountsWithCode.get(position).getAccountNo().toString();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    toAccountSpinner.setSelection(0);
                    bankAccount = PaymentHelper.accountsWithCode.get(0).getAccountNo().toString();
                }
            });
        }
        if (bundle != null) {
            // type has already been copied into its field, so clearing the extras does not affect
            // the branch taken above.
            bundle.clear();
        }

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_info, menu);
        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.info_icon) {
            List<ConfigItem> items = new ArrayList<ConfigItem>();
            String infoText = "";
            // Without stored "servInfo" no dialog appears, but the click is still reported as
            // handled.
            if (prefStore.contains("servInfo")) {
                if (items.size() > 0) {
                    items.clear();
                }
                try {
                    // "servInfo" is a JSON array of objects. The first key of each object is
                    // compared with "INFO-" plus transType, for example "INFO-15".
                    JSONArray infoArray = new JSONArray(prefStore.getString("servInfo"));
                    JSONObject entry = null;
                    for (int i = 0; i < infoArray.length(); i++) {
                        entry = infoArray.getJSONObject(i);
                        if (entry.names().getString(0).equals("INFO-" + transType)) {
                            infoText = entry.getString("INFO-" + transType);
                            // Pushing i to the array length ends the loop after the first match.
                            i = infoArray.length();
                        }
                    }
                    // The matched value is itself a JSON array string of objects with MAIN_DESC
                    // and DTL_DESC. If nothing matched, infoText is empty, parsing throws, and the
                    // dialog opens with no items.
                    JSONArray infoEntries = new JSONArray(infoText);
                    for (int k = 0; k < infoEntries.length(); k++) {
                        entry = infoEntries.getJSONObject(k);
                        items.add(new ConfigItem(entry.getString("MAIN_DESC"), entry.getString("DTL_DESC")));

                    }
                } catch (JSONException e) {
                }

                // Also reached after a parse error part way through, showing the items added
                // before the failure.
                PaymentHelper.showInfoDialog(TransAccActivity.this, items, getResources().getString(R.string.toNWActivityTitle));
            }

            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Runs the default back handling on every pause, so leaving this screen for any reason
        // closes it instead of leaving it to be resumed.
        super.onBackPressed();

    }
}
