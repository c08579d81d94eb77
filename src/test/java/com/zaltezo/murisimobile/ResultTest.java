package com.zaltezo.murisimobile;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ResultTest extends WalletAppBase {

    /** A transfer of 1000 YER to cust2's wallet through the transfer screen, confirmed with the PIN; returns the screen the reply starts. */
    static Intent transfer(String pin) {
        trActivity menu = TransferMenuTest.openMenu();
        ((ListView) menu.findViewById(R.id.list_view)).performItemClick(null, 0, 0);
        ToWActivity screen = Robolectric.buildActivity(ToWActivity.class, nextStarted(menu)).setup().get();
        type(screen, R.id.to, "1000201");
        type(screen, R.id.amt, "1000");
        screen.findViewById(R.id.ok_button).performClick();
        return confirmPin(screen, pin);
    }

    private static ResultActivity show(Intent result) {
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        return Robolectric.buildActivity(ResultActivity.class, result).setup().get();
    }

    private static String text(ResultActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int image(ResultActivity screen) {
        return shadowOf(((ImageView) screen.findViewById(R.id.imageView3)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void pinDialogOpensResultWithMessageReferenceAndErrorImage() {
        login("cust1", "Pass1111", "771000001");
        ResultActivity done = show(transfer("1111"));
        assertEquals("تمت العملية بنجاح: 1000 YER -> 1000201", text(done, R.id.textView2));
        assertTrue(text(done, R.id.desc).matches("\\d+"));   // the transfer's reference
        assertEquals(R.mipmap.paid, image(done));

        ResultActivity refused = show(transfer("9999"));
        assertEquals("الرقم السري غير صحيح", text(refused, R.id.textView2));
        assertEquals("", text(refused, R.id.desc));
        assertEquals(R.mipmap.error, image(refused));
    }
}
