/*
 * Drives the customer purchase screen and the merchant's QR reader end to end against the test
 * wallet server, using the login, typing and PIN helpers inherited from WalletAppBase. A purchase
 * logs in a customer, opens the home grid's third item, and fills in the point-of-sale number and
 * the amount. From there, paying either goes straight through the PIN dialog or turns the
 * confirmed PIN into an encrypted QR. The merchant side logs in with camera permission granted,
 * opens the grid's first item, and receives scanned text as a zxing result Intent. Each login
 * replaces the stored user, so customer and merchant steps must run in the order written.
 */
package com.zaltezo.murisimobile;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.billing.PaymentHelper;
import app.billing.PinPaymentActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MerchantPurchaseTest extends WalletAppBase {

    /** Opens the home grid's item at the position as MainActivity does for the logged-in user. */
    private static Intent fromHome(int position) {
        MainActivity home = home();
        ((GridView) home.findViewById(R.id.gridview)).performItemClick(null, position, position);
        return nextStarted(home);
    }

    /**
     * Logs in the customer and leaves the purchase screen filled in but not submitted, so each
     * caller can choose between the OK button and the QR button.
     */
    private SadadActivity purchase(String pos, String amount) {
        login("cust1", "Pass1111", "771000001");
        SadadActivity screen = Robolectric.buildActivity(SadadActivity.class, fromHome(2)).setup().get();
        type(screen, R.id.to, pos);
        type(screen, R.id.tra_amount, amount);
        return screen;
    }

    private QRreaderActivity merchantReader() {
        // Granted before the reader is built, because setup() runs the activity's create, start
        // and resume immediately.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        login("merch1", "Pass3333", "771000003");
        return Robolectric.buildActivity(QRreaderActivity.class, fromHome(0)).setup().get();
    }

    /** Scans through zxing's IntentIntegrator: the scanner's result Intent carries the QR text. */
    private static void scan(QRreaderActivity reader, String qrText) {
        // Clicking scan starts the scanner activity. The test answers that started Intent itself
        // with RESULT_OK and the two extras a zxing scan result carries, so no camera is involved.
        reader.findViewById(R.id.qr_scan).performClick();
        Intent scanned = new Intent().putExtra("SCAN_RESULT", qrText).putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        shadowOf(reader).receiveResult(nextStarted(reader), Activity.RESULT_OK, scanned);
    }

    @Test
    public void purchaseShowsThePointOfSaleAndPaysThroughThePinDialog() {
        SadadActivity screen = purchase("5001", "2000");
        assertEquals("سوبرماركت الامل", text(screen, R.id.POSLABEL));
        // Set after the screen is built, so it affects only the info-menu click that follows.
        prefs().put("servInfo", "[{\"INFO-1\": []}]"); // no entry for purchases
        shadowOf(screen).clickMenuItem(R.id.info_icon);
        assertEquals("معلومات عن سداد المشتريات  ", ((TextView) PaymentHelper.currentDialog.findViewById(R.id.title)).getText().toString());
        screen.findViewById(R.id.ok_button).performClick();
        // The PIN prompt's message carries the amount typed by purchase, here 2000.
        assertTrue(pinMessage().startsWith(" سيتم تحويل مبلغ 2000 ريال يمني "));
        // confirmPin enters the PIN and returns the Intent that is started next. A "stats" extra
        // of "1" marks a successful transfer.
        Intent result = confirmPin(screen, "1111");
        assertEquals("1", result.getStringExtra("stats"));
    }

    @Test
    public void qrCancelledAtThePinLeavesTheNextTransferAPayment() {
        SadadActivity screen = purchase("5001", "3000");
        screen.findViewById(R.id.qr_button).performClick();
        // Cancelling the PIN dialog opened for the QR must not leave QR mode set: the next
        // transfer still reaches ResultActivity with success rather than a QR screen.
        PaymentHelper.currentDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent result = transfer("1111");
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("1", result.getStringExtra("stats"));
    }

    @Test
    public void customerQrIsScannedAndExecutedByTheMerchant() throws Exception {
        SadadActivity screen = purchase("5001", "3000");
        screen.findViewById(R.id.qr_button).performClick();
        // After the QR button, confirming the PIN starts QrActivity instead of a result screen,
        // and that activity is built here to read the image it shows.
        QrActivity shown = Robolectric.buildActivity(QrActivity.class, confirmPin(screen, "1111")).setup().get();
        Bitmap qr = ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.qr_image)).getDrawable()).getBitmap();
        // The bitmap's ARGB pixels are copied with a stride equal to the width, so
        // RGBLuminanceSource sees whole rows and zxing can decode the text the customer would
        // show.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String qrText = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();

        // Logging in as the merchant replaces the customer's session, so the decoded text is the
        // only thing passed from one side to the other.
        QRreaderActivity reader = merchantReader();
        scan(reader, qrText);
        assertEquals("3000", text(reader, R.id.tra_amount));
        assertEquals("1000101-1", text(reader, R.id.account));
        assertEquals("5001", text(reader, R.id.pos));
        assertTrue(reader.findViewById(R.id.exec_btn).isEnabled());
        reader.findViewById(R.id.exec_btn).performClick();
        assertEquals("1", confirmPin(reader, "3333").getStringExtra("stats"));

        // Logging in again refreshes MYACC from the login reply, so the balance read next includes
        // the merchant's execution.
        login("cust1", "Pass1111", "771000001"); // the login reply lists the balances
        JSONArray accounts = new JSONArray(prefs().getString("MYACC"));
        // The customer starts at 500000 (see MyAccountsTest), and 500000 − 3000 paid = 497000.
        assertEquals(497000, accounts.getJSONObject(0).getDouble("balance"), 0.001);
    }

    /** A QR as the customer's PIN dialog makes it, created ageMinutes ago, without the keys in drop. */
    private static String customerQr(Activity ctx, String pos, String random, int ageMinutes, String... drop) throws Exception {
        // ageMinutes is widened to long before multiplying, so 61 minutes gives 61 × 60000 =
        // 3,660,000 ms in the past.
        Date created = new Date(System.currentTimeMillis() - ageMinutes * 60000L);
        // transDate uses the Date.toString-style pattern and transDate1 uses yyyy/MM/dd HH:mm:ss,
        // both taken from the same creation instant.
        JSONObject request = new JSONObject().put("TRANS_TYPE", "6").put("AccountNo", "1000101-1").put("AccountTo", pos)
                .put("Amount", "700").put("method", "3").put("transRandom", random).put("userPIN", "1111")
                .put("UserId", "cust1").put("ClntP", "1111")
                .put("transDate", new SimpleDateFormat("EEE MMM d HH:mm:ss zzz yyyy", Locale.US).format(created))
                .put("transDate1", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH).format(created));
        // Dropping keys lets a test build a QR with a field missing, such as transDate1 below.
        for (String key : drop) {
            request.remove(key);
        }
        // Encrypts with the app's own PinPaymentActivity, then packs the ciphertext as encData1
        // and the instance's encodedKey as encData2.
        PinPaymentActivity crypto = new PinPaymentActivity(ctx);
        String data = crypto.encrypt(request.toString());
        return new JSONObject().put("encData1", data).put("encData2", crypto.encodedKey).toString();
    }

    @Test
    public void otherPointReplayAndExpiredQrAreRefused() throws Exception {
        QRreaderActivity reader = merchantReader();
        // nanoTime gives a fresh prefix each run, and each QR appends its own digit, so only the
        // repeated scan of qr reuses a transRandom.
        String random = String.valueOf(System.nanoTime());
        // Point 6001 is not the merchant's 5001, so the reader refuses it with an alert and keeps
        // execution disabled.
        scan(reader, customerQr(reader, "6001", random + "1", 1));
        assertEquals("رقم النقطة غير صحيحة", alertText());
        assertFalse(reader.findViewById(R.id.exec_btn).isEnabled());

        String qr = customerQr(reader, "5001", random + "2", 4); // within qrTimeLife (300 s)
        scan(reader, qr);
        assertTrue(reader.findViewById(R.id.exec_btn).isEnabled());
        // A QR lacking transDate1 disables execution again, which shows that each scan resets the
        // button state.
        scan(reader, customerQr(reader, "5001", random + "4", 1, "transDate1")); // a later field missing
        assertFalse(reader.findViewById(R.id.exec_btn).isEnabled());
        // Scanning the accepted qr again repeats its transRandom, which triggers the replay alert.
        scan(reader, qr);
        assertEquals("لايسمح بقراءة نفس الحركة اكثر من مره", alertText());

        scan(reader, customerQr(reader, "5001", random + "3", 61)); // an hour and a minute old
        // Expiry is reported as a toast, not as an alert dialog.
        assertEquals(" انتهى الوقت المخصص للحركة  ", ShadowToast.getTextOfLatestToast());
        assertFalse(reader.findViewById(R.id.exec_btn).isEnabled());
    }
}
