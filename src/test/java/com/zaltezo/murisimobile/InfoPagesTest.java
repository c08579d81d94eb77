/*
 * MyInfoActivity shows four drawer pages: company info, branches, terms and contact. rows idles
 * the main looper and reads each laid-out row as "heading: text". The test checks each page's
 * title and a row, and that the branch search narrows the list and restores it when cleared.
 */
package com.zaltezo.murisimobile;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class InfoPagesTest extends WalletAppBase {

    /** The rows the page shows, as "heading: text". */
    private static List<String> rows(MyInfoActivity page) {
        // Idling first lets adapter updates and filter results posted to the main looper reach the
        // RecyclerView before its children are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = page.findViewById(R.id.recyclerView1);
        List<String> rows = new ArrayList<>();
        // Only the rows laid out as children are read, not every item in the adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.mainDesc)).getText() + ": " + ((TextView) row.findViewById(R.id.dtlDesc)).getText());
        }
        return rows;
    }

    @Test
    public void infoPagesShowTheLoginLists() {
        login("cust1", "Pass1111", "771000001");
        MainActivity home = home();

        MyInfoActivity company = openFromDrawer(home, R.id.compInf, MyInfoActivity.class);
        assertEquals(company.getString(R.string.myInfo), company.getTitle().toString());
        assertEquals("ساعات العمل: من السبت الى الخميس 8 صباحا - 4 عصرا", rows(company).get(1));

        MyInfoActivity branches = openFromDrawer(home, R.id.branches, MyInfoActivity.class);
        assertEquals(branches.getString(R.string.ourBranches), branches.getTitle().toString());
        assertEquals(3, rows(branches).size());
        EditText search = branches.findViewById(R.id.search_text);
        assertEquals(View.VISIBLE, search.getVisibility());
        // Searching for one city leaves only that branch; clearing the text brings back all three.
        search.setText("عدن");
        assertEquals("[فرع عدن: عدن - كريتر - الشارع الرئيسي]", rows(branches).toString());
        search.setText("");
        assertEquals(3, rows(branches).size());

        MyInfoActivity terms = openFromDrawer(home, R.id.termsCond, MyInfoActivity.class);
        assertEquals(terms.getString(R.string.termsCond), terms.getTitle().toString());
        assertEquals("السرية: لا تشارك كلمة المرور او الرقم السري مع احد", rows(terms).get(1));

        MyInfoActivity contact = openFromDrawer(home, R.id.contctUs, MyInfoActivity.class);
        assertEquals(contact.getString(R.string.contctUs), contact.getTitle().toString());
        assertEquals("[الهاتف: 01-000000, البريد: support@wallet.example]", rows(contact).toString());
    }
}
