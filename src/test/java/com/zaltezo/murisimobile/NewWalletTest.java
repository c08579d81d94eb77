/*
 * Exercises the agent's new-wallet form in two ways. The first is a valid submission that opens a
 * wallet whose owner then logs in for the first time. The second walks through the order in which
 * the form's checks reject bad input, fixing one field per step so the next check in line is
 * reached. Dates are set through the form's own date pickers, at offsets in whole years from
 * today. The last step stops the test server to reach the connection-error path.
 */
package com.zaltezo.murisimobile;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.RadioGroup;

import app.billing.PaymentHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import walletserver.WalletServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewWalletTest extends WalletAppBase {

    /** agent1 logs in and opens "new wallet" from the drawer. */
    private AddAccActivity openForm() {
        login("agent1", "Pass4444", "771000004");
        return openFromDrawer(home(), R.id.addAcc, AddAccActivity.class);
    }

    /** Picks the day that lies the given years from today in the picker the field opens. */
    private static void pick(Activity form, int field, int years) {
        // For example, years -30 gives the same day thirty years ago. Calendar.MONTH is zero-based
        // and is passed on as is, as DatePicker expects.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.YEAR, years);
        pickDate(form, field, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void agentOpensAWalletWhoseFirstLoginAsksToRegister() {
        AddAccActivity form = openForm();
        type(form, R.id.account_name, "فهد ناصر الحميري");
        type(form, R.id.addrs, "صنعاء - حدة");
        ((RadioGroup) form.findViewById(R.id.gendr)).getChildAt(0).performClick();
        pick(form, R.id.dob_date, -30);
        type(form, R.id.dob_plc, "صنعاء");
        type(form, R.id.id_no, "01010101010"); // the first ID type takes 11
        type(form, R.id.Tra_Notes, "صنعاء");
        pick(form, R.id.IssueDate, -2);
        pick(form, R.id.ExpDate, 5);
        type(form, R.id.Tra_mobile, "779000111");
        // Kept so the wait below ends only when the server's reply puts up a new dialog, not on
        // one already showing.
        AlertDialog before = PaymentHelper.currentDialog;
        form.findViewById(R.id.ok_button).performClick();
        waitFor(() -> PaymentHelper.currentDialog != before);
        assertTrue(alertText().startsWith("تم فتح المحفظة بنجاح"));
        // After a successful opening, OK stays disabled.
        assertFalse(form.findViewById(R.id.ok_button).isEnabled());

        // The new password is taken from the last message the server sent to the new mobile, by
        // capturing the digits after "Password: ".
        String password = WalletServer.lastMessage("779000111").replaceAll(".*Password: (\\d+).*", "$1");
        assertNotEquals("6776", WalletServer.lastMessage("779000111").replaceAll(".*PIN: (\\d+).*", "$1")); // no PIN known to all
        LogIn logIn = Robolectric.buildActivity(LogIn.class).setup().get();
        type(logIn, R.id.uName, "779000111");
        type(logIn, R.id.uPass, password);
        // Remembered so the wait can tell a newly shown alert from a dialog shown earlier.
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        logIn.findViewById(R.id.logIn).performClick();
        // Login ends either in a started activity or in a new alert, and only the alert case needs
        // the positive click below.
        waitFor(() -> shadowOf(logIn).peekNextStartedActivity() != null
                || (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != shown));
        if (shadowOf(logIn).peekNextStartedActivity() == null) {
            clickPositive(ShadowDialog.getLatestDialog()); // drop the earlier user's sign-in data on this phone
        }
        Intent next = nextStarted(logIn);
        // A new wallet's first login goes to RegisActivity, with the user name passed in the "us"
        // extra.
        assertEquals(RegisActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("779000111", next.getStringExtra("us"));
    }

    @Test
    public void formChecksRunInOrder() {
        AddAccActivity form = openForm();
        form.findViewById(R.id.new_button).performClick();
        type(form, R.id.account_name, "فهد ناصر");
        // A two-word name fails the name check, and so does a name containing digits. The
        // three-word name below passes.
        submitAndExpect(form, "   يجب ادخال اسم العميل بشكل صحيح");
        type(form, R.id.account_name, "فهد ناصر 2020");
        submitAndExpect(form, "   يجب ادخال اسم العميل بشكل صحيح");
        type(form, R.id.account_name, "فهد ناصر الحميري");
        submitAndExpect(form, "   يجب ادخال عنوان العميل");
        type(form, R.id.addrs, "صنعاء");
        submitAndExpect(form, "   يجب اختيار جنس العميل");
        ((RadioGroup) form.findViewById(R.id.gendr)).getChildAt(1).performClick();
        submitAndExpect(form, "   يجب ادخال تاريخ ومكان الميلاد");
        // A birth date a year ahead, an issue date ahead and an expiry date in the past are set
        // here. They pass the presence checks, so the later date checks can each be reached in
        // turn.
        pick(form, R.id.dob_date, 1);
        type(form, R.id.dob_plc, "عدن");
        submitAndExpect(form, "   يجب ادخال بيانات الهوية");
        // A four-digit ID fails the length check. The 11-digit ID below passes.
        type(form, R.id.id_no, "0101");
        type(form, R.id.Tra_Notes, "عدن");
        pick(form, R.id.IssueDate, 1);
        pick(form, R.id.ExpDate, -1);
        submitAndExpect(form, "  طول وثيقة العميل غير صحيحه ");
        type(form, R.id.id_no, "01010101010");
        submitAndExpect(form, "   يجب ادخال موبايل العميل بشكل صحيح");
        // A number with a different leading prefix is still rejected by the mobile check.
        type(form, R.id.Tra_mobile, "669000111");
        submitAndExpect(form, "   يجب ادخال موبايل العميل بشكل صحيح");
        // This mobile already belongs to a wallet. It passes every local check and is refused only
        // by the server.
        type(form, R.id.Tra_mobile, "771000001");
        submitAndExpect(form, "  تاكد من ادخال تاريخ اصدار الوثيقة بشكل صحيح ");
        pick(form, R.id.IssueDate, -1);
        submitAndExpect(form, "  تاكد من ادخال تاريخ انتهاء الوثيقة بشكل صحيح ");
        pick(form, R.id.ExpDate, 1);
        submitAndExpect(form, "  تاكد من ادخال تاريخ الميلاد بشكل صحيح ");
        pick(form, R.id.dob_date, -20);
        AlertDialog before = PaymentHelper.currentDialog;
        form.findViewById(R.id.ok_button).performClick();
        waitFor(() -> PaymentHelper.currentDialog != before);
        assertEquals("رقم الموبايل مسجل لمحفظة اخرى", alertText()); // the server refuses a used mobile
        // After a server refusal OK is enabled again, so the form can be sent once more.
        assertTrue(form.findViewById(R.id.ok_button).isEnabled());

        // With the server stopped, sending fails. The connection-error toast must appear and the
        // progress dialog must be closed.
        WalletServer.stop();
        form.findViewById(R.id.ok_button).performClick();
        waitFor(() -> "  يوجد خطا في الاتصال".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.progressDialog.isShowing());
    }
}
