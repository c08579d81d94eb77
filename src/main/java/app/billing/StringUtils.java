package app.billing;

public class StringUtils {
    // Returns 0 on two consecutive spaces, 1 if a character is neither space nor Arabic/Latin letter, else 2.
    public static int classifyText(String text) {

        int isArabicOrEnglish;
        isArabicOrEnglish = 0;
        for (int i = 0; i < text.length(); i++) {
            final char c2 = text.toString().charAt(i);
            // The double-space check runs before the character test, so "a  é" returns 0, not 1.
            if (((i > 0) && (text.toString().charAt(i) == ' ')) && text.toString().charAt(i - 1) == ' ') {
                return 0;
            } else if ((c2 != ' ') && (c2 < 0x0621 || c2 > 0x063a) && (c2 < 0x0640 || c2 > 0x064a) && (c2 < 0x0061 || c2 > 0x007a) && (c2 < 0x0041 || c2 > 0x005a)) {
                //not english or arabic
                isArabicOrEnglish = 1;
                // Moving i to the end stops the loop after this pass, so the flag stays 1 and a
                // later letter can't reset it.
                i=text.length();
            }else{
                isArabicOrEnglish =0;
            }
        }
        // An empty string never enters the loop and returns 2.
        if(isArabicOrEnglish==1) {
            return 1;
        }else{
            return 2;
        }
    }

    public static String normalizeSpaces(String textString) {
        // A null input throws here, outside the try block.
        textString = textString.replaceAll("\\s+", " ");
        // An empty or all-blank input makes charAt fail here; the exception is swallowed and "" is
        // returned. For example, "  a\t b " becomes " a b ", then "a b".
        try {
            if (textString.toString().charAt(0) == ' ') {
                textString = textString.substring(1, textString.length());
            }
            if (textString.toString().charAt(textString.length() - 1) == ' ') {
                textString = textString.substring(0, textString.length() - 1);
            }
        } catch (Exception e) {
        }
        return textString;
    }
}
