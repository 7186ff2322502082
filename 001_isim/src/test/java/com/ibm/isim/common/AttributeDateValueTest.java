/*
 * Tests that AttributeDateValue reads generalized time strings and Dates in GMT, writes and
 * compares them to the minute, pads its fields and rejects malformed text. The whole class runs
 * with the default zone set to Asia/Tokyo, nine hours from GMT, so any use of the default zone
 * would shift the expected instants.
 */
package com.ibm.isim.common;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Instant;
import java.util.Date;
import java.util.TimeZone;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Generalized time strings are read and written in GMT whatever the default zone, so the tests
 * run in a zone far from GMT.
 */
class AttributeDateValueTest {
    /**
     * Holds the zone found before the tests; restore() puts it back so later test classes see the
     * usual default.
     */
    private static TimeZone saved;

    @BeforeAll
    static void farFromGmt() {
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
    }

    @AfterAll
    static void restore() {
        TimeZone.setDefault(saved);
    }

    /**
     * Instant.parse of an ISO string ending in Z gives epoch milliseconds that do not depend on
     * the default zone, which makes it the reference for every expected instant.
     */
    private static long gmt(String iso) {
        return Instant.parse(iso).toEpochMilli();
    }

    @Test
    void readsTheFieldsInGmtAndWritesThemBackWithoutSeconds() {
        // With false, the fourteen-digit string keeps its 59 seconds: getTime equals 23:59:59 GMT.
        AttributeDateValue d = new AttributeDateValue("20041231235959Z", false);
        assertEquals(gmt("2004-12-31T23:59:59Z"), d.getTime());
        assertEquals(d, new AttributeDateValue(2004, 12, 31, 23, 59, 59));
        assertEquals("2004", d.getYYYY());
        assertEquals("04", d.getYY());
        assertEquals("12", d.getMM());
        assertEquals("31", d.getDD());
        assertEquals("23", d.gethh());
        assertEquals("59", d.getmm());
        assertEquals("200412312359Z", d.toString());
        // an instant read in GMT, not in the default zone
        assertEquals("200501010000Z", new AttributeDateValue(new Date(gmt("2005-01-01T00:00:30Z"))).toString());
    }

    @Test
    void secondsAreReadOnlyWhenAskedForAndPresent() {
        // The three cases below all come out at 23:59:00: the one-argument form, the true flag,
        // and a twelve-digit string with no seconds.
        long minute = gmt("2004-12-31T23:59:00Z");
        assertEquals(minute, new AttributeDateValue("20041231235959Z").getTime());
        assertEquals(minute, new AttributeDateValue("20041231235959Z", true).getTime());
        assertEquals(minute, new AttributeDateValue("200412312359Z", false).getTime());
    }

    @Test
    void fieldsArePaddedToTwoDigitsAndMonthZeroIsJanuary() {
        // Every field is below ten, so each getter has to add a leading zero.
        AttributeDateValue d = new AttributeDateValue("20050102030405Z", false);
        assertEquals("01", d.getMM());
        assertEquals("02", d.getDD());
        assertEquals("03", d.gethh());
        assertEquals("04", d.getmm());
        assertEquals("200501020304Z", d.toString());
        // A month of 00 gives the same text as month 01.
        assertEquals("200501020304Z", new AttributeDateValue("200500020304Z").toString());
    }

    @Test
    void rejectsShortNullAndNonDigitStrings() {
        // Eleven characters, shorter than the twelve digits up to the minute, is an
        // IllegalArgumentException, as is null; letters in a field give a NumberFormatException.
        assertThrows(IllegalArgumentException.class, () -> new AttributeDateValue("20041231235"));
        assertThrows(IllegalArgumentException.class, () -> new AttributeDateValue((String) null, false));
        assertThrows(NumberFormatException.class, () -> new AttributeDateValue("2004AB31235959Z"));
    }

    @Test
    void equalityIsToTheMinute() {
        // 23:59:01 and 23:59:58 fall in one minute, so they are equal with one hash; 23:58:59 is
        // two seconds from a but in another minute.
        AttributeDateValue a = new AttributeDateValue(gmt("2004-12-31T23:59:01Z"));
        AttributeDateValue b = new AttributeDateValue(gmt("2004-12-31T23:59:58Z"));
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertNotEquals(a, new AttributeDateValue(gmt("2004-12-31T23:58:59Z")));
        assertNotEquals(a, new Date(a.getTime()));
    }
}
