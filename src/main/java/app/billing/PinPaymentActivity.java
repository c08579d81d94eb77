/*
 * Handles PIN-confirmed requests to the billing server. showPinDialog collects the PIN, then
 * either sendPinRequest posts the request or showQr turns it into a QR bitmap. Both paths go
 * through encrypt, which leaves the wrapped key in encodedKey, so each caller reads encodedKey
 * right after its own encrypt call. The server address, public key, user id and token come from
 * the preference file. The dialog, the QR flag and the login flag live in static fields of
 * PaymentHelper.
 */
package app.billing;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zaltezo.murisimobile.LogIn;
import com.zaltezo.murisimobile.QrActivity;
import com.zaltezo.murisimobile.R;
import com.zaltezo.murisimobile.ResultActivity;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Not an Activity: a helper built with new PinPaymentActivity(context). It encrypts request
 * envelopes, asks for the PIN and sends the request (or shows it as a QR), and ends the session.
 */
public class PinPaymentActivity {

    /**
     * Base64 of the AES key of the last encrypt call, wrapped with RSA under pref pubK.
     */
    public String encodedKey;

    private PrefStore prefs;

    public PinPaymentActivity(Context context) {
        // Opens the file named by PaymentHelper.prefName; this class reads pubK, resIP and UserId
        // from it and removes jwt.
        this.prefs = new PrefStore(context, PaymentHelper.prefName);
    }

    /**
     * A fresh AES-128 key encrypts the UTF-8 text with AES/ECB/PKCS5Padding (returned as Base64);
     * the key itself goes into encodedKey. Returns null if pubK is missing or unreadable.
     */
    public String encrypt(String plain) {
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            // Each call makes a new 128-bit key, so no two envelopes share a key.
            generator.init(128);
            SecretKey key = generator.generateKey();
            Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
            aes.init(Cipher.ENCRYPT_MODE, key);
            // NO_WRAP keeps the Base64 on one line, so it can sit inside a JSON string as is.
            String data = Base64.encodeToString(aes.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);

            // If pubK is absent or unreadable, the decode or the key parse throws, and the catch
            // returns null.
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(prefs.getString("pubK"), Base64.DEFAULT)));
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, publicKey);
            // encodedKey is set only after both steps succeed, and callers read it right after
            // this call.
            encodedKey = Base64.encodeToString(rsa.doFinal(key.getEncoded()), Base64.NO_WRAP);
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * TLS with the platform's default trust store.
     */
    public static SSLSocketFactory buildSslSocketFactory(Context context) {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null arguments select the default key managers, trust managers and random source.
            sslContext.init(null, null, null);
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            // If no TLS context can be built, the platform's default socket factory is used.
            return (SSLSocketFactory) SSLSocketFactory.getDefault();
        }
    }

    /**
     * Asks for the PIN, adds it to the request as userPIN and sends [header, request]. With
     * PaymentHelper.qrMode "1" nothing is sent: the request becomes a QR shown by QrActivity.
     */
    public void showPinDialog(final Context ctx, String title, String message, final JSONObject request) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        View promptView = LayoutInflater.from(ctx).inflate(R.layout.pin_confirm, null);
        ((TextView) promptView.findViewById(R.id.title)).setText(title);
        ((TextView) promptView.findViewById(R.id.alertMsg)).setText(message);
        promptView.findViewById(R.id.fbLinr).setVisibility(View.VISIBLE);
        promptView.findViewById(R.id.pinL).setVisibility(View.VISIBLE);
        final EditText pinField = promptView.findViewById(R.id.pin);

        // Back presses and taps outside do not close the dialog; only the two buttons do.
        builder.setCancelable(false);
        builder.setView(promptView).setPositiveButton("تأكيد", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String pin = pinField.getText().toString();
                // An empty PIN only shows a toast. The dialog still closes, because AlertDialog
                // buttons dismiss it, so nothing is sent.
                if (pin.length() == 0) {
                    Toast.makeText(ctx, "   ادخل رمز التاكيد ", Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    // This writes into the caller's JSONObject, so the PIN stays in it after the
                    // call.
                    request.put("userPIN", pin);
                    if ("1".equals(PaymentHelper.qrMode)) {
                        // The flag is used once: the screen's next request is sent as usual.
                        PaymentHelper.qrMode = "0";
                        showQr(ctx, request, pin);
                    } else {
                        sendPinRequest(ctx, request);
                    }
                } catch (Exception e) {
                    // Catches JSON errors and every failure inside showQr, which throws instead of
                    // catching.
                    Toast.makeText(ctx, "  يوجد خطا في الاتصال", Toast.LENGTH_LONG).show();
                }
            }
        }).setNegativeButton("الغاء", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling also clears the QR flag, so a later request is sent normally.
                PaymentHelper.qrMode = "0";
            }
        });
        // Kept in a static field so other code can reach the dialog now showing; each new dialog
        // replaces the reference.
        PaymentHelper.currentDialog = builder.create();
        PaymentHelper.currentDialog.show();
    }

    /**
     * Builds [{"AESK": wrapped key, "data": encrypted text}], where the encrypted text is the JSON
     * array [payload from RequestPayloadBuilder, request]. encrypt must run before encodedKey is
     * read, since encrypt sets it. If encrypt returns null, org.json drops the "data" name.
     */
    private JSONArray buildEnvelope(Context ctx, JSONObject request) {
        JSONArray plain = new JSONArray();
        plain.put(new RequestPayloadBuilder().buildPayload(ctx));
        plain.put(request);
        String data = encrypt(plain.toString());
        JSONObject wrapper = new JSONObject();
        try {
            wrapper.put("AESK", encodedKey);
            wrapper.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray finalArray = new JSONArray();
        finalArray.put(wrapper);
        return finalArray;
    }

    private void sendPinRequest(final Context ctx, final JSONObject request) {
        // Shown before the request goes out, and dismissed in both the reply callback and the
        // error callback.
        final ProgressDialog progressDialog = new ProgressDialog(ctx);
        progressDialog.setMessage("   جاري تنفيذ العملية  ");
        progressDialog.show();
        // A new queue is made for every request, using HurlStack with the socket factory above.
        RequestQueue queue = Volley.newRequestQueue(ctx, new HurlStack(null, buildSslSocketFactory(ctx)));
        JsonRequest req = new JsonRequest(Request.Method.POST, prefs.getString("resIP") + PaymentHelper.servicePath,
                buildEnvelope(ctx, request).toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    // The reply must be a JSON array whose first object holds status. A missing
                    // status or malformed text throws into the alert below.
                    JSONObject reply = new JSONArray(response).getJSONObject(0);
                    String status = reply.getString("status");
                    String stMsg = reply.optString("stMsg");
                    // Status "99" ends the session, and the user is sent back to LogIn after the
                    // alert.
                    if ("99".equals(status)) {
                        showAlertThenLogin(ctx, stMsg);
                    } else if ("1".equals(status) && "query".equals(request.optString("method"))) {
                        PaymentHelper.showBalanceDialog(ctx, reply.optString("baga"), reply.optString("dateBal"), reply.optString("currentBal"));
                    } else {
                        Intent intent = new Intent(ctx, ResultActivity.class);
                        intent.putExtra("msg", stMsg);
                        intent.putExtra("desc", reply.optString("TRANS_REFRENCE"));
                        // Any status other than "1" is passed on as "0".
                        intent.putExtra("stats", "1".equals(status) ? "1" : "0");
                        ctx.startActivity(intent);
                    }
                } catch (JSONException e) {
                    PaymentHelper.showAlert(ctx, "  يوجد خطا في الاتصال");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(ctx, "  يوجد خطا في الاتصال", Toast.LENGTH_LONG).show();
            }
        });
        // Money-moving requests are sent once.
        req.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1f));
        // Volley delivers both callbacks on the main thread, so the dialog and activity calls
        // above run there.
        queue.add(req);
    }

    /**
     * The request, with the user, the PIN as ClntP and the creation time, is encrypted like an
     * envelope into {"encData1": data, "encData2": encodedKey}, which QRreaderActivity decrypts
     * with CryptoUtils and privK.
     */
    private void showQr(Context ctx, JSONObject request, String pin) throws Exception {
        // One Calendar reading gives both date fields the same instant.
        Calendar now = Calendar.getInstance();
        request.put("UserId", prefs.getString("UserId"));
        // showPinDialog has already set userPIN, so the PIN appears under both names.
        request.put("ClntP", pin);
        // transDate uses the Date.toString layout in US English, and transDate1 a fixed numeric
        // form.
        request.put("transDate", new SimpleDateFormat("EEE MMM d HH:mm:ss zzz yyyy", Locale.US).format(now.getTime()));
        request.put("transDate1", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH).format(now.getTime()));
        JSONObject qr = new JSONObject();
        // encrypt runs first, so encData2 is the key wrapped for exactly this text.
        qr.put("encData1", encrypt(request.toString()));
        qr.put("encData2", encodedKey);

        // The code is drawn at a requested 400 by 400 pixels, and the loop below reads the
        // matrix's actual size.
        BitMatrix matrix = new QRCodeWriter().encode(qr.toString(), BarcodeFormat.QR_CODE, 400, 400);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels are stored row by row, so the point (x, y) sits at y * width + x.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        Intent intent = new Intent(ctx, QrActivity.class);
        // The bitmap travels in the intent as a Parcelable extra.
        intent.putExtra("bit", bitmap);
        ctx.startActivity(intent);
    }

    public void showAlert(Context ctx, String msg) {
        PaymentHelper.showAlert(ctx, msg);
    }

    /**
     * Shows the message; OK ends the session and opens LogIn in a fresh task.
     */
    public void showAlertThenLogin(final Context ctx, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        // Not cancelable, so OK is the only way out of the alert.
        builder.setCancelable(false);
        builder.setMessage(msg).setTitle("  " + "تنبيه" + " ");
        builder.setPositiveButton("موافق", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The session is cleared before LogIn starts, so the token is already gone when
                // LogIn opens.
                logout();
                Intent intent = new Intent(ctx, LogIn.class);
                // NEW_TASK with CLEAR_TASK drops every screen of the old task, so Back cannot
                // return to them. NEW_TASK also allows the start from a context that is not an
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                ctx.startActivity(intent);
            }
        });
        PaymentHelper.currentDialog = builder.create();
        PaymentHelper.currentDialog.show();
    }

    /**
     * Tells the server the session ends (method "logout"). The reply is not awaited, but the
     * request is (at most 10 s): the callers end the process right after.
     */
    public void sendRequest(Context ctx) {
        JSONObject request = new JSONObject();
        try {
            request.put("Lang_Id", "1");
            request.put("method", "logout");
            // transRandom comes from PaymentHelper.generateRandomNumber with the bounds 1000 and
            // 99999.
            request.put("transRandom", PaymentHelper.generateRandomNumber(1000, 99999));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestQueue queue = Volley.newRequestQueue(ctx, new HurlStack(null, buildSslSocketFactory(ctx)));
        // Both the reply and any error are ignored; the request only needs to go out.
        JsonRequest req = new JsonRequest(Request.Method.POST, prefs.getString("resIP") + PaymentHelper.servicePath,
                buildEnvelope(ctx, request).toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        req.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
        // Counted down when the network dispatch of a request on this queue finishes; req is the
        // only request ever added to this queue.
        final CountDownLatch sent = new CountDownLatch(1);
        queue.addRequestEventListener(new RequestQueue.RequestEventListener() {
            @Override
            public void onRequestEvent(Request<?> request, int event) {
                if (event == RequestQueue.RequestEvent.REQUEST_NETWORK_DISPATCH_FINISHED) sent.countDown();
            }
        });
        queue.add(req);
        try {
            // Blocks the calling thread for up to ten seconds. The result of await and any
            // interruption are ignored, so the method returns either way.
            sent.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Clears the login flag and the session token.
     */
    public void logout() {
        // Both changes take effect before the method returns, because PrefStore commits at once.
        PaymentHelper.loggedIn = "";
        prefs.remove("jwt");
    }
}
