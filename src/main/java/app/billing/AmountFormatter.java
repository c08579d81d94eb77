/*
 * Turns a decimal string of ASCII digits into Arabic number words. toWords checks and splits the
 * text. wholeWords breaks an integer into groups of three digits, lowest first, and names each
 * group's scale. groupWords spells one group from 0 to 999. The fraction is spelled as an integer
 * of its own, with one صفر for each leading zero, so the digits after the point are read as a
 * number.
 */
package app.billing;

/**
 * The typed amount in Arabic words, as the screens show it beside the currency. An empty or
 * unreadable amount gives "". Decimals are read after "فاصلة".
 */
public class AmountFormatter {
    static final String[] ONES = {"", "واحد", "اثنان", "ثلاثة", "أربعة", "خمسة", "ستة", "سبعة", "ثمانية", "تسعة"};
    static final String[] TEENS = {"عشرة", "أحد عشر", "اثنا عشر", "ثلاثة عشر", "أربعة عشر", "خمسة عشر", "ستة عشر", "سبعة عشر", "ثمانية عشر", "تسعة عشر"};
    /**
     * Entries 0 and 1 are never read, because groupWords sends 0 to 19 to ONES and TEENS.
     */
    static final String[] TENS = {"", "", "عشرون", "ثلاثون", "أربعون", "خمسون", "ستون", "سبعون", "ثمانون", "تسعون"};
    static final String[] HUNDREDS = {"", "مائة", "مائتان", "ثلاثمائة", "أربعمائة", "خمسمائة", "ستمائة", "سبعمائة", "ثمانمائة", "تسعمائة"};
    // singular, dual, plural (3 to 10) for thousand, million, billion, trillion
    static final String[][] SCALES = {
            {"ألف", "ألفان", "آلاف"},
            {"مليون", "مليونان", "ملايين"},
            {"مليار", "ملياران", "مليارات"},
            {"ترليون", "ترليونان", "ترليونات"}
    };

    public static String toWords(String amount) {
        if (amount == null) return "";
        String text = amount.trim();
        // A lone point is rejected, but "5." and ".5" pass, and \\d matches only ASCII digits
        // here.
        if (text.length() == 0 || !text.matches("\\d*(\\.\\d*)?") || text.equals(".")) return "";
        String[] parts = text.split("\\.", -1);
        String whole = parts[0].replaceFirst("^0+", "");
        // Fifteen digits fill five groups of three: the lowest group plus the four scales in
        // SCALES.
        if (whole.length() > 15) return "";
        String words = whole.length() == 0 ? "صفر" : wholeWords(Long.parseLong(whole));
        // Runs only if the fraction has a nonzero digit, so "1.00" gives just the whole words.
        if (parts.length > 1 && parts[1].replaceAll("0", "").length() > 0) {
            String fraction = parts[1].replaceFirst("0+$", "");
            StringBuilder sb = new StringBuilder();
            int i = 0;
            // Stops before the string ends, since trailing zeros were cut and a nonzero digit
            // remains. For example, "1.05" keeps "05", adds one صفر, then spells five.
            while (fraction.charAt(i) == '0') {
                sb.append("صفر ");
                i++;
            }
            if (fraction.length() - i > 15) return "";
            words = words + " فاصلة " + sb + wholeWords(Long.parseLong(fraction.substring(i)));
        }
        return words;
    }

    static String wholeWords(long n) {
        if (n == 0) return "صفر";
        String result = groupWords((int) (n % 1000));
        n = n / 1000;
        for (int scale = 0; n > 0; scale++, n = n / 1000) {
            int g = (int) (n % 1000);
            if (g == 0) continue;
            String part;
            // One or two of a scale are the bare singular or dual word. Counts ending in 3 to 10
            // take the plural, and all others the singular, so 3000 gives ثلاثة آلاف and 11000
            // gives أحد عشر ألف.
            if (g == 1) part = SCALES[scale][0];
            else if (g == 2) part = SCALES[scale][1];
            else if (g % 100 >= 3 && g % 100 <= 10) part = groupWords(g) + " " + SCALES[scale][2];
            else part = groupWords(g) + " " + SCALES[scale][0];
            // Higher groups go in front: 2500 first builds خمسمائة, then ألفان وخمسمائة.
            result = result.length() == 0 ? part : part + " و" + result;
        }
        return result;
    }

    static String groupWords(int n) {
        int r = n % 100;
        String rest;
        if (r < 10) rest = ONES[r];
        else if (r < 20) rest = TEENS[r - 10];
        else if (r % 10 == 0) rest = TENS[r / 10];
        else rest = ONES[r % 10] + " و" + TENS[r / 10];
        String hundreds = HUNDREDS[n / 100];
        if (hundreds.length() == 0) return rest;
        return rest.length() == 0 ? hundreds : hundreds + " و" + rest;
    }
}
