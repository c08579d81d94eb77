/*
 * Checks that the Intent from a transfer's PIN dialog opens ResultActivity, and that the screen
 * shows the server message, the reference, and a success or error image chosen by the outcome.
 */
package com.zaltezo.murisimobile;

import android.content.Intent;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ResultTest extends WalletAppBase {

    private static ResultActivity show(Intent result) {
        // The target class is asserted before launch, so an Intent aimed at another screen fails
        // here.
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        return Robolectric.buildActivity(ResultActivity.class, result).setup().get();
    }

    private static int image(ResultActivity screen) {
        // getCreatedFromResId gives the resource id the drawable was made from, for comparison
        // with the mipmap ids.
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
        // A refused transfer has an empty reference and shows the error image.
        assertEquals("", text(refused, R.id.desc));
        assertEquals(R.mipmap.error, image(refused));
    }
}
