/*
 * Checks and tidies text written in Arabic or Latin letters: one method classifies its characters,
 * the other collapses whitespace.
 */
package app.billing;

public class StringUtils {
    // Returns 0 on two consecutive spaces, 1 if a character is neither space nor Arabic/Latin letter, else 2.
    public static int classifyText(String text) {

        int otherCharFound;
        otherCharFound = 0;
        for (int i = 0; i < text.length(); i++) {
            final char ch = text.charAt(i);
            // The double-space test is reached only while no other character has been seen, so "a#
            // b" returns 1, not 0.
            if (((i > 0) && (text.charAt(i) == ' ')) && text.charAt(i - 1) == ' ') {
                return 0;
            } else if ((ch != ' ') && (ch < 0x0621 || ch > 0x063a) && (ch < 0x0640 || ch > 0x064a) && (ch < 0x0061 || ch > 0x007a) && (ch < 0x0041 || ch > 0x005a)) {
                //not english or arabic
                otherCharFound = 1;
                // Setting i to the length ends the loop so the flag stays 1; without it, a later
                // letter would reset it. For example, "a1b" returns 1, and the empty string
                // returns 2.
                i=text.length();
            }else{
                otherCharFound =0;
            }
        }
        if(otherCharFound==1) {
            return 1;
        }else{
            return 2;
        }
    }

    public static String normalizeSpaces(String text) {
        // Each run of whitespace, tabs and newlines included, becomes one space, so at most one
        // leading and one trailing space remain.
        text = text.replaceAll("\\s+", " ");
        try {
            // Empty input throws at charAt, the exception is caught, and "" is returned. " "
            // becomes "" here, then the next charAt throws and "" is returned.
            if (text.charAt(0) == ' ') {
                text = text.substring(1, text.length());
            }
            if (text.charAt(text.length() - 1) == ' ') {
                text = text.substring(0, text.length() - 1);
            }
        } catch (Exception e) {
        }
        return text;
    }
}
