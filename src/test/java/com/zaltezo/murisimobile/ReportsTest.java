/*
 * Tests HistActivity, the transaction history report. The service spinner sets
 * PaymentHelper.serviceId and the date picker writes dd/MM/yyyy into fromD. The search button
 * fills the RecyclerView from the server, after refusing an empty period. Saving as PDF first asks
 * for storage permission; once granted, it writes one page sized to the list into the external
 * "PDF" folder.
 */
package com.zaltezo.murisimobile;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.billing.PaymentHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReportsTest extends WalletAppBase {

    @Test
    public void serviceAndDatesGiveTheHistoryRowsAndThePdf() throws IOException {
        login("cust1", "Pass1111", "771000001");
        ActivityController<HistActivity> screen = Robolectric.buildActivity(HistActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HistActivity.class)).setup();
        HistActivity hist = screen.get();
        ((TextView) hist.findViewById(R.id.fromD)).setText("");
        hist.findViewById(R.id.button).performClick();
        assertEquals("  يرجئ تحديد الفترة ", alertText());

        // Spinner position 2 sets service id "2".
        select(hist, R.id.spinner_list, 2);
        assertEquals("2", PaymentHelper.serviceId); // cash remittances
        pickDate(hist, R.id.fromD, 2025, 0, 1);
        assertEquals("01/01/2025", ((TextView) hist.findViewById(R.id.fromD)).getText().toString());
        hist.findViewById(R.id.button).performClick();
        RecyclerView list = hist.findViewById(R.id.recyclerView1);
        // The adapter is set only when the reply arrives.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = shownRow(list, 0);
        assertEquals("حوالة نقدية", text(row, R.id.srvType));
        assertEquals("محمد علي الحكيمي", text(row, R.id.clnt));
        assertEquals("20000.0", text(row, R.id.amnt));
        assertEquals("2025/01/12 09:30:00", text(row, R.id.d));
        assertEquals("حوالة نقدية 55501234", text(row, R.id.Note));
        // A debit row shows its amount in colorDebt.
        assertEquals(hist.getResources().getColor(R.color.colorDebt), ((TextView) row.findViewById(R.id.amnt)).getCurrentTextColor());

        hist.findViewById(R.id.savpdf).performClick();
        // The permission prompt pauses the screen; the screen must stay open, and no folder may
        // exist before the grant.
        screen.pause(); // the permission dialog
        assertFalse(hist.isFinishing());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "PDF").exists());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The grant is fed back by hand because the test environment does not answer the prompt.
        hist.onRequestPermissionsResult(1, shadowOf(hist).getLastRequestedPermission().requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        screen.resume();
        File[] pdfs = new File(Environment.getExternalStorageDirectory(), "PDF").listFiles();
        assertEquals(1, pdfs.length);
        // The file name ends in an 8-digit date, an underscore, a 6-digit time and ".pdf".
        assertTrue(pdfs[0].getName().matches("EXAMPLEPAY\\d{8}_\\d{6}\\.pdf"));
        String pdf = new String(Files.readAllBytes(pdfs[0].toPath()));
        assertTrue(pdf.startsWith("%PDF-1.4"));
        assertTrue(pdf.contains("/Count 1 "));
        // The page's media box equals the list's width and height in pixels, so the page is drawn
        // at the list's size.
        assertTrue(pdf.contains("/MediaBox [0 0 " + list.getWidth() + " " + list.getHeight() + "]"));
    }
}
