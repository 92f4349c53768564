/*
 * Checks two helpers of ilweolSunTable on a bare instance with no window open: dayOfmonth against
 * the Gregorian leap-year rules, and set_rise against reference twilight times given in minutes
 * after midnight, with two minutes' slack.
 */
package ralvitix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RulesTest {

    private final ilweolSunTable sun = new ilweolSunTable();

    @Test
    void dayOfmonthFollowsGregorianCalendar() {
        // 2000 is divisible by 400, so February has 29 days, while 1900 is divisible by 100 but
        // not by 400 and has 28; these two years tell the full rule apart from a plain
        // divisible-by-four test.
        assertEquals(29, sun.dayOfmonth(2000, 2));
        assertEquals(29, sun.dayOfmonth(2024, 2));
        assertEquals(28, sun.dayOfmonth(1900, 2));
        assertEquals(28, sun.dayOfmonth(2023, 2));
        for (int month : new int[] {4, 6, 9, 11}) {
            assertEquals(30, sun.dayOfmonth(2023, month));
        }
        for (int month : new int[] {1, 3, 5, 7, 8, 10, 12}) {
            assertEquals(31, sun.dayOfmonth(2023, month));
        }
    }

    /** Civil twilight in Seoul (37.5667N 126.9833E), KST, from NOAA's solar equations. */
    @Test
    void setRiseGivesCivilTwilightInKoreanTime() {
        // The last argument 0 asks for the morning time and 1 for the evening time, both in
        // minutes, so 4 * 60 + 39 is 279, meaning 4:39.
        assertNear(4 * 60 + 39, sun.set_rise(37.5667, 126.9833, 2026, 6, 21, 0));
        assertNear(20 * 60 + 27, sun.set_rise(37.5667, 126.9833, 2026, 6, 21, 1));
        assertNear(7 * 60 + 13, sun.set_rise(37.5667, 126.9833, 2026, 12, 21, 0));
        assertNear(17 * 60 + 46, sun.set_rise(37.5667, 126.9833, 2026, 12, 21, 1));
    }

    /**
     * Accepts a difference of up to two minutes either way, so for 279 any result from 277 to 281
     * passes.
     */
    private static void assertNear(int expected, int actual) {
        assertTrue(Math.abs(expected - actual) <= 2, "expected about " + expected + " but was " + actual);
    }
}
