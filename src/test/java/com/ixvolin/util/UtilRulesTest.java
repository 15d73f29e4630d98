/*
 * Checks helpers the screens rely on: the current time joined with a separator gives five fields
 * starting with the year, isBetween for windows that include or exclude the current hour,
 * whole-input matching and null handling in isRegExp, and the MD5 digest as 32 upper-case hex
 * digits.
 */
package com.ixvolin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/** Rules the app's screens rest on: times the lists split, input checks, password digests. */
public class UtilRulesTest {

    @Test
    public void timeWithSeparatorGivesTheFiveFieldsTheNewsListsRead() {
        String[] parts = DateTimeUtil.toDateTimeStringFromNowWithSep("/").split("/");
        assertEquals(5, parts.length);
        assertEquals(new SimpleDateFormat("yyyy").format(new Date()), parts[0]);
    }

    @Test
    public void remindWindowMayCrossMidnight() {
        assertTrue(DateTimeUtil.isBetween("0:00", "23:59"));
        String now = new SimpleDateFormat("H:mm").format(new Date());
        int h = Integer.parseInt(now.split(":")[0]);
        // The window runs from two hours ahead to one hour back and wraps with % 24. At 23:xx it
        // is 1:00 to 22:00, which crosses midnight and excludes the current time.
        String later = ((h + 2) % 24) + ":00";
        String earlier = ((h + 23) % 24) + ":00";
        assertFalse(DateTimeUtil.isBetween(later, earlier));
    }

    @Test
    public void regExpMustMatchTheWholeInput() {
        // "10001a" must fail, so matching a digit prefix alone must not count.
        String ppNumber = "\\b(^\\d+$)\\b";
        assertTrue(ValidateUtil.isRegExp("10001", ppNumber));
        assertFalse(ValidateUtil.isRegExp("10001a", ppNumber));
        String password = "\\b(^[a-zA-Z0-9]{6,32})\\b";
        assertTrue(ValidateUtil.isRegExp("secret1", password));
        // A space must fail, so matching only the leading "secret" must not count as a match.
        assertFalse(ValidateUtil.isRegExp("secret 1", password));
        assertFalse(ValidateUtil.isRegExp(null, password));
    }

    @Test
    public void passwordDigestIsUpperCaseHexOf32() {
        assertEquals("5D41402ABC4B2A76B9719D911017C592", new MD5().getMD5ofStrUpperCase("hello"));
    }
}
