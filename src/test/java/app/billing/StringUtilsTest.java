/*
 * Checks StringUtils.classifyText against short Arabic and Latin samples, and normalizeSpaces
 * against mixed whitespace, blank input and null.
 */
package app.billing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** classifyText: 0 for two spaces in a row, 1 for a character that is neither space nor Arabic/Latin letter, else 2. */
public class StringUtilsTest {

    @Test
    public void arabicAndLatinLettersWithSingleSpacesAre2() {
        assertEquals(2, StringUtils.classifyText("محمد Ali"));
        // An empty string has nothing to reject, so it counts as valid.
        assertEquals(2, StringUtils.classifyText(""));
    }

    @Test
    public void otherCharacterIs1() {
        assertEquals(1, StringUtils.classifyText("Ali5"));
        // An accented letter is not among the accepted letters.
        assertEquals(1, StringUtils.classifyText("é abc"));
        assertEquals(1, StringUtils.classifyText("علي!"));
    }

    @Test
    public void doubleSpaceIs0EvenWithOtherCharactersAfter() {
        assertEquals(0, StringUtils.classifyText("a  b"));
        // Holds both a double space and an unaccepted character, and the double space decides the
        // result.
        assertEquals(0, StringUtils.classifyText("a  é"));
    }

    @Test
    public void normalizeSpacesCollapsesAndTrims() {
        assertEquals("a b", StringUtils.normalizeSpaces("  a\t b "));
        // Newlines count as whitespace too, and a run of them becomes one space.
        assertEquals("علي محمد", StringUtils.normalizeSpaces("علي\n\nمحمد"));
    }

    @Test
    public void normalizeSpacesOfBlankIsEmpty() {
        assertEquals("", StringUtils.normalizeSpaces(""));
        assertEquals("", StringUtils.normalizeSpaces(" \t "));
    }

    @Test(expected = NullPointerException.class)
    public void normalizeSpacesOfNullThrows() {
        StringUtils.normalizeSpaces(null);
    }
}
