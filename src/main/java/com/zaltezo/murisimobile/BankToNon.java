/*
 * Collects a customer request from one form, shapes that form for one of five request kinds,
 * validates it and passes it to a PIN confirmation step. The kind comes from the launching intent
 * as "reqTyp" ("int", "ext", "toAc", "paid" or "exch"), and radio buttons can switch among "int",
 * "toAc" and "ext" later. onCreate binds the views, fills the account and currency spinners from
 * stored JSON preferences, and wires listeners. Those listeners write the chosen account into
 * static PaymentHelper fields and the chosen currencies and options into this activity's fields.
 * The OK handler checks the inputs for the current kind, and buildRequest then reads all of that
 * state into one JSON payload.
 */
package com.zaltezo.murisimobile;

import app.billing.AmountFormatter;
import app.billing.PaymentHelper;
import app.billing.PinPaymentActivity;
import app.billing.PrefStore;
import app.billing.RequestPayloadBuilder;
import app.billing.StringUtils;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class BankToNon extends AppCompatActivity {


    /**
     * Radio group for the request kind; it is hidden at start because the kind arrives in the
     * intent extras.
     */
    private RadioGroup requestTypeGroup;
    /**
     * Buy/sell radio group, looked up only in the "exch" branch, so it stays null for every other
     * kind.
     */
    private RadioGroup exchangeTypeGroup;

    /**
     * Source account, target currency (shown only for "exch") and transfer currency pickers.
     */
    Spinner
            sourceAccountSpinner,
            targetCurrencySpinner,
            currencySpinner;

    TextView mobileLabel, notesLabel, amountLabel, nameLabel, addressLabel, purposeLabel, swiftLabel, targetCurrencyLabel;

    /**
     * Several inputs are reused for other meanings by kind: the mobile input holds the IBAN for
     * "ext", the name input holds the remittance number for "paid" and the requested rate for
     * "exch", and the notes input is sent as TOBANK for "ext" or as the beneficiary name for
     * "paid".
     */
    EditText
            mobileInput,
            amountInput,
            addressInput,
            accountNameInput,
            purposeInput,
            notesInput,
            ifscInput,
            swiftInput,
            exchangeRateInput;

    /**
     * transactionType and exchangeType start as "0" to mean "not chosen", and the OK handler
     * rejects that value. swiftPattern requires four letters, two letters, two alphanumerics, then
     * up to three characters that are X or digits, so "ABCDEF12" (8 chars) matches. ibanPattern
     * requires two letters, two digits, four alphanumerics, 3 to 16 digits and up to ten optional
     * alphanumerics, so "GB00ABCD123" (2+2+4+3) matches.
     */
    String
            currencyName,
            currencyCode,
            transactionType = "0",
            targetCurrencyCode,
            exchangeType = "0",
            feeFromAmount = "0",
            ifscCode = "0",
            swiftPattern = "^[a-zA-Z]{4}[a-zA-Z]{2}[a-zA-Z0-9]{2}[XXX0-9]{0,3}",
            ibanPattern = "[a-zA-Z]{2}[0-9]{2}[a-zA-Z0-9]{4}[0-9]{3,16}([a-zA-Z0-9]?){0,10}",
            requestTypeCode;

    /**
     * When checked, sends feeFrmAmnt "1" in the payload, otherwise "0"; it is hidden for every
     * kind except "int".
     */
    Switch feeFromAmountSwitch;

    /**
     * Preference store named by PaymentHelper.prefName; it supplies BANKACC, CURR and BenMinLen.
     */
    PrefStore prefs;

    RequestPayloadBuilder payloadBuilder;

    /**
     * Used only to parse the stored BANKACC JSON, which fills PaymentHelper.accountsWithCode for
     * the account spinner.
     */
    final PaymentHelper state = new PaymentHelper();

    // Hides the soft keyboard when the user taps outside the focused text field
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Focus is read before the event is dispatched, so the check below applies only when an
        // EditText already had focus at touch time.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);
        try {
            if (v instanceof EditText) {
                // The focus is read again after dispatch, because the touch may have moved focus
                // to another view.
                View w = getCurrentFocus();
                int scrcoords[] = new int[2];
                w.getLocationOnScreen(scrcoords);
                // Converts the raw screen point into the focused view's parent coordinates by
                // adding its left/top offset and subtracting its on-screen origin, so it can be
                // compared with getLeft/getRight/getTop/getBottom.
                float x = ev.getRawX() + w.getLeft() - scrcoords[0];
                float y = ev.getRawY() + w.getTop() - scrcoords[1];
                // Acts only on finger lift, and only when the point lies outside the focused
                // view's bounds.
                if (ev.getAction() == MotionEvent.ACTION_UP
                        && (x < w.getLeft() || x >= w.getRight() || y <
                        w.getTop() || y > w.getBottom())) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
            }
        } catch (Exception e) {

        }
        // Any exception in the block above is caught and ignored, and the normal dispatch result
        // is still returned.
        return ret;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_non);
        // Leave the app unless the session flag is set
        if (!"true".equals(PaymentHelper.loggedIn)) {
            finish();
            System.exit(0);
        }
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // reqTyp picks which layout branch runs below and which validations apply. reqTypCode
            // is sent unchanged as "reqType". Without extras, transactionType stays "0" and
            // submitting is refused.
            transactionType = extras.get("reqTyp").toString();
            requestTypeCode = extras.get("reqTypCode").toString();
        }
        prefs = new PrefStore(this, PaymentHelper.prefName);
        // Blanks the stored "puseTime" value each time this screen is created.
        prefs.put("puseTime", "");

        setTitle("طلبات العملاء ");

        payloadBuilder = new RequestPayloadBuilder();
        addressLabel = findViewById(R.id.addrssL);

        feeFromAmountSwitch = findViewById(R.id.swich1);
        addressInput = findViewById(R.id.addrss);

        requestTypeGroup = findViewById(R.id.reqType);
        requestTypeGroup.setVisibility(View.GONE);

        swiftInput = findViewById(R.id.swift);
        swiftLabel = findViewById(R.id.swiftL);
        currencySpinner = findViewById(R.id.curr);
        purposeInput = findViewById(R.id.prpos);
        purposeLabel = findViewById(R.id.prposL);
        targetCurrencySpinner = findViewById(R.id.toCurr);
        targetCurrencyLabel = findViewById(R.id.toCurrL);
        ifscInput = findViewById(R.id.ifsc);
        exchangeRateInput = findViewById(R.id.reqEch);
        amountInput = findViewById(R.id.tra_amount);
        accountNameInput = findViewById(R.id.to_account_name);
        mobileInput = findViewById(R.id.Tra_mobile);
        notesInput = findViewById(R.id.Tra_Notes);

        // In offline mode the notes input is disabled, and it is always capped at 30 characters.
        if ("offline".equals(PaymentHelper.connectionMode))
            notesInput.setEnabled(false);
        notesInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});

        sourceAccountSpinner = findViewById(R.id.spinner_list);
        purposeInput.setNextFocusDownId(R.id.ok_button);
        purposeInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

        final TextView amountWords = findViewById(R.id.amntWrds);


        // Shows the amount in words with the selected currency name
        amountInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {


                // Redraws the spelled-out amount on every edit, using the currency name last set
                // by the currency spinner.
                amountWords.setText(AmountFormatter.toWords(amountInput.getText().toString()) + " " + currencyName);

            }
        });
        final Button okButton = findViewById(R.id.ok_button);
        amountLabel = findViewById(R.id.label_tra_amount_AR);
        final TextView selectAccountText = findViewById(R.id.frm_act_AR);
        nameLabel = findViewById(R.id.to_name_AR);
        mobileLabel = findViewById(R.id.label_mobile_AR);
        notesLabel = findViewById(R.id.notes_AR);
        // Only these labels, hints, the title and the button switch to English resources; the
        // per-kind texts set further down stay as written there.
        if ("EN".equals(PaymentHelper.languageCode)) {
            amountLabel.setText(getResources().getString(R.string.amountE));
            selectAccountText.setText(getResources().getString(R.string.fromAccE));
            nameLabel.setText(getResources().getString(R.string.label_to_Name_EN));
            mobileLabel.setText(getResources().getString(R.string.mobile_EN));
            notesLabel.setText(getResources().getString(R.string.label_Notes_EN));

            amountInput.setHint(getResources().getString(R.string.amountE));
            mobileInput.setHint(getResources().getString(R.string.mobile_EN));
            accountNameInput.setHint(getResources().getString(R.string.label_to_Name_EN));
            setTitle(getResources().getString(R.string.toNWActivityTitleE));
            okButton.setText(getResources().getString(R.string.executeE));
        }

        // Re-parses the stored accounts only when BANKACC exists; otherwise the spinner lists
        // whatever PaymentHelper.accountsWithCode already holds.
        if (prefs.getString("BANKACC") != null) {
            String bankAccountsJson = prefs.getString("BANKACC");
            state.parseAccountsByCode(bankAccountsJson);
        }

        List<String> accountLabels = new ArrayList<String>();
        // Each spinner row shows the account id, and spinner position i maps to accountsWithCode
        // index i; the listener below relies on that mapping.
        for (int i = 0; i < PaymentHelper.accountsWithCode.size(); i++)
            accountLabels.add(PaymentHelper.accountsWithCode.get(i).getAccountId());
        ArrayAdapter<String> accountAdapter = new ArrayAdapter<String>(this, R.layout.spanner_item, accountLabels);
        sourceAccountSpinner.setAdapter(accountAdapter);
        sourceAccountSpinner.setOnItemSelectedListener
                (new AdapterView.OnItemSelectedListener() {
                     @Override
                     public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                                long id) {

                         try {
                             // Copies the picked account into static PaymentHelper fields that
                             // other code reads, including buildRequest. Any exception, such as a
                             // null getter result, leaves the earlier selection in place.
                             PaymentHelper.selectedAccountNoCurCode = PaymentHelper.accountsWithCode.get(pos).getAccountNoCurCode().toString();
                             PaymentHelper.selectedAccountCurCode = PaymentHelper.accountsWithCode.get(pos).getCurCode().toString();
                             PaymentHelper.selectedAccountBalance = PaymentHelper.accountsWithCode.get(pos).getBalance().toString();
                             PaymentHelper.selectedAccountId = PaymentHelper.accountsWithCode.get(pos).getAccountId().toString();
                             // selectedAccountNo takes the entry's getAccountNo() value, and
                             // this is what is sent as "AccountNo".
                             PaymentHelper.selectedAccountNo = PaymentHelper.accountsWithCode.get(pos).getAccountNo().toString();
                         } catch (Exception e) {

                         }
                     }


                     @Override
                     public void onNothingSelected(AdapterView<?> parent) {

                         // Falls back to the first account; this throws if the account list is
                         // empty.
                         sourceAccountSpinner.setSelection(0);
                         PaymentHelper.selectedAccountNo = PaymentHelper.accountsWithCode.get(0).getAccountNo().toString();
                         PaymentHelper.selectedAccountNoCurCode = PaymentHelper.accountsWithCode.get(0).getAccountNoCurCode().toString();
                         PaymentHelper.selectedAccountCurCode = PaymentHelper.accountsWithCode.get(0).getCurCode().toString();
                         PaymentHelper.selectedAccountBalance = PaymentHelper.accountsWithCode.get(0).getBalance().toString();
                         PaymentHelper.selectedAccountId = PaymentHelper.accountsWithCode.get(0).getAccountId().toString();

                     }
                 }
                );

        // Both lists are parsed from the same CURR preference: countryList feeds this spinner, and
        // countryCache feeds the "exch" target spinner further down.
        PaymentHelper.parseCountryList(prefs.getString("CURR"));
        String[] currencyList = new String[PaymentHelper.countryList.size()];
        for (int i = 0; i < PaymentHelper.countryList.size(); i++) {
            currencyList[i] = PaymentHelper.countryList.get(i).getTitle();
        }
        ArrayAdapter<String> currencyAdapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, currencyList);
        currencySpinner.setAdapter(currencyAdapter);
        currencySpinner.setOnItemSelectedListener
                (new AdapterView.OnItemSelectedListener() {
                     @Override
                     public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                                long id) {
                         try {
                             // getLabel supplies the code sent as "curr", and getTitle supplies
                             // the display name used in the amount-in-words text.
                             currencyCode = PaymentHelper.countryList.get(pos).getLabel();
                             currencyName = PaymentHelper.countryList.get(pos).getTitle();
                             amountWords.setText(AmountFormatter.toWords(amountInput.getText().toString()) + " " + currencyName);

                             // External transfers may ask for a proposed rate for some currencies
                             if ("ext".equals(transactionType)) {
                                 // A subtitle of "1" marks currencies that show the proposed-rate
                                 // input for "ext"; buildRequest later sends that input's text as
                                 // "exchrate".
                                 if ("1".equals(PaymentHelper.countryList.get(pos).getSubtitle())) {
                                     targetCurrencyLabel.setVisibility(View.VISIBLE);
                                     targetCurrencyLabel.setText("السعر المقترح");
                                     exchangeRateInput.setVisibility(View.VISIBLE);

                                 } else {
                                     targetCurrencyLabel.setVisibility(View.GONE);
                                     exchangeRateInput.setVisibility(View.GONE);
                                 }

                             }
                         } catch (Exception e) {

                         }
                     }


                     @Override
                     public void onNothingSelected(AdapterView<?> parent) {

                         currencyCode = PaymentHelper.countryList.get(0).getLabel();
                         currencyName = PaymentHelper.countryList.get(0).getTitle();

                     }
                 }
                );


        okButton.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {


                try {

                    // Normalizes spaces in the name before any check, so the length and class
                    // checks below see the cleaned text.
                    if (!accountNameInput.getText().toString().matches(""))
                        accountNameInput.setText(StringUtils.normalizeSpaces(accountNameInput.getText().toString()));


                    // Checks run in this order and the first failure shows one alert and returns.
                    // Name and amount are required for every kind, including "paid" (remittance
                    // number) and "exch" (rate).
                    if (accountNameInput.getText().toString().matches("") || amountInput.getText().toString().matches("")) {
                        PaymentHelper.showAlert(BankToNon.this, "   يجب ادخال كافة البيانات ");
                        return;
                    }

                    // For every kind except "exch" and "paid", the name must make
                    // StringUtils.classifyText return 2.
                    if (!"exch".equals(transactionType) && !"paid".equals(transactionType) &&
                            (StringUtils.classifyText(accountNameInput.getText().toString()) != 2)) {
                        PaymentHelper.showAlert(BankToNon.this, getResources().getString(R.string.nameErr));
                        return;
                    }

                    // Minimum beneficiary name length applies only to "int" and "ext", and only
                    // when BenMinLen is stored and is not "0". For example, BenMinLen "10" rejects
                    // an 8-character name. A non-numeric value throws in parseInt and ends the
                    // click without a dialog.
                    if (("int".equals(transactionType) || "ext".equals(transactionType)) && prefs.contains("BenMinLen") && !"0".equals(prefs.getString("BenMinLen"))) {
                        if (accountNameInput.getText().length() < Integer.parseInt(prefs.getString("BenMinLen"))) {
                            PaymentHelper.showAlert(BankToNon.this, getResources().getString(R.string.nameLength) + prefs.getString("BenMinLen"));
                            return;
                        }

                    }

                    if (("int".equals(transactionType) || "ext".equals(transactionType)) && purposeInput.getText().toString().matches("")) {
                        PaymentHelper.showAlert(BankToNon.this, "يجب ادخال الغرض من التحويل");
                        return;
                    }

                    // Only "int" requires a mobile number of at least 9 characters; for "ext" this
                    // same input holds the IBAN.
                    if ((mobileInput.getText().toString().matches("") || mobileInput.getText().length() < 9) && ("int".equals(transactionType))) {
                        PaymentHelper.showAlert(BankToNon.this, "يجب ادخال موبايل المستفيد بشكل صحيح");
                        return;
                    }

                    // Runs after the checks above, so with no kind chosen the missing-name or
                    // missing-amount alert may appear first.
                    if ("0".equals(transactionType)) {
                        PaymentHelper.showAlert(BankToNon.this, "يجب اختيار نوع الخدمه ");
                        return;
                    }

                    if ("ext".equals(transactionType)) {
                        // The SWIFT, bank (notes) and IBAN inputs must each have at least 4
                        // characters before the format checks run.
                        if (swiftInput.getText().length() < 4 || notesInput.getText().length() < 4 || mobileInput.getText().length() < 4) {
                            PaymentHelper.showAlert(BankToNon.this, "يجب ادخال بيانات حساب المستفيد");
                            return;
                        }
                        // Pattern.matches needs the whole text to match, so trailing spaces in the
                        // SWIFT input fail here. The IBAN below has its plain spaces removed
                        // first, so "GB00 ABCD 123" is accepted.
                        if (!Pattern.matches(swiftPattern, swiftInput.getText().toString())) {
                            PaymentHelper.showAlert(BankToNon.this, " SWIFT Code Format Error ");
                            return;
                        }
                        String iban = mobileInput.getText().toString().replaceAll(" ", "");
                        if (!Pattern.matches(ibanPattern, iban)) {
                            PaymentHelper.showAlert(BankToNon.this, " IBAN Format Error ");
                            return;
                        }
                    }

                    if ("paid".equals(transactionType) && notesInput.getText().toString().matches("")) {
                        PaymentHelper.showAlert(BankToNon.this, "يجب ادخال اسم المخول او المستفيد");
                        return;
                    }

                    if ("exch".equals(transactionType)) {
                        // Source and target currency codes must differ; targetCurrencyCode is set
                        // by the target spinner listener.
                        if (targetCurrencyCode.equals(currencyCode)) {
                            PaymentHelper.showAlert(BankToNon.this, targetCurrencyCode + "  " + currencyCode + "  عملة التحويل غير صحيحه");
                            return;
                        }

                        // exchangeType stays "0" until the buy or sell radio button is clicked.
                        if ("0".equals(exchangeType)) {
                            PaymentHelper.showAlert(BankToNon.this, "يجب اختيار نوع المصارفه  بيع - شراء ");
                            return;
                        }
                    }

                    // The payload is built only after every check passes, then handed to the PIN
                    // dialog for confirmation.
                    JSONObject request = buildRequest(amountInput.getText().toString());
                    new PinPaymentActivity(BankToNon.this).showPinDialog(BankToNon.this, "تاكيد", "هل انت متاكد من اتمام تحقيق الطلب ؟", request);
                } catch (Exception e) {

                }
            }
        });

        feeFromAmountSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (! isChecked)
                    feeFromAmount = "0";
                else
                    feeFromAmount = "1";
            }
        });


        // Shows, hides and relabels the shared inputs for the kind from the intent. Only "ext"
        // adds focus-loss format checks, and only "exch" binds the buy/sell group and the
        // target-currency spinner.
        if ("int".equals(transactionType)) {

            swiftInput.setVisibility(View.GONE);
            swiftLabel.setVisibility(View.GONE);
            notesInput.setVisibility(View.GONE);
            notesLabel.setVisibility(View.GONE);
            mobileInput.setVisibility(View.VISIBLE);
            mobileLabel.setVisibility(View.VISIBLE);
            addressInput.setVisibility(View.VISIBLE);
            addressLabel.setVisibility(View.VISIBLE);
            mobileLabel.setText("موبايل المستفيد");
            mobileInput.setHint("موبايل المستفيد");
            setTitle("حواله داخليه");

            addressInput.setInputType(InputType.TYPE_CLASS_TEXT);
            purposeInput.setInputType(InputType.TYPE_CLASS_TEXT);


        } else if ("ext".equals(transactionType)) {

            swiftInput.setVisibility(View.VISIBLE);
            swiftLabel.setVisibility(View.VISIBLE);
            notesInput.setVisibility(View.VISIBLE);
            notesLabel.setVisibility(View.VISIBLE);
            mobileInput.setVisibility(View.VISIBLE);
            mobileLabel.setVisibility(View.VISIBLE);
            addressInput.setVisibility(View.VISIBLE);
            addressLabel.setVisibility(View.VISIBLE);
            ifscInput.setVisibility(View.VISIBLE);
            mobileLabel.setText("رقم حساب المستفيد IBAN");
            feeFromAmountSwitch.setVisibility(View.GONE);


            setTitle("تحويل خارجي");


            addressInput.setInputType(InputType.TYPE_CLASS_TEXT);
            purposeInput.setInputType(InputType.TYPE_CLASS_TEXT);
            mobileInput.setInputType(InputType.TYPE_CLASS_TEXT);
            accountNameInput.setHint("ادخل اسم المستفيد  ");
            nameLabel.setText("اسم المستفيد  ");
            swiftInput.setHint(" ادخل السويفت  كود مثال CTBAAU1XXXX");
            mobileInput.setHint(" ادخل الايبان  كود مثال SA44 2000 0001 2345 6789 1234");

            swiftInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Warns when the SWIFT field loses focus with non-empty text that fails the
                    // pattern after removing all whitespace. This is advice only; the submit check
                    // still decides.
                    if (!hasFocus && !swiftInput.getText().toString().matches("")) {
                        String swift = swiftInput.getText().toString().replaceAll("\\s+", "");
                        if (!Pattern.matches(swiftPattern, swift))
                            PaymentHelper.showAlert(BankToNon.this, " تاكد من ادخال السويفت كود بشكل صحيح مثال  \nCTBAAU1XXXX");
                    }
                }
            });

            mobileInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Same focus-loss check for the IBAN, which in "ext" mode is typed into the
                    // mobile input.
                    if (!hasFocus && !mobileInput.getText().toString().matches("")) {
                        String iban = mobileInput.getText().toString().replaceAll("\\s+", "");
                        if (!Pattern.matches(ibanPattern, iban))
                            PaymentHelper.showAlert(BankToNon.this, " تاكد من ادخال الايبان كود بشكل صحيح مثال \nSA44 2000 0001 2345 6789 1234");
                    }
                }
            });
        } else if ("toAc".equals(transactionType)) {

            swiftInput.setVisibility(View.GONE);
            swiftLabel.setVisibility(View.GONE);
            notesInput.setVisibility(View.GONE);
            notesLabel.setVisibility(View.GONE);
            addressInput.setVisibility(View.GONE);
            addressLabel.setVisibility(View.GONE);
            mobileInput.setVisibility(View.GONE);
            mobileLabel.setVisibility(View.GONE);
            feeFromAmountSwitch.setVisibility(View.GONE);


            accountNameInput.setHint("ادخل اسم الحساب المحول اليه");
            nameLabel.setText("اسم الحساب المحول اليه");

            setTitle("تحويل لحساب");

            purposeInput.setInputType(InputType.TYPE_CLASS_TEXT);
            accountNameInput.setInputType(InputType.TYPE_CLASS_TEXT);

        } else if ("paid".equals(transactionType)) {

            swiftInput.setVisibility(View.GONE);
            swiftLabel.setVisibility(View.GONE);
            addressInput.setVisibility(View.GONE);
            addressLabel.setVisibility(View.GONE);
            mobileInput.setVisibility(View.GONE);
            mobileLabel.setVisibility(View.GONE);
            feeFromAmountSwitch.setVisibility(View.GONE);


            nameLabel.setText("رقم الحوالة");
            accountNameInput.setHint("ادخل رقم الحوالة");
            // In "paid" mode the name input takes the remittance number as digits, and the notes
            // input takes the beneficiary or authorized name.
            accountNameInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            notesInput.setHint("ادخل اسم المستفيد /المخول");
            notesLabel.setText("اسم المستفيد /المخول");
            purposeInput.setHint("ملاحظات");
            purposeLabel.setText("ملاحظات");

            amountLabel.setText("المبلغ");
            amountInput.setHint("المبلغ");

            purposeInput.setInputType(InputType.TYPE_CLASS_TEXT);
            setTitle("صرف حوالة الى الحساب");
        } else if ("exch".equals(transactionType)) {

            swiftInput.setVisibility(View.GONE);
            swiftLabel.setVisibility(View.GONE);
            addressInput.setVisibility(View.GONE);
            addressLabel.setVisibility(View.GONE);
            notesInput.setVisibility(View.GONE);
            notesLabel.setVisibility(View.GONE);
            mobileInput.setVisibility(View.GONE);
            mobileLabel.setVisibility(View.GONE);
            feeFromAmountSwitch.setVisibility(View.GONE);

            amountLabel.setText("المبلغ");
            amountInput.setHint("المبلغ");

            nameLabel.setText("السعر المطلوب");
            accountNameInput.setHint("ادخل السعر المطلوب");
            // In "exch" mode the name input takes the requested rate as a decimal, and
            // buildRequest sends it as "exchrate".
            accountNameInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            amountInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

            purposeInput.setHint("الغرض");
            purposeLabel.setText("الغرض");
            purposeInput.setInputType(InputType.TYPE_CLASS_TEXT);

            exchangeTypeGroup = findViewById(R.id.exchType);
            exchangeTypeGroup.setVisibility(View.VISIBLE);
            targetCurrencySpinner.setVisibility(View.VISIBLE);
            targetCurrencyLabel.setVisibility(View.VISIBLE);

            setTitle(" طلب مصارفه  ");

            // Fills countryCache for the target spinner; its position i maps to countryCache index
            // i.
            PaymentHelper.parseCountries(prefs.getString("CURR"));
            String[] targetCurrencyList = new String[PaymentHelper.countryCache.size()];
            for (int i = 0; i < PaymentHelper.countryCache.size(); i++) {
                targetCurrencyList[i] = PaymentHelper.countryCache.get(i).getTitle();
            }
            ArrayAdapter<String> targetCurrencyAdapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, targetCurrencyList);
            targetCurrencySpinner.setAdapter(targetCurrencyAdapter);
            targetCurrencySpinner.setOnItemSelectedListener
                    (new AdapterView.OnItemSelectedListener() {
                         @Override
                         public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                                    long id) {

                             try {
                                 targetCurrencyCode = PaymentHelper.countryCache.get(pos).getLabel();
                             } catch (Exception e) {

                             }
                         }


                         @Override
                         public void onNothingSelected(AdapterView<?> parent) {

                             // Falls back to the first target currency; this throws if the list is
                             // empty.
                             targetCurrencyCode = PaymentHelper.countryCache.get(0).getLabel();
                         }
                     }
                    );
        }

    }


    /**
     * Builds the request from the current field values and the static selected account. Every
     * optional key is first set to an empty or "0" default and then overwritten for the active
     * kind, so the payload has the same key set for every kind. If a JSONException occurs, the
     * object filled so far is returned.
     */
    public JSONObject buildRequest(String amount) {
        JSONObject postData = new JSONObject();
        try {
            postData = new JSONObject();
            postData.put("TRANS_TYPE", "2");
            postData.put("AccountNo", PaymentHelper.selectedAccountNo);
            postData.put("Lang_Id", "1");
            postData.put("method", "20");

            postData.put("TOBANK", "");
            postData.put("SWIFT", "");
            postData.put("prpos", "");
            postData.put("FIRSTNAME", "");
            postData.put("RECMOBILE", "");
            postData.put("addrss", "");

            postData.put("feeFrmAmnt", feeFromAmount);
            // ifscCode is "0" unless the ext radio button stored the input's text; for "ext" it is
            // replaced just below with the input's current text.
            postData.put("IFSC", ifscCode);
            postData.put("Amount", amount);
            postData.put("curr", currencyCode);

            // "int", "ext" and "toAc" send purpose, normalized name, the mobile input (the IBAN
            // for "ext") and address.
            if ("int".equals(transactionType) || "ext".equals(transactionType) || "toAc".equals(transactionType)) {
                postData.put("prpos", purposeInput.getText().toString());
                postData.put("FIRSTNAME", StringUtils.normalizeSpaces(accountNameInput.getText().toString()));
                postData.put("RECMOBILE", mobileInput.getText().toString());
                postData.put("addrss", addressInput.getText().toString());
            }
            if ("ext".equals(transactionType)) {
                postData.put("TOBANK", notesInput.getText().toString());
                postData.put("SWIFT", swiftInput.getText().toString());
                postData.put("IFSC", ifscInput.getText().toString());
            }
            // "paid" sends the name input as remitCode and the normalized notes input as
            // FIRSTNAME, replacing anything set above.
            if ("paid".equals(transactionType)) {
                postData.put("remitCode", accountNameInput.getText().toString());
                postData.put("prpos", purposeInput.getText().toString());
                postData.put("FIRSTNAME", StringUtils.normalizeSpaces(notesInput.getText().toString()));
            } else {
                postData.put("remitCode", "");
            }

            // Non-exchange kinds send exchrate "0"; for "ext" that value is replaced at the end of
            // this method.
            if ("exch".equals(transactionType)) {
                postData.put("exchrate", accountNameInput.getText().toString());
                postData.put("exchType", exchangeType);
                postData.put("toCurr", targetCurrencyCode);
                postData.put("prpos", purposeInput.getText().toString());
            } else {
                postData.put("exchrate", "0");
                postData.put("exchType", "");
                postData.put("toCurr", "0");
            }
            postData.put("reqType", requestTypeCode);
            // Adds a value from PaymentHelper.generateRandomNumber with bounds 80000 and 2888888
            // to each request.
            postData.put("transRandom", PaymentHelper.generateRandomNumber(80000, 2888888));
            // Must come after the exch/else block, or the "0" default above would overwrite the
            // proposed rate typed for "ext".
            if ("ext".equals(transactionType)) {
                try {
                    postData.put("exchrate", exchangeRateInput.getText().toString());
                } catch (Exception e) {
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return postData;
    }


    /**
     * Handles clicks from the radio buttons with these ids. The three transfer buttons change
     * transactionType and the visible fields, and buy/sell set exchangeType. A later submit reads
     * whatever these leave in place.
     */
    public void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();
        switch (view.getId()) {

            case R.id.toMoheet:
                if (checked) {

                    swiftInput.setVisibility(View.GONE);
                    swiftLabel.setVisibility(View.GONE);
                    notesInput.setVisibility(View.GONE);
                    notesLabel.setVisibility(View.GONE);
                    mobileInput.setVisibility(View.VISIBLE);
                    mobileLabel.setVisibility(View.VISIBLE);
                    addressInput.setVisibility(View.VISIBLE);
                    addressLabel.setVisibility(View.VISIBLE);
                    feeFromAmountSwitch.setVisibility(View.VISIBLE);
                    mobileLabel.setText("موبايل المستفيد");
                    // Switching to "int" shows the fee switch again, since the other transfer
                    // modes hide it.
                    transactionType = "int";
                    mobileInput.setHint("موبايل المستفيد");
                    break;
                }
            case R.id.toAcc:
                if (checked) {


                    swiftInput.setVisibility(View.GONE);
                    swiftLabel.setVisibility(View.GONE);
                    notesInput.setVisibility(View.GONE);
                    notesLabel.setVisibility(View.GONE);
                    addressInput.setVisibility(View.GONE);
                    addressLabel.setVisibility(View.GONE);
                    mobileInput.setVisibility(View.GONE);
                    mobileLabel.setVisibility(View.GONE);
                    feeFromAmountSwitch.setVisibility(View.GONE);


                    accountNameInput.setHint("ادخل اسم الحساب المحول اليه");
                    nameLabel.setText("اسم الحساب المحول اليه");
                    transactionType = "toAc";
                    break;
                }
            case R.id.externl:
                if (checked) {
                    swiftInput.setVisibility(View.VISIBLE);
                    swiftLabel.setVisibility(View.VISIBLE);
                    notesInput.setVisibility(View.VISIBLE);
                    notesLabel.setVisibility(View.VISIBLE);
                    mobileInput.setVisibility(View.VISIBLE);
                    mobileLabel.setVisibility(View.VISIBLE);
                    addressInput.setVisibility(View.VISIBLE);
                    addressLabel.setVisibility(View.VISIBLE);

                    mobileLabel.setText("رقم حساب المستفيد IBAN");
                    mobileInput.setHint("IBAN");
                    feeFromAmountSwitch.setVisibility(View.GONE);

                    // Stores the IFSC text as it is at click time; buildRequest still reads the
                    // input directly for "ext".
                    ifscCode = ifscInput.getText().toString();
                    accountNameInput.setHint("ادخل اسم المستفيد  ");
                    nameLabel.setText("اسم المستفيد  ");
                    transactionType = "ext";
                    break;
                }
            case R.id.buy:
                if (checked) {
                    exchangeType = "buy";
                    break;
                }
            case R.id.sell:
                if (checked) {
                    exchangeType = "sell";
                    break;
                }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onPause() {
        super.onPause();
        super.onBackPressed();
    }

}
