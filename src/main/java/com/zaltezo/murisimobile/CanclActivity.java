/*
 * One screen handles three remittance operations, chosen by the "type" extra: type 1 needs no
 * extra input, type 2 pays out after collecting an identity document and PIN, and type 3 lets the
 * name, mobile and region be edited with any fee difference charged. Each flow starts with the
 * search button calling lookupRemit. Its response fills the fields and unlocks the OK button only
 * when the remittance status is "0". Every server call builds a JSON array of the auth payload and
 * a request object, encrypts it, posts it with Volley on a fresh queue and stops that queue once
 * the request finishes. The final transaction object comes from buildTransactionParams and goes
 * through a PIN dialog: directly for types 1 and 3, and for type 2 only after
 * requestConfirmationCode succeeds.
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
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CanclActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Value of the "type" extra, compared against "1", "2" and "3". It decides which views
	 * onCreate shows and how the OK button validates, and it is sent to the server as Action.
	 */
	private String actionType;
	private EditText remitCodeField, recipientMobileField, recipientNameField;
	private TextView amountView, regLabel, paidLabel;
	/**
	 * Set by the issue-date picker as dd/MM/yyyy and sent as IssueDate. Being static, a value from
	 * an earlier instance stays until a new date is picked.
	 */
	static String issueDate;
	static String expDate;
	Button okButton;
	private DatePickerDialog issueDatePicker;
	private DatePickerDialog expDatePicker;
	private Spinner regSpinner, idTypeSpinner;
	/**
	 * regCode is the region chosen now and previousRegCode is the one the remittance had when
	 * looked up; a fee is fetched only when they differ. amount holds AMOUNT from the lookup and
	 * is sent with the fee request.
	 */
	private String regCode = "0", amount = "0", previousRegCode = "0";
	private EditText idNumberField, issueDateField, expDateField, pinField;
	private SimpleDateFormat dateFormat;
	/**
	 * Set by the ID type spinner: idType is the chosen entry's label and idLength its subtitle,
	 * read as the maximum document length, with "0" meaning no length rule.
	 */
	static String idType, idLength;
	PaymentHelper config;
	PrefStore prefs;
	ProgressDialog progressDialog;
	/**
	 * originalFee is the remittance's FEE from the lookup, fetchedFee is the fee quoted for the
	 * newly chosen region, and feeDifference is their difference, sent as EXTF.
	 */
	Double fetchedFee = 0.0, originalFee = 0.0, feeDifference = 0.0;
	RequestPayloadBuilder authHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cancl);
		// The server address, the settings lists and the pause time are all read from or written
		// to this store.
		prefs = new PrefStore(CanclActivity.this, PaymentHelper.prefName);
		authHelper = new RequestPayloadBuilder();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Without extras, actionType stays null and none of the mode branches below run.
			actionType = extras.get("type").toString();
		}
		if ("1".equals(actionType)) {
			setTitle("الغاء حوالة");
		} else if ("2".equals(actionType)) {
			setTitle("صرف حوالة");
			// Type 2 shows the identity fields, all disabled until a lookup returns a remittance
			// with status "0".
			idTypeSpinner = findViewById(R.id.id_type);
			idNumberField = findViewById(R.id.id_no);
			idTypeSpinner.setVisibility(View.VISIBLE);
			idNumberField.setVisibility(View.VISIBLE);
			prefs.put("puseTime", "");
			TextView nameLabel = findViewById(R.id.to_name_AR);
			nameLabel.setVisibility(View.GONE);

			TextView mobileLabel = findViewById(R.id.label_mobile_AR);
			mobileLabel.setVisibility(View.GONE);
			paidLabel = findViewById(R.id.paid_lbl);
			paidLabel.setVisibility(View.VISIBLE);
			pinField = findViewById(R.id.usr_pin);
			pinField.setVisibility(View.VISIBLE);
			issueDateField = findViewById(R.id.IssueDate);
			// TYPE_NULL keeps the soft keyboard from opening, so these dates can only be set
			// through the pickers that onClick opens.
			issueDateField.setInputType(InputType.TYPE_NULL);
			expDateField = findViewById(R.id.ExpDate);
			expDateField.setInputType(InputType.TYPE_NULL);
			issueDateField.setVisibility(View.VISIBLE);
			expDateField.setVisibility(View.VISIBLE);
			dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
			initDatePickers();
			issueDateField.setEnabled(false);
			expDateField.setEnabled(false);
			idTypeSpinner.setEnabled(false);
			idNumberField.setEnabled(false);

			// Fills the static PaymentHelper.serviceList from the saved settings; the listener
			// below relies on spinner positions matching its indices.
			PaymentHelper.parseIdTypeList(prefs.getString("othrSettings"));// load
																			// arraylist
			String namesList[] = new String[PaymentHelper.serviceList.size()];

			// Only the titles are shown, in the same order as serviceList.
			for (int i = 0; i < PaymentHelper.serviceList.size(); i++) {
				namesList[i] = PaymentHelper.serviceList.get(i).getTitle();
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					CanclActivity.this,
					R.layout.support_simple_spinner_dropdown_item, namesList);
			idTypeSpinner.setAdapter(adapter);
			idTypeSpinner
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						public void onItemSelected(AdapterView parent, View view,
								int position, long id) {
							try {
								idType = PaymentHelper.serviceList.get(position)
										.getLabel().toString();
								idLength = PaymentHelper.serviceList.get(position)
										.getSubtitle().toString();
								// A non-numeric max length throws here and counts as 0 (no
								// check on OK). The previous filter then stays in place.
								int maxLength = Integer.parseInt(idLength);
								// Only a positive length installs a filter. The LengthFilter caps
								// input and the OK check rejects shorter input, so an ID number
								// must have exactly that many characters: with idLength "9", a
								// tenth character is blocked and seven are rejected.
								if (maxLength > 0) {
									idNumberField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
											Integer.parseInt(idLength)) });
								}

							} catch (Exception e) {
								idLength = "0";
							}

						}

						public void onNothingSelected(AdapterView<?> parent) {

							// With nothing selected, the first entry supplies the type and the
							// length.
							idType = PaymentHelper.serviceList.get(0).getLabel()
									.toString();
							idLength = PaymentHelper.serviceList.get(0)
									.getSubtitle().toString();

						}
					});

		} else if ("3".equals(actionType)) {
			// Type 3 lists the saved regions; the spinner stays disabled until a lookup unlocks
			// it.
			List<String> regNames = new ArrayList<String>();

			String regList = prefs.getString("reg");
			config = new PaymentHelper();
			// parseRegions fills the static PaymentHelper.regionItems, whose indices are the
			// spinner positions.
			config.parseRegions(regList);// load arraylist
			for (int i = 0; i < PaymentHelper.regionItems.size(); i++) {
				regNames.add(PaymentHelper.regionItems.get(i).label);

			}

			regSpinner = findViewById(R.id.reg);
			regLabel = findViewById(R.id.regLbl);
			regSpinner.setVisibility(View.VISIBLE);
			regSpinner.setEnabled(false);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					CanclActivity.this, R.layout.spanner_item0, regNames);
			regSpinner.setAdapter(adapter);
			regSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView parent, View view,
						int position, long id) {
					try {
						// The entry's getPosition value, not the spinner index, is the code sent
						// to the server.
						regCode = PaymentHelper.regionItems.get(position).getPosition()
								.toString();

						if (!"0".equals(regCode)
								&& !previousRegCode.equals(regCode)) {// fetch fee only
																		// if reg Type is not (0) or
																		// the new reg type differ
																		// from previous reg type , to
																		// avoid fetching fee if the
																		// new reg type the same as
																		// the old previous chosen
																		// register type
							fetchFee();
						}
					} catch (Exception e) {
					}
				}

				public void onNothingSelected(AdapterView<?> parent) {
					try {

						// When the selection is cleared, the spinner falls back to the first
						// region.
						regSpinner.setSelection(0);
					} catch (Exception e) {
					}
				}
			});

		}
		// These views exist in every mode; name and mobile stay read-only except in type 3 after a
		// successful lookup.
		remitCodeField = findViewById(R.id.remit_code);
		recipientNameField = findViewById(R.id.to_account_name);
		recipientMobileField = findViewById(R.id.Tra_mobile);
		amountView = findViewById(R.id.tra_amount);
		okButton = findViewById(R.id.ok_button);
		recipientNameField.setEnabled(false);
		recipientMobileField.setEnabled(false);

		Button searchButton = findViewById(R.id.srch);
		okButton.setEnabled(false);

		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String remitCode = remitCodeField.getText().toString();
				// An empty code shows the missing-data alert. Otherwise editing is locked again,
				// so details from a previous remittance cannot be confirmed while the new lookup
				// runs.
				if (remitCode.matches("")) {
					PaymentHelper.showAlert(CanclActivity.this,
							"   يجب ادخال كافة البيانات ");
					return;
				} else {
					recipientNameField.setEnabled(false);
					recipientMobileField.setEnabled(false);
					okButton.setEnabled(false);
					lookupRemit(remitCodeField.getText().toString());

				}
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("2".equals(actionType)) {
					// The form needs a remit code, ID number, PIN and both dates; if any is empty,
					// the missing-data alert is shown.
					if (!(remitCodeField.getText().toString().matches("")
							|| idNumberField.getText().toString()
									.matches("") || pinField.getText()
							.toString().matches(""))
							&& !issueDateField.getText().toString().matches("")
							&& !expDateField.getText().toString().matches("")) {

						// A positive idLength larger than the entered length is rejected: idLength
						// "9" with 7 characters typed shows the length alert.
						if ((Integer.parseInt(idLength) > 0)
								&& (Integer.parseInt(idLength) > idNumberField
										.getText().length())) {
							String lengthMessage = idLength
									+ "  يجب ان يكون طول الوثيقة مساويا : ";
							PaymentHelper.showAlert(CanclActivity.this, lengthMessage);
						} else {
							// check if exp dates are valid dates
							SimpleDateFormat sdf = new SimpleDateFormat(
									"dd/MM/yyyy", Locale.US);

							try {
								// The fields hold dd/MM/yyyy and each parses as local midnight of
								// that day.
								Date enteredDate = sdf.parse(issueDateField.getText()
										.toString());

								// issue date must not lie in the future
								if (System.currentTimeMillis() < enteredDate.getTime()) {
									PaymentHelper.showAlert(CanclActivity.this, "  تاكد من ادخال تاريخ اصدار الوثيقة بشكل صحيح ");
									return;
								}
								// An expiry of today parses to a midnight already past, so the
								// check below rejects it; an issue date of today passes the check
								// above.
								enteredDate = sdf.parse(expDateField.getText().toString());
								// expiry date must lie in the future
								if (System.currentTimeMillis() >= enteredDate.getTime()) {
									PaymentHelper.showAlert(CanclActivity.this, "  تاكد من ادخال تاريخ انتهاء الوثيقة بشكل صحيح ");
									return;
								}
							} catch (ParseException e) {
								e.printStackTrace();
							} catch (Exception e) {
							}

							// The confirmation-code request goes out only after every check
							// passes; the final transaction is sent from its response.
							requestConfirmationCode(remitCodeField.getText()
									.toString());

						}
					} else {
						PaymentHelper.showAlert(CanclActivity.this, "   يجب ادخال كافة البيانات ");
					}

				} else {
					// Types 1 and 3 go straight to the PIN dialog, with a message naming the remit
					// code.
					String message = "سيتم الغاء الحوالة رقم "
							+ remitCodeField.getText().toString();
					if ("3".equals(actionType)) {
						// The name is rewritten through StringUtils.normalizeSpaces before it is
						// classified and sent.
						if (!recipientNameField.getText().toString().matches("")) {
							recipientNameField.setText(StringUtils
									.normalizeSpaces(recipientNameField.getText()
											.toString()));
						}
						message = "سيتم تعديل الحوالة رقم "
								+ remitCodeField.getText().toString();
						// This must run before buildTransactionParams, which sends feeDifference
						// as EXTF. Example: originalFee 100.0 and fetchedFee 150.0 give 50.0,
						// which is added to the message. fetchedFee stays 0.0 until the fee
						// response arrives, or when the server answers -1, so the difference is
						// then zero or negative and no surcharge is shown. A surcharge that is
						// not shown is not sent either.
						feeDifference = fetchedFee - originalFee;
						if ((feeDifference > 0)
								&& !previousRegCode.equals(regCode)) {// must check change register Type in addition to
																	// the fee difference
							message = message
									+ "  مع خصم عمولة التعديل "
									+ feeDifference;
						} else {
							// Zeroing here keeps EXTF at 0 when the region did not change or the
							// quote is not higher.
							feeDifference = 0.0;
						}

						// Only a name that StringUtils.classifyText rates as 2 is accepted;
						// anything else shows nameErr and stops before the dialog.
						if (!(StringUtils.classifyText(recipientNameField.getText()
								.toString()) == 2)) {
							PaymentHelper.showAlert(CanclActivity.this,
									getResources().getString(R.string.nameErr));
							return;
						}
					}
					JSONObject params = buildTransactionParams(remitCodeField
							.getText().toString());
					try {
						// For types 1 and 3, TRANS_TYPE is overwritten from "0" to an empty
						// string; the type 2 path keeps "0".
						params.put("TRANS_TYPE", "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					okButton.setEnabled(false);
					PinPaymentActivity pinPayment = new PinPaymentActivity(
							CanclActivity.this);
					pinPayment.showPinDialog(CanclActivity.this,
							"تاكيد", message, params);
					// The button is enabled again as soon as showPinDialog returns.
					okButton.setEnabled(true);
				}
			}
		});

	}

	/**
	 * Both date fields open their pickers through this activity's onClick. Each picker starts on
	 * today's date and writes the chosen date both into its field and into the matching static
	 * string.
	 */
	private void initDatePickers() {
		issueDateField.setOnClickListener(this);
		expDateField.setOnClickListener(this);

		Calendar newCalendar = Calendar.getInstance();

		issueDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				Calendar newDate = Calendar.getInstance();
				newDate.set(year, monthOfYear, dayOfMonth);
				issueDateField.setText(dateFormat.format(newDate.getTime()));
				String day = "";
				// monthOfYear is zero-based, so 1 is added and single digits are padded. For
				// example, monthOfYear 2 and day 5 give "05/03/" plus the year, the same text
				// dateFormat writes to the field.
				String month = String.valueOf(monthOfYear + 1);
				day = String.valueOf(dayOfMonth);
				if (monthOfYear + 1 < 10)
					month = "0" + (monthOfYear + 1);
				if (dayOfMonth < 10)
					day = "0" + day;
				issueDate = day + "/" + month + "/" + year;
			}

		}, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH),
				newCalendar.get(Calendar.DAY_OF_MONTH));

		expDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				Calendar newDate = Calendar.getInstance();
				newDate.set(year, monthOfYear, dayOfMonth);
				expDateField.setText(dateFormat.format(newDate.getTime()));
				String day = "";
				// Same padding as the issue picker; the result is stored in expDate for
				// buildTransactionParams.
				String month = String.valueOf(monthOfYear + 1);
				day = String.valueOf(dayOfMonth);
				if (monthOfYear + 1 < 10)
					month = "0" + (monthOfYear + 1);
				if (dayOfMonth < 10)
					day = "0" + day;

				expDate = day + "/" + month + "/" + year;
			}

		}, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH),
				newCalendar.get(Calendar.DAY_OF_MONTH));

	}

	/**
	 * Fetches a remittance by code. Both fees, amount and previousRegCode are reset first, so
	 * values from a previous remittance don't feed a fee difference. It then posts method "1" and,
	 * on status "1", fills the fields, stores FEE as originalFee and, for type 3, records the
	 * current region.
	 */
	public void lookupRemit(String remitCode) {
		originalFee = 0.0;
		fetchedFee = 0.0;
		String serverUrl = prefs.getString("resIP");
		serverUrl = serverUrl + PaymentHelper.servicePath;
		JSONArray multiRequest = new JSONArray();
		JSONObject json = new JSONObject();
		try {
			// The request array holds the auth payload from RequestPayloadBuilder first and then
			// this request object; every call in this class uses that order.
			multiRequest.put(authHelper.buildPayload(CanclActivity.this));
			json.put("remitC", remitCode);
			json.put("Lang_Id", "1");
			json.put("method", "1");
			json.put("transRandom", PaymentHelper.generateRandomNumber(5122000, 7799911));

			multiRequest.put(json);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		amount = "0";
		previousRegCode = "0";
		PinPaymentActivity pinPayment = new PinPaymentActivity(CanclActivity.this);

		// The whole array is encrypted and sent as data next to the key in AESK, then wrapped
		// again in a one-element array.
		String encryptedData = pinPayment.encrypt(multiRequest.toString());

		JSONObject finalRequest = new JSONObject();
		try {
			finalRequest.put("AESK", pinPayment.encodedKey);
			finalRequest.put("data", encryptedData);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		JSONArray finalContent = new JSONArray();
		finalContent.put(finalRequest);

		// A new queue is made for each request, using an SSL socket factory from
		// PinPaymentActivity; it is stopped when this request finishes.
		RequestQueue queue = Volley.newRequestQueue(
				CanclActivity.this,
				new HurlStack(null, PinPaymentActivity
						.buildSslSocketFactory(CanclActivity.this)));

		JsonRequest jsonRequest = new JsonRequest(Request.Method.POST,
				serverUrl, finalContent.toString(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The dialog is dismissed on every response, so it must be created before
						// queue.add below.
						progressDialog.dismiss();
						if (response != null && !response.equals("")) {
							try {
								// The current mode's old input is cleared before the new result is
								// shown, whatever that result is.
								if ("2".equals(actionType)) {
									idNumberField.setText("");
									pinField.setText("");
									expDateField.setText("");
									issueDateField.setText("");

								} else if ("3".equals(actionType)) {
									amountView.setText("");
									recipientMobileField.setText("");
									recipientNameField.setText("");
									regCode = "0";
								}

								JSONArray jsonArray = new JSONArray(response);
								JSONObject obj = jsonArray.getJSONObject(0);
								String declineReason = obj.getString("getResult");
								if ("1".equals(obj.getString("status"))) {
									recipientNameField.setText(obj
											.getString("RecipientName"));
									recipientMobileField.setText(obj
											.getString("RecipientMobile"));
									String amountText = " مبلغ التحويل " + obj
											.getString("AMOUNT")
											+ " /    الحالة : "
											+ obj.getString("STATUSDESC");
									amount = obj.getString("AMOUNT");
									amountView.setText(amountText);
									String remitStatus = obj.getString("REMITSTATUS");
									if ("3".equals(actionType)) {
										// The region code from the server is used directly as the
										// spinner position. previousRegCode records it so that
										// selecting the same region skips the fee request.
										regCode = obj.getString("regCode");
										regSpinner.setSelection(Integer
												.parseInt(regCode));
										previousRegCode = regCode;// to compare it
																	// with the newly
																	// selected reg
																	// code
									}
									// FEE is parsed as a double and becomes the base that
									// fetchedFee is compared against.
									originalFee = Double.parseDouble(obj
											.getString("FEE"));
									System.out.println("orgFeeAmnt  " + originalFee);
									// Only REMITSTATUS "0" unlocks the OK button and the mode's
									// input fields; any other status locks them, while the details
									// stay shown.
									if ("0".equals(remitStatus)) {
										okButton.setEnabled(true);
										if ("2".equals(actionType)) {
											idTypeSpinner.setEnabled(true);
											idNumberField.setEnabled(true);
											pinField.setEnabled(true);
											issueDateField.setEnabled(true);
											expDateField.setEnabled(true);
										} else if ("3".equals(actionType)) {
											recipientNameField.setEnabled(true);
											recipientMobileField.setEnabled(true);
											regSpinner.setEnabled(true);
										}
									} else {
										okButton.setEnabled(false);
										if ("2".equals(actionType)) {

											idTypeSpinner.setEnabled(false);
											idNumberField.setEnabled(false);
											pinField.setEnabled(false);
											issueDateField.setEnabled(false);
											expDateField.setEnabled(false);

										} else if ("3".equals(actionType)) {
											regSpinner.setEnabled(false);
										}

									}
								} else {
									// A status other than "1" clears the details and shows
									// getResult as the reason.
									recipientNameField.setText("");
									recipientMobileField.setText("");
									amountView.setText("");
									PaymentHelper.showAlert(CanclActivity.this,
											declineReason);

								}
							} catch (JSONException e) {

								// Reached when any key read above is missing. The response is
								// parsed again for status alone, and "99" gets the session alert.
								progressDialog.dismiss();
								Toast.makeText(CanclActivity.this,
										"يوجد خطا في الاتصال", Toast.LENGTH_LONG)
										.show();
								String status = "";

								JSONArray jsonArray;

								try {
									jsonArray = new JSONArray(response);
									JSONObject obj = jsonArray.getJSONObject(0);
									status = obj.getString("status");
									System.out.println("st " + status);
									if ("99".equals(status)) {
										PaymentHelper.showAlert(CanclActivity.this,
												" انتهى الوقت المخصص للجلسه ..نرجوا الدخول مجددا");
									}
								} catch (Exception e1) {
									e1.printStackTrace();
								}

							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						Toast.makeText(CanclActivity.this,
								"Error يوجد خطا في الاتصال", Toast.LENGTH_LONG)
								.show();
					}
				});
		progressDialog = new ProgressDialog(CanclActivity.this);
		progressDialog.setMessage("   جاري تنفيذ العملية  ");
		progressDialog.show();
		// NoRetryPolicy sends this lookup once, with a 60 second timeout.
		jsonRequest.setRetryPolicy(new NoRetryPolicy());
		queue.add(jsonRequest);
		queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
			@Override
			public void onRequestFinished(Request<Object> result) {
				// Clearing the cache and stopping releases the queue created for this single
				// request.
				queue.getCache().clear();
				queue.stop();
			}
		});

	}

	/**
	 * Builds the final transaction object sent through the PIN dialog. Every mode includes the
	 * code, Action, regCode and EXTF. Types 1 and 3 add the recipient name and mobile, and type 2
	 * adds the PIN and identity fields. Lang_Id is "2" when PaymentHelper.languageCode is "EN" and
	 * "1" otherwise.
	 */
	public JSONObject buildTransactionParams(String transNo) {
		JSONObject params = new JSONObject();
		try {
			params.put("TRANS_TYPE", "0");

			params.put("transNo", transNo);
			params.put("Action", actionType);
			params.put("regCode", regCode);
			params.put("EXTF", feeDifference); // extra Fee for Modify operation
			if (!"2".equals(actionType)) {
				params.put("FIRSTNAME", recipientNameField.getText().toString());
				params.put("RECMOBILE", recipientMobileField.getText().toString());
			} else {
				params.put("PIN", pinField.getText().toString());
				params.put("IdType", idType);
				params.put("IdNumber", idNumberField.getText().toString());
				// These values come from the static picker strings, not from the text fields.
				params.put("IssueDate", issueDate);
				params.put("ExpDate", expDate);
			}
			params.put("method", "5");

			params.put("Lang_Id", "1");
			if ("EN".equals(PaymentHelper.languageCode)) {
				params.put("Lang_Id", "2");
			}
			params.put("transRandom", PaymentHelper.generateRandomNumber(5000,
					900110));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params;

	}

	/**
	 * Requests the fee for the current amount and regCode. fetchedFee and feeDifference are reset
	 * before sending, so until the response arrives the OK handler sees no surcharge; a result of
	 * "-1" leaves fetchedFee at 0.0.
	 */
	public void fetchFee() {

		System.out.println("getFee  ");

		JSONObject json = new JSONObject();
		try {
			fetchedFee = 0.0;// reset old values before fetching
			feeDifference = 0.0;
			json.put("serv_id", "2");
			json.put("Amount", amount);
			json.put("method", "getFee");
			json.put("regCode", regCode);
			json.put("transRandom", PaymentHelper.generateRandomNumber(34524, 999009));
		} catch (JSONException e) {

			e.printStackTrace();
		}

		JSONArray multiRequest = new JSONArray();
		multiRequest.put(authHelper.buildPayload(CanclActivity.this));
		multiRequest.put(json);

		PinPaymentActivity pinPayment = new PinPaymentActivity(CanclActivity.this);

		String encryptedData = pinPayment.encrypt(multiRequest.toString());

		JSONObject finalObject = new JSONObject();
		try {
			finalObject.put("AESK", pinPayment.encodedKey);
			finalObject.put("data", encryptedData);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		JSONArray finalContent = new JSONArray();
		finalContent.put(finalObject);

		RequestQueue queue = Volley.newRequestQueue(
				CanclActivity.this,
				new HurlStack(null, PinPaymentActivity
						.buildSslSocketFactory(CanclActivity.this)));
		String serverUrl = prefs.getString("resIP");
		serverUrl = serverUrl + PaymentHelper.servicePath;

		JsonRequest jsonRequest = new JsonRequest(Request.Method.POST,
				serverUrl, finalContent.toString(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							// Unlike the other calls, this response is read as a single object
							// with a result key.
							JSONObject jsonResponse = new JSONObject(response);
							if (!"-1".equals(jsonResponse.getString("result"))) {// fee
																					// fetched
																					// successfully
								fetchedFee = Double.parseDouble(jsonResponse
										.getString("result"));
								System.out.println("FeeAmnt  " + fetchedFee);
							}
						} catch (JSONException e) {
							Toast.makeText(CanclActivity.this,
									"يوجد خطا في الاتصال", Toast.LENGTH_LONG)
									.show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(CanclActivity.this,
								"يوجد خطا في الاتصال", Toast.LENGTH_LONG)
								.show();
					}
				});
		// A 3 second timeout, with Volley's default retry count and backoff.
		jsonRequest.setRetryPolicy(new DefaultRetryPolicy(3000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(jsonRequest);
		queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
			@Override
			public void onRequestFinished(Request<Object> result) {
				queue.getCache().clear();
				queue.stop();
			}
		});

	}

	/**
	 * Hides the keyboard when a touch ends outside the text field that had focus. The event goes
	 * to super first so the touch is handled normally, and any exception, such as no view having
	 * focus afterwards, is ignored.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		View v = getCurrentFocus();
		boolean handled = super.dispatchTouchEvent(event);
		try {
			if (v instanceof EditText) {
				View focused = getCurrentFocus();
				int screenCoords[] = new int[2];
				focused.getLocationOnScreen(screenCoords);
				// rawX minus the view's screen x gives the offset inside the view, and adding
				// getLeft turns it into parent coordinates. For example, a field at screen x 100
				// with left 20 and right 220, touched at raw x 350, gives x 270; that is past 220,
				// so the keyboard hides.
				float x = event.getRawX() + focused.getLeft() - screenCoords[0];
				float y = event.getRawY() + focused.getTop() - screenCoords[1];

				if (event.getAction() == MotionEvent.ACTION_UP
						&& (x < focused.getLeft() || x >= focused.getRight() || y < focused.getTop() || y > focused
								.getBottom())) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0);
				}
			}
		} catch (Exception e) {
		}
		return handled;
	}

	/**
	 * Asks the server to send a confirmation code for the pay-out, using method "11", TRANS_TYPE
	 * 22 and the remit code as both AccountNo and AccountTo. On status "1" it locks the identity
	 * fields and shows the PIN dialog with the buildTransactionParams object; otherwise it shows
	 * stMsg.
	 */
	public void requestConfirmationCode(String accountNo) {
		JSONObject json = new JSONObject();
		try {
			json.put("method", "11");
			json.put("TRANS_TYPE", 22);
			json.put("PIN", pinField.getText().toString());
			json.put("Amount", "0");
			json.put("AccountNo", accountNo);
			json.put("AccountTo", accountNo);
			json.put("transRandom", PaymentHelper.generateRandomNumber(5000, 900110));
			json.put("Lang_Id", "1");
			if ("EN".equals(PaymentHelper.languageCode)) {
				json.put("Lang_Id", "2");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONArray multiRequest = new JSONArray();
		multiRequest.put(authHelper.buildPayload(CanclActivity.this));
		multiRequest.put(json);

		PinPaymentActivity pinPayment = new PinPaymentActivity(CanclActivity.this);

		String encryptedData = pinPayment.encrypt(multiRequest.toString());

		JSONObject finalObject = new JSONObject();
		try {
			finalObject.put("AESK", pinPayment.encodedKey);
			finalObject.put("data", encryptedData);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		JSONArray finalContent = new JSONArray();
		finalContent.put(finalObject);

		// Unlike the other two calls, this queue is built with the application context.
		RequestQueue queue = Volley
				.newRequestQueue(
						getApplicationContext(),
						new HurlStack(
								null,
								PinPaymentActivity
										.buildSslSocketFactory(CanclActivity.this)));
		String serverUrl = prefs.getString("resIP");
		serverUrl = serverUrl + PaymentHelper.servicePath;

		JsonRequest jsonRequest = new JsonRequest(Request.Method.POST,
				serverUrl, finalContent.toString(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONArray jsonArray = new JSONArray(response);
							JSONObject jsonObj = jsonArray.getJSONObject(0);

							if ("1".equals(jsonObj.getString("status"))) {
								// obtain confirmation code from user
								JSONObject params = buildTransactionParams(remitCodeField.getText().toString());
								idTypeSpinner.setEnabled(false);
								idNumberField.setEnabled(false);
								issueDateField.setEnabled(false);
								expDateField.setEnabled(false);
								pinField.setEnabled(false);
								PinPaymentActivity pinPayment = new PinPaymentActivity(CanclActivity.this);
								pinPayment.showPinDialog(CanclActivity.this, "تاكيد", "ادخل كود التأكيد المرسل لموبايل العميل", params);
							} else {
								PaymentHelper.showAlert(CanclActivity.this,
										jsonObj.getString("stMsg"));

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Reached after either status and after a JSON parse error, so the
						// progress dialog closes in those cases.
						progressDialog.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						Toast.makeText(CanclActivity.this,
								"يوجد خطا في الاتصال", Toast.LENGTH_LONG)
								.show();
					}
				});
		progressDialog = new ProgressDialog(CanclActivity.this);
		progressDialog.setMessage("   جاري الدخول  ");
		progressDialog.show();
		// A 30 second timeout with default retries, much longer than the fee request's 3 seconds.
		jsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(jsonRequest);
		queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
			@Override
			public void onRequestFinished(Request<Object> result) {
				queue.getCache().clear();
				queue.stop();
			}
		});
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Each pause stores the current time under "puseTime" in a fixed US-locale pattern.
		SimpleDateFormat sdf = new SimpleDateFormat(
				"EEE MMM d HH:mm:ss zzz yyyy", Locale.US);
		String currentDateTimeString = sdf.format(Calendar.getInstance()
				.getTime());
		prefs.put("puseTime", currentDateTimeString);
		// The pay-out mode clears "puseTime" in onCreate.
	}

	/**
	 * A retry policy that allows no retry: retry rethrows the error, so Volley passes the first
	 * failure or the 60 second timeout to the error listener.
	 */
	public class NoRetryPolicy implements RetryPolicy {
		public NoRetryPolicy() {
		}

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

	@Override
	public void onClick(View v) {
		// Only the two date fields register this listener; each click opens the matching picker.
		if (v == issueDateField) {
			issueDatePicker.show();
		} else if (v == expDateField) {
			expDatePicker.show();
		}

	}

}
