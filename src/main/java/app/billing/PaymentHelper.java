/*
 * Keeps the app's shared billing state in static fields and fills it from server JSON. Each parse
 * method takes a response string, builds AccountInfo, ConfigItem or LabeledPosition objects, and
 * replaces the contents of one static list that screens then read. The parsers follow one pattern:
 * the target list is cleared only after the whole string parses as a JSON array, then entries are
 * added in response order. A JSONException from a missing or mistyped key stops the loop silently
 * and leaves the entries added so far. The class also shows the alert, balance and info dialogs,
 * storing each one in currentDialog, builds salted SHA-256 hashes, and checks for an emulator or
 * an active network.
 */
package app.billing;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaltezo.murisimobile.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentHelper {
     public static String baseUrl = "https://wallet-api.example/restWS/resources/WLTWS/";


    /**
     * Service and session settings kept as strings, including numeric ones such as minAmount,
     * maxAmount and saleTax; no method in this class assigns them.
     */
    public static String prePaid;
    public static String userType;
    public static String credentials;
    public static String minAmount;
    public static String postPaid;
    public static String fromAccountId;
    public static String hasUnits;
    public static String isAgent;
    public static String hasRegion;
    public static String fromAccountNo;
    public static String phonePrefix;
    public static String amountType;
    public static String maxAmount;
    public static String serviceCode;
    public static String fromCurrency;
    public static String serviceId;
    public static String phoneLength;
    public static String connectionMode;
    public static String fromCurCode;
    public static String saleTax;

    /**
     * accounts is refilled by parseAccounts and parseAccountsWithExtra, and accountsWithCode by
     * parseAccountsByCode.
     */
    public static List<AccountInfo> accounts = new ArrayList<>();
    public static List<AccountInfo> accountsWithCode = new ArrayList<>();

    public static ObjectStore usedQrCodes = new ObjectStore();

    /**
     * screenItems is refilled by parseScreenItems and regionItems by parseRegions, both with an
     * int code and two description strings.
     */
    public static List<LabeledPosition> screenItems = new ArrayList<>();
    public static List<LabeledPosition> regionItems = new ArrayList<>();

    public static List<TransactionItem> transactionItems = new ArrayList<>();

    public static List<ConfigItem> feeServices = new ArrayList<>();

    /**
     * parsePosList, parseServiceList and parseIdTypeList all replace serviceList, so the kind of
     * ConfigItem it holds depends on which of them ran last. countryList is refilled by
     * parseCountryList.
     */
    public static List<ConfigItem> serviceList = new ArrayList<>();
    public static List<ConfigItem> countryList = new ArrayList<>();

    /**
     * parseCountries fills this from the same keys parseCountryList uses, so the two lists can
     * hold the same data while being refreshed separately.
     */
    public static List<ConfigItem> countryCache = new ArrayList<>();

    /**
     * Refilled by parseServiceDetails with one ConfigItem per service entry.
     */
    public static List<ConfigItem> serviceDetails = new ArrayList<>();

    /**
     * Name of the PrefStore that RequestPayloadBuilder opens to read the request credentials.
     */
    public static String prefName = "PREF_SH";
    public static String servicePath = "x_T1Qa_m";
    public static String salt = ":f3629628db9316aa";

    public static String loggedIn = "";
    public static String dash = "-";

    /**
     * Each account parser sets this to the user_name of the first entry of its response. An empty
     * array sets it to null, not back to "".
     */
    public static String lastUserName = "";

    public static String fromCurDesc = "";
    public static String merchantServices = "1";
    public static String languageCode = "AR";
    public static String zeroValue = "0";

    // Selections the screens write here (chosen account, currency, service); some are never read.
    public static String accountNo;
    public static String accountId;
    public static String accountCurCode;
    public static String accountLink;
    public static String accountCurDesc;
    public static String accountPrefix;
    public static String accountSuffix;
    public static String accountCurSymbol;
    public static String amountUnit;
    public static String currency;
    public static String currencySymbol;
    public static String currencyName;
    public static String curDesc;
    public static String curCode;
    public static String balance;
    public static String status;
    public static String qrMode;
    public static String selectedAccount;
    public static String selectedAccountNo;
    public static String selectedAccountId;
    public static String selectedBalance;
    public static String selectedCurrency;
    public static String selectedCurCode;
    public static String selectedCurDesc;
    public static String selectedStatus;
    public static String selectedServiceId;
    public static String selectedAccountNoCurCode;
    public static String selectedAccountCurCode;
    public static String selectedAccountBalance;

    /**
     * The dialog most recently shown by showAlert, showBalanceDialog or showInfoDialog. Each call
     * overwrites it without dismissing the previous one, and dismissing a dialog does not clear
     * it.
     */
    public static AlertDialog currentDialog = null;


    /**
     * Does nothing for a null response. Otherwise it builds two-string items from POS_CODE and
     * POS_NAME into serviceList. For example, an array with two objects gives two items in the
     * same order.
     */
    public static void parsePosList(String response) {
        if (response != null) {
            try {
                JSONArray itemArray = new JSONArray(response);
                if (serviceList.size() > 0) {
                    serviceList.clear();
                }
                for (int i = 0; i < itemArray.length(); i++) {
                    JSONObject jsonObj = itemArray.getJSONObject(i);
                    ConfigItem item = new ConfigItem(
                            jsonObj.getString("POS_CODE"),
                            jsonObj.getString("POS_NAME")
                    );
                    serviceList.add(item);
                }
            } catch (final JSONException e) {
            }
        }
    }

    /**
     * SRVC_CODE is read with getInt, so a non-numeric code throws and ends parsing at that entry,
     * leaving the earlier entries in serviceList.
     */
    public static void parseServiceList(String response) {
        if (response != null) {
            try {
                JSONArray itemArray = new JSONArray(response);
                if (serviceList.size() > 0) {
                    serviceList.clear();
                }
                for (int i = 0; i < itemArray.length(); i++) {
                    JSONObject jsonObj = itemArray.getJSONObject(i);
                    ConfigItem item = new ConfigItem(
                            jsonObj.getInt("SRVC_CODE"),
                            jsonObj.getString("SERVICE_A_NAME"),
                            jsonObj.getString("FEE_EXISTS")
                    );
                    serviceList.add(item);
                }
            } catch (final JSONException e) {
            }
        }
    }

    /**
     * Creates a fresh Random seeded with the current time in milliseconds and returns a value from
     * 0 to 999999; the arguments do not enter the calculation.
     */
    public static int generateRandomNumber(int x, int y) {
        Random r = new Random(System.currentTimeMillis());
        return r.nextInt(1000000);
    }

    public static void showAlert(Context ctx, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        // Not cancelable, so back or an outside touch does not close the alert; only the OK button
        // does.
        builder.setCancelable(false);
        builder.setMessage(msg).setTitle("  " + "تنبيه" + " ");
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        currentDialog = builder.create();
        currentDialog.show();
    }


    /**
     * Inflates the balance_query layout and fills three text views. If baga or dateBal is exactly
     * "0", their two rows are hidden and the title button gets a different fixed text. For
     * example, baga "0" with dateBal "15" hides both rows even though dateBal is non-zero.
     */
    public static void showBalanceDialog(Context ctx, String baga, String dateBal, String currentBal) {

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View v = inflater.inflate(R.layout.balance_query, null);


        TextView bagaTv = v.findViewById(R.id.baga);
        TextView currentTv = v.findViewById(R.id.current_bal);
        TextView dateTv = v.findViewById(R.id.date_bal);
        Button btnOk = v.findViewById(R.id.btn_okay);


        Button title = v.findViewById(R.id.query_title);

        View bagaLayout = v.findViewById(R.id.baga_layout);
        View dateExLayout = v.findViewById(R.id.date_ex_layout);


        if ("0".equals(baga) || "0".equals(dateBal)) {
            bagaLayout.setVisibility(View.GONE);
            dateExLayout.setVisibility(View.GONE);

            title.setText("معلومات الهاتف الثابت");
        }


        // The texts are still set on rows that were hidden above, so a later visibility change
        // would show them filled.
        bagaTv.setText(baga);
        currentTv.setText(currentBal);
        dateTv.setText(dateBal);

        builder.setView(v);
        // Held in a final local so the OK button's listener can capture and dismiss it. The dialog
        // must therefore be created before the listener is attached.
        final AlertDialog balanceDialog = builder.create();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                balanceDialog.dismiss();
            }
        });


        // With cancel disabled, btnOk is the only way to close this dialog.
        balanceDialog.setCancelable(false);
        currentDialog = balanceDialog;
        currentDialog.show();
    }


    /**
     * Shows data as a list through InfoAdapter in a RecyclerView under the given title, with a
     * single button that closes it.
     */
    public static void showInfoDialog(Context ctx, List<ConfigItem> data, String title) {

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View v = inflater.inflate(R.layout.info_layout, null);


        RecyclerView rv = v.findViewById(R.id.recyclrView);
        TextView titleTv = v.findViewById(R.id.title);


        rv.setLayoutManager(new LinearLayoutManager(ctx));
        // Tells the RecyclerView that its own size does not change with the adapter's content, so
        // item changes do not trigger a relayout of the view itself.
        rv.setHasFixedSize(true);
        InfoAdapter adapter = new InfoAdapter(ctx, data);
        rv.setAdapter(adapter);

        titleTv.setText(title);

        // set custom layout to the builder
        builder.setView(v);

        builder.setPositiveButton("موافق", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });


        // As with the other dialogs, only the button closes it.
        builder.setCancelable(false);
        currentDialog = builder.create();
        currentDialog.show();
    }


    /**
     * True if either the manufacturer check or the model check matches. RequestPayloadBuilder
     * sends this result as ifEmulator.
     */
    public static boolean isEmulator() {
        return isGenymotionBuild() || hasEmulatorModel();
    }

    /**
     * Also writes serviceList, replacing whatever parsePosList or parseServiceList left there,
     * with items holding ID_CODE, ID_NAME and SERIAL_LENGTH.
     */
    public static void parseIdTypeList(String response) {
        if (response != null) {
            try {
                JSONArray itemArray = new JSONArray(response);
                if (serviceList.size() > 0) {
                    serviceList.clear();
                }
                for (int i = 0; i < itemArray.length(); i++) {
                    JSONObject jsonObj = itemArray.getJSONObject(i);
                    ConfigItem item = new ConfigItem(
                            jsonObj.getString("ID_CODE"),
                            jsonObj.getString("ID_NAME"),
                            jsonObj.getString("SERIAL_LENGTH")
                    );
                    serviceList.add(item);
                }
            } catch (final JSONException e) {
            }
        }
    }

    /**
     * Feeds the salt bytes into the digest first and the key bytes second, so the result is
     * SHA-256 of salt followed by key. It is returned as 64 uppercase hex characters. Both strings
     * are converted with the platform default charset.
     */
    public static String hashSha256(String actualKey, String saltAdds) {

        MessageDigest md;

        String digest = null;
        try {
            md = MessageDigest.getInstance("SHA-256");
            md.update(saltAdds.getBytes());

            byte[] byteData = md.digest(actualKey.getBytes());

            //convert the byte to hex format
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < byteData.length; i++) {
                // Adding 0x100 forces a three-digit hex string so that substring(1) keeps a
                // leading zero. For example, byte 0x0a gives 10+256=266, which is "10a" in hex,
                // and "0a" is kept.
                sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
            }
            digest = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return digest.toUpperCase();
    }

    /**
     * Matches a manufacturer string that contains "Genymotion" or is exactly "unknown"; a null
     * manufacturer gives false.
     */
    public static boolean isGenymotionBuild() {
        return Build.MANUFACTURER != null && (Build.MANUFACTURER.contains("Genymotion")|| Build.MANUFACTURER.equals("unknown"));
    }

    /**
     * Same keys and parsing as parseCountryList, but it refills countryCache instead of
     * countryList.
     */
    public static void parseCountries(String response) {
        if (response != null) {
            try {
                JSONArray itemArray = new JSONArray(response);
                if (countryCache.size() > 0) {
                    countryCache.clear();
                }
                for (int i = 0; i < itemArray.length(); i++) {
                    JSONObject jsonObj = itemArray.getJSONObject(i);
                    ConfigItem item = new ConfigItem(
                            jsonObj.getString("CODE"),
                            jsonObj.getString("CUNT_NAME"),
                            jsonObj.getString("LENGTH")
                    );
                    countryCache.add(item);
                }
            } catch (final JSONException e) {
            }
        }
    }

    /**
     * A model such as "sdk_gphone_x86" matches the prefix test. "google_sdk" needs its own exact
     * test because it does not start with "sdk".
     */
    public static boolean hasEmulatorModel() {
        return Build.MODEL.startsWith("sdk")
                || "google_sdk".equals(Build.MODEL)
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK");


    }

    /**
     * Refills countryList with CODE, CUNT_NAME and LENGTH for each entry; a null response leaves
     * the list untouched.
     */
    public static void parseCountryList(String response) {
        if (response != null) {
            try {
                JSONArray itemArray = new JSONArray(response);
                if (countryList.size() > 0) {
                    countryList.clear();
                }
                for (int i = 0; i < itemArray.length(); i++) {
                    JSONObject jsonObj = itemArray.getJSONObject(i);
                    ConfigItem item = new ConfigItem(
                            jsonObj.getString("CODE"),
                            jsonObj.getString("CUNT_NAME"),
                            jsonObj.getString("LENGTH")
                    );
                    countryList.add(item);
                }
            } catch (final JSONException e) {
            }
        }
    }

    /**
     * Instance method, unlike most of this class. It returns false when there is no active
     * network, and true when one is connected or still connecting.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Unlike the static parsers it has no null check. It refills accounts and records the first
     * entry's user_name in lastUserName.
     */
    public void parseAccounts(String response) {
        try {
            JSONArray itemArray = new JSONArray(response);
            if (accounts.size() > 0) {
                accounts.clear();
            }
            String userName = null;
            for (int i = 0; i < itemArray.length(); i++) {
                JSONObject jsonObj = itemArray.getJSONObject(i);
                AccountInfo ac = new AccountInfo(
                        jsonObj.getString("accountNo"),
                        jsonObj.getString("accountNoM"),
                        jsonObj.getString("accountId"),
                        jsonObj.getInt("cur_code"),
                        jsonObj.getString("curSymbole"),
                        jsonObj.getString("accountNo_curCode"),
                        jsonObj.getString("user_name"),
                        jsonObj.getDouble("balance"),
                        jsonObj.getString("status"),
                        jsonObj.getString("curDesc")
                );
                accounts.add(ac);
                if (userName == null) {
                    userName = jsonObj.getString("user_name");
                }
            }
            // Reached only if every entry parsed. A JSONException part-way leaves accounts partly
            // refilled while lastUserName keeps its old value.
            lastUserName = userName;
        } catch (final JSONException e) {
        }
    }

    /**
     * Combines two arrays into accounts. Entries from ownResponse get "0" in the accountNoCurCode
     * slot and entries from additionalResponse get "1", appended after them. For example, two own
     * entries and one extra entry give three accounts tagged 0, 0, 1. lastUserName comes only from
     * ownResponse.
     */
    public void parseAccountsWithExtra(String ownResponse, String additionalResponse) {
        try {

            JSONArray genericItemArray = new JSONArray(ownResponse);
            if (accounts.size() > 0) {
                accounts.clear();
            }
            String userName = null;
            for (int i = 0; i < genericItemArray.length(); i++) {
                JSONObject genericObj = genericItemArray.getJSONObject(i);
                AccountInfo ac = new AccountInfo(
                        genericObj.getString("accountNo"),
                        genericObj.getString("accountNoM"),
                        genericObj.getString("accountId"),
                        genericObj.getInt("cur_code"),
                        genericObj.getString("curSymbole"),
                        "0",
                        genericObj.getString("user_name"),
                        genericObj.getDouble("balance"),
                        genericObj.getString("status"),
                        genericObj.getString("curDesc")
                );
                accounts.add(ac);
                if (userName == null) {
                    userName = genericObj.getString("user_name");
                }
            }

            // A null additionalResponse just skips this block. A malformed one throws, leaving the
            // own entries in accounts while lastUserName stays unchanged.
            if (additionalResponse != null) {
                JSONArray specificArray = new JSONArray(additionalResponse);

                for (int i = 0; i < specificArray.length(); i++) {
                    JSONObject specificObj = specificArray.getJSONObject(i);
                    AccountInfo ac = new AccountInfo(
                            specificObj.getString("accountNo"),
                            specificObj.getString("accountNoM"),
                            specificObj.getString("accountId"),
                            specificObj.getInt("cur_code"),
                            specificObj.getString("curSymbole"),
                            "1",
                            specificObj.getString("user_name"),
                            specificObj.getDouble("balance"),
                            specificObj.getString("status"),
                            specificObj.getString("curDesc")
                    );
                    accounts.add(ac);
                }
            }
            lastUserName = userName;
        } catch (final JSONException e) {
        }
    }

    /**
     * Replaces regionItems. A malformed entry leaves the list partly filled, as in the other
     * parsers.
     */
    public void parseRegions(String response) {
        try {
            JSONArray itemArray = new JSONArray(response);
            if (regionItems.size() > 0) {
                regionItems.clear();
            }
            for (int i = 0; i < itemArray.length(); i++) {
                JSONObject jsonObj = itemArray.getJSONObject(i);
                // RCODE is read with getInt, so a non-numeric code throws and ends parsing at that
                // entry.
                LabeledPosition item = new LabeledPosition(
                        jsonObj.getInt("RCODE"),
                        jsonObj.getString("RANAME"),
                        jsonObj.getString("RENAME")
                );
                regionItems.add(item);
            }
        } catch (final JSONException e) {
        }
    }

    /**
     * Refills screenItems from code, scren_desc and eng_desc; a non-numeric code ends parsing at
     * that entry.
     */
    public void parseScreenItems(String response) {
        try {
            JSONArray itemArray = new JSONArray(response);
            if (screenItems.size() > 0) {
                screenItems.clear();
            }
            for (int i = 0; i < itemArray.length(); i++) {
                JSONObject jsonObj = itemArray.getJSONObject(i);
                LabeledPosition item = new LabeledPosition(
                        jsonObj.getInt("code"),
                        jsonObj.getString("scren_desc"),
                        jsonObj.getString("eng_desc")
                );
                screenItems.add(item);
            }
        } catch (final JSONException e) {
        }
    }

    /**
     * Same entry handling as parseAccounts, but into accountsWithCode. It still overwrites
     * lastUserName, so whichever account parser ran last sets that value.
     */
    public void parseAccountsByCode(String response) {
        try {
            JSONArray itemArray = new JSONArray(response);
            if (accountsWithCode.size() > 0) {
                accountsWithCode.clear();
            }
            String userName = null;
            for (int i = 0; i < itemArray.length(); i++) {
                JSONObject jsonObj = itemArray.getJSONObject(i);
                AccountInfo ac = new AccountInfo(
                        jsonObj.getString("accountNo"),
                        jsonObj.getString("accountNoM"),
                        jsonObj.getString("accountId"),
                        jsonObj.getInt("cur_code"),
                        jsonObj.getString("curSymbole"),
                        jsonObj.getString("accountNo_curCode"),
                        jsonObj.getString("user_name"),
                        jsonObj.getDouble("balance"),
                        jsonObj.getString("status"),
                        jsonObj.getString("curDesc")
                );
                accountsWithCode.add(ac);
                if (userName == null) {
                    userName = jsonObj.getString("user_name");
                }
            }
            lastUserName = userName;
        } catch (final JSONException e) {
        }
    }

    /**
     * Each entry needs all nineteen keys with the expected types; the first missing or non-numeric
     * one ends parsing and keeps only the earlier entries.
     */
    public void parseServiceDetails(String response) {
        try {
            JSONArray itemArray = new JSONArray(response);
            if (serviceDetails.size() > 0) {
                serviceDetails.clear();
            }
            for (int i = 0; i < itemArray.length(); i++) {
                JSONObject jsonObj = itemArray.getJSONObject(i);
                // The arguments are positional, so reordering the reads here changes which
                // ConfigItem field receives each value.
                ConfigItem item = new ConfigItem(
                        jsonObj.getInt("SRVC_ID"),
                        jsonObj.getString("SRVC_A_DESC"),
                        jsonObj.getString("SRVC_E_DESC"),
                        jsonObj.getInt("STATUS"),
                        jsonObj.getInt("MIN_AMOUNT"),
                        jsonObj.getInt("MAX_AMOUNT"),
                        jsonObj.getString("DEFALT_START"),
                        jsonObj.getString("membr_label_ar"),
                        jsonObj.getString("membr_label_en"),
                        jsonObj.getString("MEMBR_NO_LNGTH"),
                        jsonObj.getInt("M_AMOUNT_TYPE"),
                        jsonObj.getInt("M_REGION"),
                        jsonObj.getInt("has_dtl"),
                        jsonObj.getString("SALE_TAX"),
                        jsonObj.getInt("PRE_PAID"),
                        jsonObj.getInt("POST_PAID"),
                        jsonObj.getString("SERV_CODE"),
                        jsonObj.getString("QURY_BALNC"),
                        jsonObj.getString("SERVDTL")

                );
                serviceDetails.add(item);
            }
        } catch (final JSONException e) {
        }
    }
}
