/*
 * Covers the agent's remittance list in three ways: the real screen reached from the drawer and
 * its first row, the progress dialog closing when the screen is left early, and the adapter on its
 * own showing a cancelled row. Rows are checked through their views, and the status icon is read
 * back as the mipmap resource it was created from.
 */
package com.zaltezo.murisimobile;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import app.billing.TransactionAdapter;
import app.billing.TransactionItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyTransactionTest extends WalletAppBase {

    private static int icon(View row) {
        // Robolectric's drawable shadow records the resource id a drawable was loaded from, which
        // lets the icon be compared with R.mipmap ids.
        return shadowOf(((ImageView) row.findViewById(R.id.imageView2)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsTheAgentsRemittances() {
        login("agent1", "Pass4444", "771000004");
        MyTransaction screen = openFromDrawer(home(), R.id.myTransactions, MyTransaction.class);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // The adapter is set only once the server's reply has been handled, so its absence means
        // the list is still loading.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = shownRow(list, 0);
        assertEquals("علي صالح العمري", text(row, R.id.custName));
        assertEquals("773000002", text(row, R.id.Mbbile));
        assertEquals("15000.0", text(row, R.id.amnt));
        assertEquals("2025/01/10 11:00:00", text(row, R.id.trnsDate));
        assertEquals("55509876", text(row, R.id.RemitCode));
        assertEquals(R.mipmap.paid, icon(row));
        assertTrue(row.findViewById(R.id.actionButton).isEnabled());
    }

    @Test
    public void leavingWhileLoadingDismissesTheDialog() {
        login("agent1", "Pass4444", "771000004");
        // Built without setup() and without idling the looper, so the request is still pending
        // when pause runs.
        ActivityController<MyTransaction> screen = Robolectric.buildActivity(MyTransaction.class).create().start().resume();
        assertTrue(screen.get().progressDialog.isShowing());
        screen.pause(); // the main looper has not run: the reply is not in yet
        assertFalse(screen.get().progressDialog.isShowing());
    }

    @Test
    public void cancelledRemittanceRowDisablesItsButton() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        // The adapter is tested alone with one hand-made item, so no server or login is needed.
        // This item's values must select the cancel icon and a disabled action button.
        list.setAdapter(new TransactionAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(new TransactionItem("7000009", "سالم احمد الصبري",
                10000, 100, "حوالة نقدية", "2025/02/01 10:00:00", "55507777", 2, 2, "773000009"))));
        View row = shownRow(list, 0);
        assertEquals(R.mipmap.cancel, icon(row));
        assertFalse(row.findViewById(R.id.actionButton).isEnabled());
    }
}
