/*
 * Lets a signed-in user pay a service to a phone number from one of their accounts. Accounts and
 * services are parsed from strings kept in the preference store into PaymentHelper fields, and
 * choosing a service sets the phone prefix, length, amount mode, unit list and visible controls.
 * For services "16" and "23", typing a 9-digit number starting with "77" sends an encrypted lookup
 * whose reply fills the line-type and balance labels and filters the unit list. The submit, check,
 * pay-with-enable and query buttons validate the number, build a JSON request and pass it to
 * PinPaymentActivity.showPinDialog. selectedAmount and totalAmount must be set by the amount field
 * or unit spinner before submit builds its request.
 */
package com.zaltezo.murisimobile;

import app.billing.AmountFormatter;
import app.billing.IdNameValue;
import app.billing.ContactsHelper;
import app.billing.JsonRequest;
import app.billing.LabeledValue;
import app.billing.PaymentHelper;
import app.billing.PinPaymentActivity;
import app.billing.PrefStore;
import app.billing.RequestPayloadBuilder;
import app.billing.ConfigItem;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps per-screen state in fields that several listeners read and write: amounts, the last
 * looked-up number, the line type and the unit lists.
 */
public class ServPaidActivity extends AppCompatActivity {
	/**
	 * Created in onCreate under dataHelper.prefName. It supplies resIP, amntLength, MYACC,
	 * SERVICES and servInfo, and receives the puseTime stamp.
	 */
	PrefStore sessionStore;
	EditText phoneInput, amountInput;
	TextView fromAccountLabel, amountWordsLabel, mobileBalanceLabel, mobileTypeLabel, serviceCodeLabel, amountLabel, regionLabel,
			accountLabel, contactNameLabel, nameLabel;
	Spinner accountSpinner, serviceSpinner, regionSpinner;
	Button queryButton, checkSolfaButton, paidWithEnableButton;
	Spinner amountSpinner;
	/**
	 * amountValue is overwritten by buildRequest with the parsed requestKind. totalAmount is sent
	 * as Amount or AMOUNT and shown in every confirmation text.
	 */
	double amountValue, totalAmount;

	ProgressDialog progressDialog;
	/**
	 * fromAccountId, fromCurCode, serviceId and serviceCode are also read as PaymentHelper statics.
	 * Values written through this instance are therefore seen by every PaymentHelper user, not
	 * just this screen.
	 */
	final PaymentHelper dataHelper = new PaymentHelper();

	/**
	 * Parsed from the selected service's note JSON. It is kept so that a lookup reply can refilter
	 * the same units by line type without reparsing.
	 */
	JSONArray unitsArray = null;
	// Adapters.
	ArrayAdapter<String> unitAdapter = null;

	// Data.
	List<String> unitDescriptions = new ArrayList<String>();
	/**
	 * unitDescriptions and unitValues are parallel lists: spinner position i shows
	 * unitDescriptions[i], and the amount listener reads unitValues[i], so they must be filled in
	 * the same order.
	 */
	List<LabeledValue> unitValues = new ArrayList<LabeledValue>();

	/**
	 * selectedAmount and totalAmount are filled by the amount spinner, the submit handler or a
	 * service change. solfaFlag keeps the last "solfa" value from a response; a new lookup or a
	 * service change resets it to "0".
	 */
	String selectedAmount = "", queryFlag = "0", lineType = "",
			lastPhone = "",
			solfaFlag = "0";

	/**
	 * Set when the picker dialog opens; loadContacts queries through it, so it must be assigned
	 * before the first load.
	 */
	private ContactsHelper contactsResolver;
	private ContactAdapter contactAdapter;
	/**
	 * loadContacts replaces this list on every search. ContactAdapter reads the field directly, so
	 * the new list is shown after notifyDataSetChanged.
	 */
	private List<IdNameValue> contacts = new ArrayList<IdNameValue>();

	// Get contact.
	private void showContacts(IdNameValue contact) {
		// Opens a full-screen contact picker with a search box and list. Any exception while
		// building it is caught and ignored, so the dialog simply does not appear.
		try {
			final Dialog dialog;
			// Material overlay themes exist only from API 21, so older devices get the Holo light
			// theme.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				dialog = new Dialog(this, android.R.style.Theme_Holo_Light);
			} else {
				dialog = new Dialog(this, android.R.style.ThemeOverlay_Material_Dark);
			}
			contactsResolver = ContactsHelper.getInstance(this);
			contactAdapter = new ContactAdapter();
			dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
			final View contentView = getLayoutInflater().inflate(
					R.layout.contacts, null);
			final TextView searchText = contentView
					.findViewById(R.id.search_text);
			final ListView listView = contentView
					.findViewById(R.id.list_view);
			listView.setAdapter(contactAdapter);
			// Fills the list once before any typing, using whatever text the search field holds.
			loadContacts(searchText.getText().toString());
			searchText.addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start,
										  int before, int count) {

				}

				// Each edit reruns the phone query with the whole current text and rebuilds the
				// list.
				public void afterTextChanged(Editable s) {
					loadContacts(searchText.getText().toString());
				}
			});
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> av, View v, int position,
										long id) {
					// position indexes the current contacts list, which is the same list the
					// adapter is showing.
					String contactNumber = contacts.get(position).value;
					if (contactNumber != null && contactNumber.length() > 0) {
						// Keeps only digits, then the last nine. For example, "+12 345 678 9012"
						// becomes "123456789012" (12 digits) and is cut to "456789012".
						String contactNumberdigitsOnly = contactNumber
								.replaceAll("[^0-9]", "");
						if (contactNumberdigitsOnly.length()>9) {
							contactNumberdigitsOnly = contactNumberdigitsOnly
									.substring(contactNumberdigitsOnly.length() - 9);
						}
						// Setting the text fires the phone TextWatcher, which clears the contact
						// name and may start a lookup.
						phoneInput.setText(contactNumberdigitsOnly);
					}
					dialog.dismiss();
					// Runs after setText, so the name is not wiped by the watcher's
					// beforeTextChanged clearing.
					contactNameLabel.setText(contacts.get(position).name);
				}
			});
			dialog.setTitle("My Contacts");
			dialog.setContentView(contentView);
			dialog.show();
		} catch (Exception e) {
		}
	}

	// Load contacts.
	private void loadContacts(String filterTerm) {
		// Numbers are deduplicated by exact string, so the same number stored with different
		// formatting appears twice.
		List<String> seenNumbers = new ArrayList<String>();
		contacts = new ArrayList<IdNameValue>();
		Cursor cursor = null;
		try {
			cursor = contactsResolver.queryPhones(filterTerm);
			while (cursor.moveToNext()) {
				int idColumnIndex = cursor.getColumnIndex(Phone._ID);
				int nameColumnIndex = cursor
						.getColumnIndex(Phone.DISPLAY_NAME);
				int numberColumnIndex = cursor.getColumnIndex(Phone.NUMBER);
				long id = cursor.getLong(idColumnIndex);
				String name = cursor.getString(nameColumnIndex);
				String number = cursor.getString(numberColumnIndex);
				// Only the first row seen for each number string is kept, with that row's id and
				// name.
				if (!seenNumbers.contains(number)) {
					seenNumbers.add(number);
					contacts.add(new IdNameValue(id, name, number));
				}
			}
		} finally {
			// Closed in finally so the cursor is released even when reading a row throws.
			if (cursor != null) {
				cursor.close();
			}
		}
		// Needed because the adapter was not handed the new list; it only rereads the field when
		// notified.
		contactAdapter.notifyDataSetChanged();
	}

	// Request handler.
	public JSONObject buildRequest(String method, String requestKind) {
		// Builds the lookup and action payloads. requestKind "0" is a plain lookup, "1" forces
		// TRANS_TYPE 9, and "2" adds the chosen unit and total with TRANS_TYPE 23 and checkS
		// "notcheck". The "Amount" key carries requestKind itself, and JSON keys are case
		// sensitive, so it differs from "AMOUNT".
		JSONObject json = new JSONObject();
		try {
			// requestKind must parse as a number; only JSONException is caught in this method.
			// Callers pass "0", "1" or "2".
			amountValue = Double.parseDouble(requestKind);
			json = new JSONObject();
			// AccountNo joins the account id and currency code that the account spinner stored in
			// PaymentHelper, with PaymentHelper.dash between them.
			json.put("AccountNo", PaymentHelper.fromAccountId + PaymentHelper.dash + PaymentHelper.fromCurCode);
			json.put("MOBILE", phoneInput.getText().toString());
			json.put("UNIT", "0");
			json.put("PIN", "0");
			json.put("Amount", requestKind);
			json.put("TRANS_TYPE", PaymentHelper.serviceId);
			// Overrides the serviceId placed just above, so the "1" request always goes out as
			// type 9.
			if ("1".equals(requestKind)){
				json.put("TRANS_TYPE", "9");
			}
			json.put("SRVSCODE", PaymentHelper.serviceCode);
			json.put("method", method);
			json.put("Lang_Id", "1");
			// Each request gets a fresh value from PaymentHelper.generateRandomNumber with bounds
			// 11111 and 91111111.
			json.put("transRandom", PaymentHelper.generateRandomNumber(11111,91111111));
			json.put("checkS", "check");
			// For "2", UNIT, checkS and TRANS_TYPE replace the defaults put above. For example,
			// serviceId "16" still leaves with TRANS_TYPE "23".
			if ("2".equals(requestKind)) {
				json.put("UNIT", selectedAmount);
				json.put("AMOUNT", totalAmount);
				json.put("checkS", "notcheck");
				json.put("TRANS_TYPE", "23");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public void sendRequest(String message) {
		// The endpoint is the stored "resIP" value followed by dataHelper.servicePath.
		String url = sessionStore.getString("resIP") + dataHelper.servicePath;
		// Encrypts [header, request] as one JSON string and posts {AESK, data} wrapped in a
		// one-element array to resIP plus servicePath.
		RequestPayloadBuilder payloadBuilder = new RequestPayloadBuilder();
		System.out.println("GETBALANCE1111");
		JSONArray wrapper = new JSONArray();
		try {
			// A JSONException while building the pair is ignored, so the array keeps only what was
			// added before it failed.
			JSONObject headerObject = payloadBuilder.buildPayload(this);
			wrapper.put(headerObject);
			JSONObject requestObject = new JSONObject(message);
			wrapper.put(requestObject);
		} catch (JSONException ignored) {
		}
		PinPaymentActivity pinPayment = new PinPaymentActivity(this);
		String encryptedData = pinPayment.encrypt(wrapper.toString());
		JSONObject encryptedWrapper = new JSONObject();
		try {
			encryptedWrapper.put("AESK", pinPayment.encodedKey);
			encryptedWrapper.put("data", encryptedData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONArray finalArray = new JSONArray();
		finalArray.put(encryptedWrapper);
		System.out.println("GETBALANCE222");
		// A new queue is built on each call, using the SSL socket factory from PinPaymentActivity.
		// It is stopped either after its request finishes or at once when nothing is sent.
		final RequestQueue queue = Volley.newRequestQueue(this, new HurlStack(null, PinPaymentActivity.buildSslSocketFactory(this)));
		JsonRequest stringRequest = new JsonRequest(Request.Method.POST, url, finalArray.toString(), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Dismisses the progress dialog before parsing, so it closes even when the reply
				// is malformed.
				if (progressDialog != null) progressDialog.dismiss();
				try {
					// The reply is a JSON array, and only its first object is read. An empty body
					// leaves the labels and units unchanged.
					if (response != null && !response.equals("")) {

						JSONArray jsonArray = new JSONArray(response);
						JSONObject jsonResponse = jsonArray.getJSONObject(0);
						System.out.println(dataHelper.serviceId);
						System.out.println(jsonResponse.toString());
						// solfa is read only while service "23" is selected. For other services
						// solfaFlag keeps the "0" set when the lookup started.
						if ("23".equals(dataHelper.serviceId)){
							solfaFlag = jsonResponse.getString("solfa");
							System.out.println("solfa//////////////////////////////" + solfaFlag);
						}
						String getResult = jsonResponse.getString("getResult");
						String refCode = jsonResponse.getString("refCode");
						// lineType "0" chooses the first label text; any other value chooses the
						// second.
						lineType = getResult;
						if ("0".equals(lineType)) {
							mobileTypeLabel.setText("نوع الخط : دفع مسبق");
						} else {
							mobileTypeLabel.setText("نوع الخط : فوترة");
						}
						mobileBalanceLabel.setText(refCode);
						unitValues.clear();
						unitDescriptions.clear();
						// Keeps units whose mobile_type equals lineType or is "2". For example,
						// with lineType "0", rows typed "0" and "2" stay and rows typed "1" are
						// dropped.
						for (int i = 0; i < unitsArray.length(); i++) {
							JSONObject json = unitsArray.getJSONObject(i);
							if (lineType.equals(json.getString("mobile_type"))
									|| "2".equals(json.getString("mobile_type"))) {
								unitDescriptions.add(json.getString("UNIT_DESC"));
								LabeledValue unitValue = new LabeledValue(json
										.getString("AMOUNT"), json
										.getString("UNIT_VALUE"));
								unitValues.add(unitValue);
							}
						}
						// Works because unitAdapter was built on unitDescriptions itself, the list
						// just refilled.
						unitAdapter.notifyDataSetChanged();
						// Set again so the listener takes the first unit shown (a kept position fires nothing).
						amountSpinner.setAdapter(unitAdapter);
					}
				} catch (JSONException e) {
					System.out.println(e.getMessage());
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network or HTTP error, both info labels are emptied so they show nothing
				// from an earlier number.
				System.out.println(error.getMessage());
				try {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					mobileTypeLabel.setText("");
					mobileBalanceLabel.setText("");
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
			}
		});
		// A request goes out only when the number differs from the last one sent. Repeating the
		// same 9 digits does nothing, until a service change resets lastPhone to "".
		if (!lastPhone.equals(phoneInput.getText().toString())) {
			mobileTypeLabel.setText("");
			mobileBalanceLabel.setText("");
			// Reset before sending, so a previous number's solfa value cannot carry over to this
			// one.
			solfaFlag = "0";
			lastPhone = phoneInput.getText().toString();
			// Display progress dialog.
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("   .....  ");
			progressDialog.show();
			// Make the request.
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000,
					0,
					1f));
			// The retry policy just set allows 15000 ms, no retries and a backoff multiplier of 1.
			queue.add(stringRequest);

			// Once the request finishes, with success or error, this clears the per-call queue's
			// cache, stops it and dismisses the dialog.
			queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
				@Override
				public void onRequestFinished(Request<Object> request) {
					queue.getCache().clear();
					queue.stop();
					if (progressDialog != null) {
						progressDialog.dismiss();
					}

				}
			});
		} else {
			// Nothing was queued for a repeated number, so the new queue is stopped unused.
			queue.stop();
		}
	}

	/**
	 * Builds the submit payload with method "7" and check "1". It uses the service's own
	 * TRANS_TYPE and the current selectedAmount and totalAmount, so those must be set first.
	 */
	public JSONObject buildPaymentRequest() {
		JSONObject json = new JSONObject();
		try {
			json = new JSONObject();
			json.put("AccountNo", PaymentHelper.fromAccountId + PaymentHelper.dash + PaymentHelper.fromCurCode);
			json.put("MOBILE", phoneInput.getText().toString());
			json.put("UNIT", selectedAmount);
			json.put("Amount", totalAmount);
			json.put("TRANS_TYPE", PaymentHelper.serviceId);
			json.put("SRVSCODE", PaymentHelper.serviceCode);
			json.put("method", "7");
			json.put("Lang_Id", "1");
			json.put("transRandom", PaymentHelper.generateRandomNumber(11111,91111111));
			json.put("check", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Hides the soft keyboard when a touch lifts outside the field that had focus. The touch is
	 * dispatched first, so it still reaches its target.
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
				// Converts screen coordinates into the field's parent coordinates to compare with
				// its bounds. For example, with left 20 and on-screen x 20, a raw x of 10 gives 10
				// < 20, which counts as outside.
				float x = ev.getRawX() + w.getLeft() - scrcoords[0];
				float y = ev.getRawY() + w.getTop() - scrcoords[1];
				if (ev.getAction() == MotionEvent.ACTION_UP
						&& (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				}
			}
		} catch (Exception ignored) {
		}
		return ret;
	}

	/**
	 * Finishes the activity, drops the loaded contacts, then lets the superclass handle back.
	 */
	@Override
	public void onBackPressed() {
		finish();
		try {
			if (contacts != null) {
				contacts.clear();
			}
		} catch (Exception ignored) {
		}
		super.onBackPressed();
	}

	/**
	 * Builds the screen and wires every listener. The account and service spinners' selection
	 * callbacks fill the PaymentHelper fields that all later requests read.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_serv_paid);
		// Without a "true" login flag it opens LogIn on a cleared task and ends the process, so
		// nothing below runs.
		if (!"true".equals(dataHelper.loggedIn)) {
			Intent intent = new Intent(this, LogIn.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
			System.exit(0);
		}
		sessionStore = new PrefStore(ServPaidActivity.this, dataHelper.prefName);
		// puseTime is cleared on entry; onPause writes the leave time again.
		sessionStore.put("puseTime", "");

		// Controls
		phoneInput = findViewById(R.id.to);
		nameLabel = findViewById(R.id.to_name_AR);
		amountInput = findViewById(R.id.amt);
		amountSpinner = findViewById(R.id.spinner_amnt);
		regionSpinner = findViewById(R.id.spinner_region);
		accountSpinner = findViewById(R.id.spinner_list);
		regionLabel = findViewById(R.id.regin_labl);
		// amntLength must be stored as an integer string, or parseInt throws here and onCreate
		// fails.
		amountInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(Integer.parseInt(sessionStore.getString("amntLength"))) });
		accountSpinner.setGravity(Gravity.CENTER_HORIZONTAL);
		final Button submitButton = findViewById(R.id.ok_button);
		queryButton = findViewById(R.id.qury_button);
		// In offline mode the query button is hidden, and the phone watcher sends no lookups.
		if ("offline".equals(dataHelper.connectionMode)) {
			queryButton.setVisibility(View.INVISIBLE);
		}
		serviceCodeLabel = findViewById(R.id.serc_code);
		accountLabel = findViewById(R.id.to_account);
		amountLabel = findViewById(R.id.label_tra_amount_AR);
		fromAccountLabel = findViewById(R.id.frm_act_AR);
		// "EN" swaps labels and the title to English resources; otherwise the layout's defaults
		// remain.
		if ("EN".equals(dataHelper.languageCode)) {
			serviceCodeLabel.setText(getResources().getString(R.string.servis_en_label));
			nameLabel.setText(getResources().getString(R.string.mobile_EN));
			amountLabel.setText(getResources().getString(R.string.amountE));
			fromAccountLabel.setText(getResources().getString(R.string.fromAccE));
			this.setTitle(getResources().getString(R.string.servicePaidTitleE));
			submitButton.setText(getResources().getString(R.string.executeE));
		}
		contactNameLabel = findViewById(R.id.contctName);
		amountWordsLabel = findViewById(R.id.amntWrds);
		amountInput.addTextChangedListener(new TextWatcher() {

			// Rewrites the words label from AmountFormatter.toWords on every change to the amount
			// field.
			public void afterTextChanged(Editable s) {
				amountWordsLabel.setText(AmountFormatter.toWords(amountInput.getText()
						.toString()));

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}
		});
		Typeface tf = Typeface.createFromAsset(getAssets(), "artrbdo.ttf");
		amountLabel.setTypeface(tf);
		serviceCodeLabel.setTypeface(tf);
		nameLabel.setTypeface(tf);
		regionLabel.setTypeface(tf);
		fromAccountLabel.setTypeface(tf);
		// The spinner lists account ids in dataHelper.accounts order, so a spinner position
		// indexes that list directly.
		dataHelper.parseAccounts(sessionStore.getString("MYACC"));
		List<String> accLabels = new ArrayList<>();
		for (int index = 0; index < dataHelper.accounts.size(); index++) {
			accLabels.add(dataHelper.accounts.get(index).getAccountId());
		}
		accountSpinner.setAdapter(new ArrayAdapter<>(this, R.layout.spanner_item1,
				accLabels));
		accountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// Any exception while reading the chosen account is ignored, leaving the previous
			// account's fields in place.
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				try {
					// The chosen account goes into PaymentHelper. fromAccountId + dash + fromCurCode becomes
					// AccountNo in every request, and fromCurrency is the currency shown in the
					// confirmations.
					dataHelper.fromAccountNo = dataHelper.accounts.get(pos).getAccountNo().toString();
					dataHelper.fromCurCode = dataHelper.accounts.get(pos).getCurCode().toString();
					dataHelper.fromCurrency = dataHelper.accounts.get(pos).getCurDesc().toString();
					dataHelper.fromAccountId = dataHelper.accounts.get(pos).getAccountId().toString();
				} catch (Exception ignored) {
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Falls back to the first account, so at least one must exist or get(0) throws.
				accountSpinner.setSelection(0);
				dataHelper.fromAccountNo = dataHelper.accounts.get(0).getAccountNo().toString();
				dataHelper.fromCurCode = dataHelper.accounts.get(0).getCurCode().toString();
				dataHelper.fromCurrency = dataHelper.accounts.get(0).getCurDesc().toString();
				dataHelper.fromAccountId = dataHelper.accounts.get(0).getAccountId().toString();
			}
		});

		final LinearLayout bagatLayout, mobileInfoLayout;
		bagatLayout = findViewById(R.id.ymBagat);
		mobileInfoLayout = findViewById(R.id.mobilInf);
		mobileBalanceLabel = findViewById(R.id.mobilBal);
		mobileTypeLabel = findViewById(R.id.mobilType);
		serviceSpinner = findViewById(R.id.spinner_serv);
		List<String> servLabels = new ArrayList<>();
		// Service titles are listed in serviceDetails order, so pos indexes serviceDetails in both
		// callbacks.
		dataHelper.parseServiceDetails(sessionStore.getString("SERVICES"));
		for (int index = 0; index < dataHelper.serviceDetails.size(); index++) {
			servLabels.add(dataHelper.serviceDetails.get(index).getTitle());
		}
		serviceSpinner.setAdapter(new ArrayAdapter<>(this, R.layout.spanner_item1,
				servLabels));
		serviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// Copies the chosen service's settings into PaymentHelper and reshapes the form. An
			// exception anywhere is ignored, leaving later fields as the previous service set
			// them.
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
				try {
					if (!contactNameLabel.getText().toString().matches("")) {
						contactNameLabel.setText("");
					}

					// The phone field is prefilled with the service's description, which is also
					// stored as phonePrefix, the prefix that numbers are validated against.
					phoneInput.setText(dataHelper.serviceDetails.get(pos).getDescription().toString());
					nameLabel.setText(dataHelper.serviceDetails.get(pos).getLink().toString());
					if ("EN".equals(dataHelper.languageCode)) {
						nameLabel.setText(view.getResources().getString(R.string.mobile_EN));
					}
					// Cleared so the next valid number triggers a fresh lookup under the new
					// service, even if it is the same number.
					lastPhone = "";
					solfaFlag = "0";
					phoneInput.setSelection(phoneInput.length());
					dataHelper.serviceId = dataHelper.serviceDetails.get(pos).getId().toString();
					dataHelper.phonePrefix = dataHelper.serviceDetails.get(pos).getDescription().toString();
					dataHelper.minAmount = dataHelper.serviceDetails.get(pos).getRank().toString();
					dataHelper.maxAmount = dataHelper.serviceDetails.get(pos).getPriority().toString();
					dataHelper.phoneLength = dataHelper.serviceDetails.get(pos).getSubtitle().toString();
					dataHelper.amountType = dataHelper.serviceDetails.get(pos).getWeight().toString();
					dataHelper.hasRegion = dataHelper.serviceDetails.get(pos).getCount().toString();
					dataHelper.hasUnits = dataHelper.serviceDetails.get(pos).getStatus().toString();
					// Services "16" and "23" show the unit, line-info and check controls, and only
					// these two run lookups while typing. Every other service hides them.
					if ("16".equals(dataHelper.serviceId)) {
						submitButton.setText("سداد من الرصيد");
						bagatLayout.setVisibility(View.VISIBLE);
						mobileInfoLayout.setVisibility(View.VISIBLE);
						checkSolfaButton.setVisibility(View.VISIBLE);
					} else if ("23".equals(dataHelper.serviceId)) {
						submitButton.setText("سداد وتفعيل ");
						bagatLayout.setVisibility(View.VISIBLE);
						mobileInfoLayout.setVisibility(View.VISIBLE);
						checkSolfaButton.setVisibility(View.VISIBLE);
					} else {
						bagatLayout.setVisibility(View.GONE);
						submitButton.setText("سداد ");
						mobileInfoLayout.setVisibility(View.GONE);
						checkSolfaButton.setVisibility(View.GONE);

					}
					dataHelper.saleTax = dataHelper.serviceDetails.get(pos).getSymbol().toString();
					dataHelper.postPaid = dataHelper.serviceDetails.get(pos).getMaximum().toString();
					dataHelper.prePaid = dataHelper.serviceDetails.get(pos).getMinimum().toString();
					dataHelper.serviceCode = dataHelper.serviceDetails.get(pos).getLabel().toString();
					// amountType "1" means a free-entry amount. amountType "2" (below) means
					// picking from a unit spinner.
					if ("1".equals(dataHelper.amountType)) {
						amountInput.setVisibility(View.VISIBLE);
						amountSpinner.setVisibility(View.GONE);
						amountWordsLabel.setVisibility(View.VISIBLE);
					}
					// A positive phoneLength caps the phone length. Validation also requires
					// exactly this length, so phoneLength must always parse as an integer.
					if (Integer.parseInt(dataHelper.phoneLength) > 0) {
						phoneInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(Integer.parseInt(dataHelper.phoneLength)) });
					}
					// A service's getUnit value of "1" shows the query button. Otherwise the
					// button is hidden and the phone text is centered.
					queryFlag = dataHelper.serviceDetails.get(pos).getUnit().toString();
					if ("1".equals(queryFlag)) {
						queryButton.setVisibility(View.VISIBLE);
					} else {
						queryButton.setVisibility(View.GONE);
						phoneInput.setGravity(Gravity.CENTER);
					}
					// The region controls are hidden first and shown again only in the hasRegion
					// branch below.
					regionSpinner.setVisibility(View.GONE);
					regionLabel.setVisibility(View.GONE);
					unitDescriptions.clear();
					// hasUnits "0" means the service has no units. In that case the amount is
					// reset so that submit asks for one.
					if (!"0".equals(dataHelper.hasUnits)) {
						unitsArray = new JSONArray(dataHelper.serviceDetails.get(pos).getNote().toString());
						unitValues.clear();
						for (int i = 0; i < unitsArray.length(); i++) {
							JSONObject json = unitsArray.getJSONObject(i);
							unitDescriptions.add(json.getString("UNIT_DESC"));
							LabeledValue unitValue = new LabeledValue(json
									.getString("AMOUNT"), json
									.getString("UNIT_VALUE"));
							unitValues.add(unitValue);
						}
						if ("2".equals(dataHelper.amountType)) {
							amountInput.setVisibility(View.GONE);
							amountWordsLabel.setVisibility(View.GONE);
							amountSpinner.setVisibility(View.VISIBLE);
							// The adapter wraps unitDescriptions itself, so later lookup replies
							// can refill that list in place.
							unitAdapter = new ArrayAdapter<>(ServPaidActivity.this,
									R.layout.spanner_item1, unitDescriptions);
							amountSpinner.setAdapter(unitAdapter);
						} else if ("1".equals(dataHelper.hasRegion)) {
							regionSpinner.setVisibility(View.VISIBLE);
							regionLabel.setVisibility(View.VISIBLE);
							regionSpinner.setAdapter(new ArrayAdapter<>(ServPaidActivity.this,
									R.layout.spanner_item1, unitDescriptions));
						}
					} else {
						selectedAmount = "";
						totalAmount = 0;
					}
				} catch (Exception ignored) {
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Applies the first service the same way, without the try, so a bad entry here
				// throws. It also leaves the phone gravity LEFT when the query button shows.
				serviceSpinner.setSelection(0);
				phoneInput.setText(dataHelper.serviceDetails.get(0).getDescription().toString());
				dataHelper.serviceId = dataHelper.serviceDetails.get(0).getId().toString();
				dataHelper.phonePrefix = dataHelper.serviceDetails.get(0).getDescription().toString();
				dataHelper.minAmount = dataHelper.serviceDetails.get(0).getRank().toString();
				dataHelper.maxAmount = dataHelper.serviceDetails.get(0).getPriority().toString();
				dataHelper.phoneLength = dataHelper.serviceDetails.get(0).getSubtitle().toString();
				dataHelper.amountType = dataHelper.serviceDetails.get(0).getWeight().toString();
				dataHelper.hasRegion = dataHelper.serviceDetails.get(0).getCount().toString();
				dataHelper.hasUnits = dataHelper.serviceDetails.get(0).getStatus().toString();
				dataHelper.saleTax = dataHelper.serviceDetails.get(0).getSymbol().toString();
				dataHelper.postPaid = dataHelper.serviceDetails.get(0).getMaximum().toString();
				dataHelper.prePaid = dataHelper.serviceDetails.get(0).getMinimum().toString();
				dataHelper.serviceCode = dataHelper.serviceDetails.get(0).getLabel().toString();
				nameLabel.setText(dataHelper.serviceDetails.get(0).getLink().toString());
				if (!"0".equals(dataHelper.hasUnits)) {
					try {
						unitsArray = new JSONArray(dataHelper.serviceDetails.get(0).getNote().toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if ("16".equals(dataHelper.serviceId)) {
					bagatLayout.setVisibility(View.VISIBLE);
					checkSolfaButton.setVisibility(View.VISIBLE);
				} else {
					bagatLayout.setVisibility(View.GONE);
				}
				// Runs after the branch above, so the check button ends invisible for every
				// service.
				checkSolfaButton.setVisibility(View.INVISIBLE);
				queryFlag = dataHelper.serviceDetails.get(0).getUnit().toString();
				if ("1".equals(queryFlag)) {
					queryButton.setVisibility(View.VISIBLE);
					phoneInput.setGravity(Gravity.LEFT);
				} else {
					queryButton.setVisibility(View.GONE);
					phoneInput.setGravity(Gravity.CENTER);
				}
				if ("EN".equals(dataHelper.languageCode)) {
					nameLabel.setText(parent.getResources().getString(R.string.mobile_EN));
				}
				if (Integer.parseInt(dataHelper.phoneLength) > 0) {
					phoneInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(Integer.parseInt(dataHelper.phoneLength)) });
				}
			}
		});
		// Phone textChanged.
		phoneInput.addTextChangedListener(new TextWatcher() {
			// Any edit to the phone field clears a name picked from contacts.
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
				if (!contactNameLabel.getText().toString().matches("")) {
					contactNameLabel.setText("");
				}
			}

			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Lookups run only for services "16" and "23" when online. For example, "77123456"
				// (8 digits) clears the labels, and "771234567" sends buildRequest("7", "0").
				if ("16".equals(dataHelper.serviceId) || "23".equals(dataHelper.serviceId)){
					System.out.println("GETBALANCE");
					if (!"offline".equals(dataHelper.connectionMode)) {
						if (phoneInput.getText().toString().length() == 9
								&& "77".equals(phoneInput.getText().toString()
								.substring(0, 2))) {
							JSONObject jsonObject = buildRequest("7", "0");
							sendRequest(jsonObject.toString());
						} else {
							mobileTypeLabel.setText("");
							mobileBalanceLabel.setText("");
						}
					}
				}
			}

			public void afterTextChanged(Editable s) {

			}
		});

		// Submit button clicked.
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For amountType "1" the typed amount sets selectedAmount and totalAmount. For
				// other types both keep the values set by the unit spinner or a service change.
				if (!amountInput.getText().toString()
						.matches("")) {
					if ("1".equals(dataHelper.amountType)) {
						selectedAmount = amountInput.getText().toString();
						// Total = amount × saleTax + amount. For example, 1000 with saleTax
						// 0.02 gives 1000 × 0.02 + 1000 = 1020.
						totalAmount = Double.parseDouble(selectedAmount) * Double.parseDouble(dataHelper.saleTax) + Double.parseDouble(selectedAmount);
					}
				} else if ("1".equals(dataHelper.amountType)) {
					selectedAmount = "";
				}
				// Validation order is phone number first, then amount. Only when both pass is the
				// payment request built.
				Integer invalidInput = 0;
				// && binds tighter than ||. The alert therefore fires when a prefix is set and the
				// number lacks it, or when the length differs from phoneLength, whether or not a
				// prefix is set.
				if (dataHelper.phonePrefix != ""
						&& !dataHelper.phonePrefix.matches("")
						&& !phoneInput.getText().toString()
						.startsWith(dataHelper.phonePrefix)
						|| phoneInput.getText().toString()
						.length() != Integer.parseInt(dataHelper.phoneLength)) {
					// Example with prefix "77" and phoneLength 9: "731234567" fails the prefix
					// test, and "7712345" fails the length test.
					invalidInput = 1;
					PaymentHelper.showAlert(ServPaidActivity.this, "رقم الهاتف غير صحيح");
				} else if (selectedAmount == null
						|| selectedAmount.matches("")) {
					// selectedAmount is null when the unit listener could not read its row, and
					// empty when no amount was typed.
					invalidInput = 1;
					PaymentHelper.showAlert(ServPaidActivity.this, "يجب ادخال المبلغ");
				} else if (selectedAmount.length() < 1
						|| selectedAmount.matches("")) {
					invalidInput = 1;
					PaymentHelper.showAlert(ServPaidActivity.this, "يجب ادخال المبلغ");
				} else if (invalidInput != 1) {

					// Create request.
					JSONObject msg = buildPaymentRequest();
					// Send request.
					try {
						// The same payment payload goes to the PIN dialog on both paths; only the
						// title and note differ.
						String note, title;
						// When the last lookup returned solfa "1", the note adds a fixed 120 YER
						// to the stated total.
						if ("1".equals(solfaFlag)) {
							note = " ..........الرقم متسلف .......... \n"
									+ "سيتم السداد بمبلغ "
									+ totalAmount
									+ " "
									+ dataHelper.fromCurrency
									+ "بالاضافة لمبلغ السلفة 120 YER الى رقم : "
									+ phoneInput.getText().toString()
									+ "هل تريد المتابعة..؟";
							title = "تنبيه";
							PinPaymentActivity pinPayment = new PinPaymentActivity(
									ServPaidActivity.this);
							pinPayment.showPinDialog(ServPaidActivity.this, title, note,
									msg);
						} else {
							title = "تاكيد العملية";
							note = "سيتم السداد بمبلغ "
									+ totalAmount
									+ " "
									+ dataHelper.fromCurrency
									+ "الى رقم : "
									+ phoneInput.getText().toString();
							PinPaymentActivity pinPayment = new PinPaymentActivity(
									ServPaidActivity.this);
							pinPayment.showPinDialog(ServPaidActivity.this, title, note,
									msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		checkSolfaButton = findViewById(R.id.checkSolfa);
		checkSolfaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The check, pay-with-enable and query buttons share this validation. When a
				// prefix is set, the number must start with it and have phoneLength digits; with
				// no prefix only the length is checked.
				String note = "", title;
				if (dataHelper.phonePrefix != ""
						&& !dataHelper.phonePrefix.matches("")) {
					if (!phoneInput.getText().toString()
							.startsWith(dataHelper.phonePrefix)) {
						PaymentHelper.showAlert(ServPaidActivity.this, "رقم المشترك غير صحيح");
						return;
					} else if ((phoneInput.getText()
							.toString().length() != Integer.parseInt(dataHelper.phoneLength))) {
						PaymentHelper.showAlert(ServPaidActivity.this, "رقم المشترك غير صحيح");
						return;
					}
				} else if ((phoneInput.getText()
						.toString().length() != Integer.parseInt(dataHelper.phoneLength))) {
					PaymentHelper.showAlert(ServPaidActivity.this, "رقم المشترك غير صحيح");
					return;
				}
				// Create request.
				JSONObject msg = buildRequest("7", "1");
				// Send request.
				sendRequest(msg.toString());
				// Create dialog.
				note = " هل تريد فحص السلفة للرقم "
						+ phoneInput.getText().toString();
				// The "1" request was already handed to sendRequest above, which posts it only for
				// a number different from lastPhone. The same msg also goes to the PIN dialog.
				title = "تاكيد  ";
				PinPaymentActivity pinPayment = new PinPaymentActivity(
						ServPaidActivity.this);
				pinPayment.showPinDialog(ServPaidActivity.this, title, note, msg);
			}
		});

		// Paid with enable clicked.
		paidWithEnableButton = findViewById(R.id.paidWithEnabl);
		paidWithEnableButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends buildRequest("7", "2"), which carries selectedAmount and totalAmount, so a
				// unit should be chosen first.
				String note = "", title;
				// Validat input.
				if (dataHelper.phonePrefix != ""
						&& !dataHelper.phonePrefix.matches("")) {
					if (!phoneInput.getText().toString()
							.startsWith(dataHelper.phonePrefix)) {
						PaymentHelper.showAlert(ServPaidActivity.this, "رقم المشترك غير صحيح");
						return;
					} else if ((phoneInput.getText()
							.toString().length() != Integer.parseInt(dataHelper.phoneLength))) {
						PaymentHelper.showAlert(ServPaidActivity.this, "رقم المشترك غير صحيح");
						return;
					}
				} else if ((phoneInput.getText()
						.toString().length() != Integer.parseInt(dataHelper.phoneLength))) {
					PaymentHelper.showAlert(ServPaidActivity.this, "رقم المشترك غير صحيح");
					return;
				}
				// Create request.
				JSONObject msg = buildRequest("7", "2");
				// Send request.
				sendRequest(msg.toString());
				// Create dialog.
				note = " سيتم السداد والتفعيل بمبلغ "
						+ totalAmount
						+ " "
						+ dataHelper.fromCurrency
						+ "الى رقم : "
						+ phoneInput.getText().toString();
				// As with the check button, msg goes to sendRequest and then to the PIN dialog
				// built here.
				title = "تاكيد  ";
				PinPaymentActivity pinPayment = new PinPaymentActivity(
						ServPaidActivity.this);
				pinPayment
						.showPinDialog(ServPaidActivity.this, title, note,
								msg);
			}
		});
		// Query button clicked.
		queryButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The query request is not passed to sendRequest; only the PIN dialog receives it.
				String note = "", title;
				// Validat input.
				if (dataHelper.phonePrefix != ""
						&& !dataHelper.phonePrefix.matches("")) {
					if (!phoneInput.getText().toString()
							.startsWith(dataHelper.phonePrefix)) {
						PaymentHelper.showAlert(ServPaidActivity.this, "رقم المشترك غير صحيح");
						return;
					} else if ((phoneInput.getText()
							.toString().length() != Integer.parseInt(dataHelper.phoneLength))) {
						PaymentHelper.showAlert(ServPaidActivity.this, "رقم المشترك غير صحيح");
						return;
					}
				} else if ((phoneInput.getText()
						.toString().length() != Integer.parseInt(dataHelper.phoneLength))) {
					PaymentHelper.showAlert(ServPaidActivity.this, "رقم المشترك غير صحيح");
					return;
				}
				// Create request.
				JSONObject msg = buildRequest("query", "0");
				// Create dialog.
				note = " تاكيد الاستعلام عن رقم المشترك "
						+ phoneInput.getText().toString();
				// The query payload uses method "query" with requestKind "0", so it keeps the
				// service's TRANS_TYPE.
				title = "تاكيد  ";
				PinPaymentActivity pinPayment = new PinPaymentActivity(
						ServPaidActivity.this);
				pinPayment
						.showPinDialog(ServPaidActivity.this, title, note,
								msg);
			}

		});
		// Amount spinner.
		amountSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					// selectedAmount ends as the row's title and totalAmount as its parsed key. An
					// index missing from either list, or a non-numeric key, sets selectedAmount to
					// null, and submit then asks for an amount.
					public void onItemSelected(AdapterView<?> parent, View v,
											   int pos, long id) {
						try {
							selectedAmount = unitDescriptions.get(pos);
							selectedAmount = unitValues.get(pos).title.toString();
							totalAmount = Double.parseDouble(unitValues.get(pos).key.toString());
						} catch (Exception ex) {
							selectedAmount = null;
						}
					}

					public void onNothingSelected(AdapterView<?> parent) {
						try {
							// Falls back to the first unit; with no units both values are cleared
							// in the catch.
							amountSpinner.setSelection(0);
							selectedAmount = unitValues.get(0).title
									.toString();
							totalAmount = Double.parseDouble(unitValues.get(0).key.toString());
						} catch (Exception ex) {
							selectedAmount = null;
							totalAmount = 0;
						}
					}
				});

		// On contact button clicked.
		ImageButton contactButton = findViewById(R.id.conSearch);
		// From API 23 READ_CONTACTS is a runtime permission. Without it, this click only requests
		// it with request code 1 and does not open the picker.
		contactButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						int permissionState = ContextCompat.checkSelfPermission(
								ServPaidActivity.this, Manifest.permission.READ_CONTACTS);
						if (permissionState != PackageManager.PERMISSION_GRANTED) {
							ActivityCompat.requestPermissions(ServPaidActivity.this,
									new String[] { Manifest.permission.READ_CONTACTS },
									1);
							return;
						} else {
							showContacts(null);
						}
					}
				} catch (Exception ignored) {
				}
			}
		});
	}

	// Contacts adapter.
	private class ContactAdapter extends ArrayAdapter<Object> {
		/**
		 * Resource 0 is passed because getView inflates phone_cell itself.
		 */
		public ContactAdapter() {
			super(ServPaidActivity.this, 0);
		}

		/**
		 * Count, items and ids are read live from the outer contacts field, not from the
		 * ArrayAdapter's own storage.
		 */
		public int getCount() {
			return contacts.size();
		}

		public Object getItem(int position) {
			return contacts.get(position);
		}

		public long getItemId(int position) {
			return contacts.get(position).id;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ContactViewHolder holder;
			// Reuses a recycled row and its holder, so findViewById runs only once per inflated
			// row.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.phone_cell,
						null);
				holder = new ContactViewHolder();
				holder.nameView = convertView
						.findViewById(R.id.display_name);
				holder.numberView = convertView
						.findViewById(R.id.mobile_number);
				convertView.setTag(holder);
			} else {
				holder = (ContactViewHolder) convertView.getTag();
			}
			IdNameValue entry = contacts.get(position);
			holder.nameView.setText(entry.name);
			holder.numberView.setText(entry.value);
			return convertView;
		}

		class ContactViewHolder {
			TextView nameView;
			TextView numberView;
		}
	}

	/**
	 * Adds the info icon menu; returning true shows it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_info, menu);
		return true;
	}

	/**
	 * The info icon looks up the servInfo entry for the current serviceId and shows its MAIN_DESC
	 * and DTL_DESC pairs in a dialog. Any JSON error leaves the list as far as it got.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if (item.getItemId() == R.id.info_icon) {
			List<ConfigItem> itemsInfo = new ArrayList<>();
			if (sessionStore.contains("servInfo")) {
				if (itemsInfo.size() > 0) {
					itemsInfo.clear();
				}
				JSONArray infoArray = null;
				try {
					infoArray = new JSONArray(sessionStore.getString("servInfo"));
					String serviceInfo = "";
					JSONObject infoObject;
					for (int i = 0; i < infoArray.length(); i++) {
						infoObject = infoArray.getJSONObject(i);
						// Only each object's first key is compared with "INFO-" plus the service
						// id.
						if (infoObject.names().getString(0).equals("INFO-"+PaymentHelper.serviceId)) {
							serviceInfo = infoObject.getString("INFO-"+PaymentHelper.serviceId);
							// Setting i to the length stops the scan at the first match.
							i = infoArray.length();
						}
					}
					infoArray = new JSONArray(serviceInfo);
					for (int i = 0; i < infoArray.length(); i++) {
						infoObject = infoArray.getJSONObject(i);
						itemsInfo.add(new ConfigItem(infoObject.getString("MAIN_DESC"),infoObject.getString("DTL_DESC")));
					}

				} catch (JSONException ignored) {
				}
				PaymentHelper.showInfoDialog(this, itemsInfo,this.getResources().getString(R.string.servicePaidTitleE));
			}
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Stores the moment the screen is left in puseTime, using a US-locale pattern of weekday,
	 * month, day, time, zone and year.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM d HH:mm:ss zzz yyyy", Locale.US);
		String currentDateTimeString = sdf.format(Calendar.getInstance().getTime());
		sessionStore.put("puseTime",currentDateTimeString);
	}

}
