/*
 * Pins AmountFormatter.toWords to exact expected strings, with one test for whole amounts and one
 * for fractions and for inputs it must turn into the empty string.
 */
package app.billing;

import static app.billing.AmountFormatter.toWords;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** toWords: the typed amount in Arabic words; decimals after "فاصلة"; "" for an empty or unreadable amount. */
public class AmountFormatterTest {

    @Test
    public void wholeAmounts() {
        assertEquals("خمسة", toWords("5"));
        assertEquals("واحد وعشرون", toWords("21"));
        assertEquals("مائة وخمسة عشر", toWords("115"));
        assertEquals("ألفان", toWords("2000"));
        assertEquals("ثلاثة آلاف وخمسمائة", toWords("3500"));
        assertEquals("مليون ومائتان وخمسون ألف", toWords("1250000"));
    }

    @Test
    public void decimalsEmptyAndUnreadable() {
        // These two show the fraction read digit by digit, with a leading zero kept and a trailing
        // zero dropped.
        assertEquals("اثنا عشر فاصلة خمسة", toWords("12.50"));
        assertEquals("صفر فاصلة صفر خمسة", toWords("0.05"));
        assertEquals("سبعة", toWords("7."));
        assertEquals("", toWords(""));
        assertEquals("", toWords("1,000"));
    }
}
