/*
 * Builds the JSON body shared by service requests: values read from the PrefStore named by
 * PaymentHelper.prefName, fixed client identifiers, PaymentHelper's emulator check and a timestamp
 * with milliseconds. A new PrefStore is opened on every call.
 */
package app.billing;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestPayloadBuilder {

    private PrefStore prefs;

    public JSONObject buildPayload(Context context) {
        prefs = new PrefStore(context, PaymentHelper.prefName);
        try {
            JSONObject postData = new JSONObject();
            postData.put("jwt", prefs.getString("jwt"));
            postData.put("UserId", prefs.getString("UserId"));
            postData.put("SecretID", prefs.getString("sKey"));
            postData.put("apkID", "ver01.5_0");
            postData.put("UUID", prefs.getString("UUID"));
            postData.put("isAg", prefs.getString("isAg"));
            postData.put("accessType", "a_n");
            postData.put("ifEmulator",PaymentHelper.isEmulator());
            postData.put("accessType#", "a_n_@#");
            // Locale.ENGLISH keeps the digits and separators in ASCII whatever the device locale
            // is.
            String formattedDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.ENGLISH).format(Calendar.getInstance().getTime());
            postData.put("transDate", formattedDate);
            return postData;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only after a JSONException, so callers get an empty object rather than a partly
        // filled payload.
        return new JSONObject();
    }
}
