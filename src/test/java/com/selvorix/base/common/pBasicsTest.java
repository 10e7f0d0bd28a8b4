/*
 * Fixes how pBasics rounds money amounts and how it converts dates. The dates cover the local
 * yyyyMMddHHmmss database field in both directions, UTC fields, and RFC 3339 strings with
 * fractional seconds and offsets.
 */
package com.selvorix.base.common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Amounts and dates as the tickets and the database store them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class pBasicsTest {

    @Test
    public void roundsAmountsHalfUp() {
        // Delta 0 demands exact doubles. 1.005 must round to 1.01 even though its binary value
        // lies just below 1.005, so plain half-up on the raw double would not be enough.
        assertEquals(10.13, pBasics.roundd(10.125, 2), 0);
        assertEquals(10.12, pBasics.roundd(10.124, 2), 0);
        assertEquals(1.01, pBasics.roundd(1.005, 2), 0);
        assertEquals(3.0, pBasics.roundd(2.5, 0), 0);
    }

    @Test
    public void databaseDateFieldsRoundTripAndShortFieldsAreCompleted() {
        // This changes the default time zone for the whole JVM. The local-field checks below
        // depend on it because those fields carry no zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Madrid"));
        Calendar c = Calendar.getInstance();
        // clear() zeroes the milliseconds, so the round trip compares equal instants.
        c.clear();
        c.set(2024, Calendar.MARCH, 9, 7, 5, 3);
        Date date = c.getTime();

        String field = pBasics.getFieldFromDate(date);

        assertEquals("20240309070503", field);
        assertEquals(date, pBasics.getDateFromField(field));
        c.set(2024, Calendar.MARCH, 9, 0, 0, 0);
        // An eight-digit field is completed as local midnight of that day.
        assertEquals(c.getTime(), pBasics.getDateFromField("20240309"));
        assertNull(pBasics.getDateFromField(null));
    }

    @Test
    public void utcFieldsAreReadAsUtc() {
        // 2024-01-02 03:04:05 UTC is 1704067200 s for 2024-01-01, plus 86400 + 10800 + 245 s,
        // which gives 1704164645 s, or 1704164645000 ms.
        assertEquals(1704164645000L, pBasics.getDateFromUtcField("20240102030405").getTime());
        assertNull(pBasics.getDateFromUtcField(""));
    }

    @Test
    public void rfc3339DatesWithMicrosecondsKeepTheirMilliseconds() {
        // The microseconds 123456 are cut to 123 ms, and 04:04:05+01:00 is the same instant as
        // 03:04:05Z.
        assertEquals(1704164645123L, pBasics.getDateFromRFC3339("2024-01-02T03:04:05.123456Z").getTime());
        assertEquals(1704164645123L, pBasics.getDateFromRFC3339("2024-01-02T04:04:05.123456+01:00").getTime());
    }
}
