/*
 * Checks that each row of the transfer menu starts its own screen, in row order, and that in
 * offline mode the menu shrinks to four rows with the mobile-to-bank transfer last.
 */
package com.zaltezo.murisimobile;

import android.widget.ListView;
import android.widget.TextView;

import app.billing.PaymentHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TransferMenuTest extends WalletAppBase {

    @Test
    public void rowsStartTheirScreens() {
        login("cust1", "Pass1111", "771000001");
        trActivity menu = openTransferMenu();
        ListView list = menu.findViewById(R.id.list_view);
        assertEquals("تحويل الى حساب موبايل", ((TextView) list.getChildAt(0).findViewById(R.id.srv_name)).getText().toString());
        List<String> screens = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null view with position and id both i; each click queues one started Intent, which
            // started() takes off the queue, so screens keeps the row order.
            list.performItemClick(null, i, i);
            screens.add(started(menu));
        }
        assertEquals(Arrays.asList("ToWActivity", "toNonAcc", "TransAccActivity:1", "TransAccActivity:2", "CanclActivity:3",
                "CanclActivity:1"), screens);

        PaymentHelper.connectionMode = "offline";   // as the offline login leaves it
        // openTransferMenu builds a new home screen and menu, so the rows are made again under the
        // offline mode.
        ListView offline = openTransferMenu().findViewById(R.id.list_view);
        assertEquals(4, offline.getAdapter().getCount());
        assertEquals("تحويل من الموبايل للحساب المصرفي", ((TextView) offline.getChildAt(3).findViewById(R.id.srv_name)).getText().toString());
    }
}
