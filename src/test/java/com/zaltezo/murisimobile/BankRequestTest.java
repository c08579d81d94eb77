/*
 * Covers the customer's requests to the bank. openMenu logs in cust1 and opens the request menu
 * from the drawer. form clicks one of the menu's buttons, builds BankToNon from the intent that
 * button started, and fills the name, amount and purpose fields shared by every kind. submit
 * confirms with PIN 1111 and expects stats "1". The first test sends one request of each of five
 * kinds and then opens the list; the second walks through each kind's field checks in the order
 * the form applies them.
 */
package com.zaltezo.murisimobile;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import app.billing.PaymentHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class BankRequestTest extends WalletAppBase {

    /** cust1 logs in and opens "requests to the bank" from the drawer. */
    private ReqOptionActivity openMenu() {
        login("cust1", "Pass1111", "771000001");
        return openFromDrawer(home(), R.id.bankAccReq, ReqOptionActivity.class);
    }

    /** Opens the request form of the kind the menu button names. */
    private static BankToNon form(ReqOptionActivity menu, int button, String name, String amount, String purpose) {
        // Each call clicks the menu again and builds a fresh form, so one menu activity serves
        // several kinds in a row; the button chosen decides the form's title and which extra
        // fields it checks.
        menu.findViewById(button).performClick();
        BankToNon form = Robolectric.buildActivity(BankToNon.class, nextStarted(menu)).setup().get();
        type(form, R.id.to_account_name, name);
        type(form, R.id.tra_amount, amount);
        type(form, R.id.prpos, purpose);
        return form;
    }

    private static void submit(BankToNon form) {
        form.findViewById(R.id.ok_button).performClick();
        // A successful request ends with stats "1" in the intent the PIN confirmation returns.
        assertEquals("1", confirmPin(form, "1111").getStringExtra("stats"));
    }

    @Test
    public void requestsOfEveryKindAreStoredAndListed() {
        ReqOptionActivity menu = openMenu();
        BankToNon form = form(menu, R.id.toMoheet, "فاطمة احمد علي", "50000", "مصاريف دراسة");
        assertEquals("حواله داخليه", form.getTitle().toString());
        type(form, R.id.Tra_mobile, "773000005");
        type(form, R.id.addrss, "صنعاء");
        submit(form);

        form = form(menu, R.id.externl, "John Smith Brown", "100", "tuition");
        assertEquals("تحويل خارجي", form.getTitle().toString());
        type(form, R.id.Tra_Notes, "Barclays");
        type(form, R.id.swift, "BARCGB22");
        type(form, R.id.Tra_mobile, "GB29 NWBK 6016 1331 9268 19");
        submit(form);

        // The toAcc kind needs only the three common fields.
        submit(form(menu, R.id.toAcc, "شركة النور للتجارة", "20000", "توريد بضاعة"));

        // For the paid kind the name field takes a number, and the person's name goes in
        // Tra_Notes.
        form = form(menu, R.id.paid, "55501234", "20000", "ملاحظات");
        type(form, R.id.Tra_Notes, "محمد علي الحكيمي");
        submit(form);

        // The exch kind also needs a target currency chosen from toCurr and a buy or sell choice
        // before it passes.
        form = form(menu, R.id.exch, "250.5", "1000", "سفر");
        select(form, R.id.toCurr, 1);
        form.findViewById(R.id.buy).performClick();
        submit(form);

        menu.findViewById(R.id.myReq).performClick();
        ReqTransActiviti list = Robolectric.buildActivity(ReqTransActiviti.class, nextStarted(menu)).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView1);
        waitFor(() -> rows.getAdapter() != null && rows.getChildCount() > 0);
        assertEquals(6, rows.getAdapter().getItemCount()); // five new ones and the earlier one
        // Only the first laid-out row is read. Its heading must match the exchange request's
        // label, and the first stored item's code must match the status text.
        assertEquals(" طلب مصارفه  ", ((TextView) rows.getChildAt(0).findViewById(R.id.custName)).getText().toString());
        assertEquals("قيد المراجعة", PaymentHelper.transactionItems.get(0).getCode());
    }

    @Test
    public void formChecksOfEachKind() {
        ReqOptionActivity menu = openMenu();
        BankToNon form = form(menu, R.id.toMoheet, "", "", "");
        // An entirely empty form stops at the all-fields check. Each later step fixes one field so
        // that the next check in order shows its message.
        submitAndExpect(form, "   يجب ادخال كافة البيانات ");
        type(form, R.id.to_account_name, "Ali 2");
        type(form, R.id.tra_amount, "100");
        // "Ali 2" has Latin letters and a digit, so the name-character check fails.
        submitAndExpect(form, form.getString(R.string.nameErr));
        type(form, R.id.to_account_name, "علي");
        // A single short name fails the length check, whose message ends with the minimum, 8.
        submitAndExpect(form, form.getString(R.string.nameLength) + "8");
        type(form, R.id.to_account_name, "علي صالح العمري");
        submitAndExpect(form, "يجب ادخال الغرض من التحويل");
        type(form, R.id.prpos, "مصاريف");
        type(form, R.id.Tra_mobile, "77300");
        submitAndExpect(form, "يجب ادخال موبايل المستفيد بشكل صحيح");

        form = form(menu, R.id.externl, "John Smith Brown", "100", "tuition");
        type(form, R.id.Tra_Notes, "Barclays");
        type(form, R.id.Tra_mobile, "GB29 NWBK 6016 1331 9268 19");
        type(form, R.id.swift, "BAR");
        // A three-character swift value is treated as missing account data. "12345678" has the
        // right length but fails the SWIFT format, and an IBAN written with hyphens fails the IBAN
        // format.
        submitAndExpect(form, "يجب ادخال بيانات حساب المستفيد");
        type(form, R.id.swift, "12345678");
        submitAndExpect(form, " SWIFT Code Format Error ");
        type(form, R.id.swift, "BARCGB22");
        type(form, R.id.Tra_mobile, "GB29-NWBK-6016");
        submitAndExpect(form, " IBAN Format Error ");

        // The paid kind without the person's name in Tra_Notes is refused with the
        // authorised-person message.
        submitAndExpect(form(menu, R.id.paid, "55501234", "100", ""), "يجب ادخال اسم المخول او المستفيد");

        form = form(menu, R.id.exch, "250.5", "1000", "");
        // Submitting before a currency is chosen gives the currency error. Choosing one then
        // reveals the missing buy or sell choice.
        submitAndExpect(form, "1  1  عملة التحويل غير صحيحه");
        select(form, R.id.toCurr, 1);
        submitAndExpect(form, "يجب اختيار نوع المصارفه  بيع - شراء ");
    }
}
