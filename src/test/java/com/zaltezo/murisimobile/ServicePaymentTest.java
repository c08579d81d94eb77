/*
 * Tests ServPaidActivity, reached from item 2 of the customer home grid. spinner_serv picks the
 * service: 0 is service 16 (bundles), 1 is service 23, 2 is landline and 3 is electricity. Each
 * service has its own prefix, length, amount and tax rules. Typing a mobile number triggers a line
 * lookup that fills the line type, balance and unit spinner. ok validates the input, shows a PIN
 * dialog whose message pinMessage reads, and confirmPin returns the result Intent;
 * PaymentHelper.currentDialog holds the dialog shown last, which the query test follows.
 */
package com.zaltezo.murisimobile;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.billing.PaymentHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import walletserver.WalletServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServicePaymentTest extends WalletAppBase {

    /** Logs cust1 in and opens the customer grid's item 2 as the home screen does. */
    private ServPaidActivity open() {
        login("cust1", "Pass1111", "771000001");
        MainActivity home = home();
        ((GridView) home.findViewById(R.id.gridview)).performItemClick(null, 1, 2);
        return Robolectric.buildActivity(ServPaidActivity.class, nextStarted(home)).setup().get();
    }

    @Test
    public void paysAFreeAmountAndAUnitAfterTheLineLookup() {
        ServPaidActivity screen = open();
        select(screen, R.id.spinner_serv, 2); // landline: free amount, prefix 01, 8 digits
        // Prefix 01 with 8 digits in total fits the landline rule.
        type(screen, R.id.to, "01234567");
        type(screen, R.id.amt, "5000");
        screen.findViewById(R.id.ok_button).performClick();
        Intent result = confirmPin(screen, "1111");
        assertEquals("1", result.getStringExtra("stats"));

        select(screen, R.id.spinner_serv, 0); // service 16: bundles
        // Switching to service 16 prefills the "77" prefix.
        assertEquals("77", text(screen, R.id.to));
        type(screen, R.id.to, "771234567"); // a prepaid line
        // The line lookup is asynchronous; the test waits for the line type before reading.
        waitFor(() -> text(screen, R.id.mobilType).length() > 0);
        assertEquals("نوع الخط : دفع مسبق", text(screen, R.id.mobilType));
        assertEquals("رصيد الخط : 350", text(screen, R.id.mobilBal));
        Spinner units = screen.findViewById(R.id.spinner_amnt);
        // The unit list holds 2 entries for this prepaid line, with the bundle at position 1.
        assertEquals(2, units.getCount()); // the postpaid bundle is left out
        assertEquals("باقة انترنت 1 جيجا - 1200 ريال", units.getItemAtPosition(1));
        select(screen, R.id.spinner_amnt, 1);
        screen.findViewById(R.id.ok_button).performClick();
        // The amount appears as a double, 1200.0.
        assertTrue(pinMessage().startsWith("سيتم السداد بمبلغ 1200.0"));
        result = confirmPin(screen, "1111");
        assertEquals("1", result.getStringExtra("stats"));
        // The success message names the paid line.
        assertTrue(result.getStringExtra("msg").contains("771234567"));
    }

    @Test
    public void mainPayChargesTheAdvanceAndPayAndActivateWorksFromService16() {
        ServPaidActivity screen = open();
        select(screen, R.id.spinner_serv, 1); // service 23
        type(screen, R.id.to, "772345678"); // postpaid, owes an advance of 120
        waitFor(() -> text(screen, R.id.mobilType).length() > 0);
        assertEquals("نوع الخط : فوترة", text(screen, R.id.mobilType));
        assertEquals("باقة فوترة الشهرية - 4000 ريال", ((Spinner) screen.findViewById(R.id.spinner_amnt)).getSelectedItem());
        // checkSolfa queries the line's advance through a PIN dialog; the reply reports 120 owed.
        screen.findViewById(R.id.checkSolfa).performClick();
        assertEquals("الرقم متسلف بمبلغ 120", confirmPin(screen, "1111").getStringExtra("msg"));

        double before = WalletServer.balance("1000101");
        screen.findViewById(R.id.ok_button).performClick();
        assertTrue(pinMessage().contains("بالاضافة لمبلغ السلفة"));
        Intent result = confirmPin(screen, "1111");
        assertTrue(result.getStringExtra("msg").endsWith("مع خصم السلفة 120"));
        // Paying charges the 4000 bundle plus the 120 advance: 4120 in all.
        assertEquals(before - 4120, WalletServer.balance("1000101"), 0.001);
        screen.findViewById(R.id.checkSolfa).performClick();
        // After payment, the line no longer owes an advance.
        assertEquals("الرقم غير متسلف", confirmPin(screen, "1111").getStringExtra("msg"));

        select(screen, R.id.spinner_serv, 0); // service 16: bundles
        type(screen, R.id.to, "771234567");
        // The test waits for the unit list to load before selecting position 1.
        waitFor(() -> ((Spinner) screen.findViewById(R.id.spinner_amnt)).getCount() == 2);
        select(screen, R.id.spinner_amnt, 1);
        screen.findViewById(R.id.paidWithEnabl).performClick();
        assertTrue(pinMessage().startsWith(" سيتم السداد والتفعيل بمبلغ 1200.0"));
        assertEquals("1", confirmPin(screen, "1111").getStringExtra("stats"));
        // The paid-and-activated bundle takes a further 1200.
        assertEquals(before - 4120 - 1200, WalletServer.balance("1000101"), 0.001);
    }

    @Test
    public void queryButtonShowsTheLineBalance() {
        ServPaidActivity screen = open();
        select(screen, R.id.spinner_serv, 2);
        type(screen, R.id.to, "01234567");
        screen.findViewById(R.id.qury_button).performClick();
        // The query first asks for the PIN through PaymentHelper.currentDialog.
        AlertDialog pin = PaymentHelper.currentDialog;
        ((EditText) pin.findViewById(R.id.pin)).setText("1111");
        clickPositive(pin);
        // The balance dialog replaces the PIN dialog as currentDialog.
        waitFor(() -> PaymentHelper.currentDialog != pin);
        AlertDialog balance = PaymentHelper.currentDialog;
        assertEquals("4500", ((TextView) balance.findViewById(R.id.current_bal)).getText().toString());
        assertEquals("معلومات الهاتف الثابت", ((TextView) balance.findViewById(R.id.query_title)).getText().toString());
        // With another alert shown over it, the balance dialog's okay button must still close it.
        PaymentHelper.showAlert(screen, "رقم الهاتف غير صحيح"); // another alert over it
        balance.findViewById(R.id.btn_okay).performClick();
        assertFalse(balance.isShowing());
    }

    @Test
    public void infoMenuWithoutTheServicesEntryOpensEmpty() {
        ServPaidActivity screen = open();
        // servInfo holds only INFO-1, so the services entry is missing; the dialog opens with the
        // screen's title anyway.
        prefs().put("servInfo", "[{\"INFO-1\": []}]");
        shadowOf(screen).clickMenuItem(R.id.info_icon);
        assertEquals(screen.getString(R.string.servicePaidTitleE),
                ((TextView) PaymentHelper.currentDialog.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void contactPickerKeepsTheLastNineDigits() {
        addContact("Ali Saleh", "+967 77-123-4567"); // stored with its country code
        ServPaidActivity screen = open();
        select(screen, R.id.spinner_serv, 2);
        screen.findViewById(R.id.conSearch).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = picker.findViewById(R.id.list_view);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 1);
        // The number's digits are 967771234567, and the last nine are 771234567. The landline
        // field keeps 8 of them, giving 77123456.
        assertEquals("77123456", text(screen, R.id.to)); // the landline field keeps 8
        assertEquals("Ali Saleh", text(screen, R.id.contctName));
        assertTrue(!picker.isShowing());
    }

    @Test
    public void prefixLengthAndAmountChecksAndSaleTax() {
        ServPaidActivity screen = open();
        select(screen, R.id.spinner_serv, 2);
        type(screen, R.id.to, "02234567");
        screen.findViewById(R.id.ok_button).performClick();
        // Prefix 02 fails; the query button reports the same input with its own message.
        assertEquals("رقم الهاتف غير صحيح", alertText());
        screen.findViewById(R.id.qury_button).performClick();
        assertEquals("رقم المشترك غير صحيح", alertText());
        // 7 digits, one short of the landline length.
        type(screen, R.id.to, "0123456");
        screen.findViewById(R.id.ok_button).performClick();
        assertEquals("رقم الهاتف غير صحيح", alertText());
        type(screen, R.id.to, "01234567");
        screen.findViewById(R.id.ok_button).performClick();
        assertEquals("يجب ادخال المبلغ", alertText());

        select(screen, R.id.spinner_serv, 3); // electricity: no prefix, 2% sales tax
        type(screen, R.id.to, "12345678");
        type(screen, R.id.amt, "1000");
        screen.findViewById(R.id.ok_button).performClick();
        // 1000 plus 2% sales tax is 1020.0.
        assertTrue(pinMessage().startsWith("سيتم السداد بمبلغ 1020.0"));
        Intent result = confirmPin(screen, "1111");
        assertEquals("1", result.getStringExtra("stats"));
    }
}
