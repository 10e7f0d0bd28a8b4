/*
 * Robolectric tests for the ISO 8601 text of a Calendar. They check that fromCalendar writes the
 * zone offset with a colon and reads back to the same instant, that toCalendar reads a Z suffix as
 * UTC, and that a bare date is refused with ParseException.
 */
package com.selvorix.base.common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.ParseException;
import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

/** The ISO 8601 dates that the cloud sync sends and reads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ISO8601Test {

    @Test
    public void writesTheZoneOffsetWithAColonAndReadsItBack() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Madrid"));
        Calendar c = Calendar.getInstance();
        // Clearing first drops the current time's milliseconds, so the round-trip check on
        // getTimeInMillis compares exact values.
        c.clear();
        c.set(2024, Calendar.JULY, 5, 13, 45, 30);

        String text = ISO8601.fromCalendar(c);

        assertEquals("2024-07-05T13:45:30+02:00", text);
        assertEquals(c.getTimeInMillis(), ISO8601.toCalendar(text).getTimeInMillis());
    }

    @Test
    public void readsUtcWrittenAsZ() throws Exception {
        Calendar c = ISO8601.toCalendar("2024-01-02T03:04:05Z");

        // Worked out: 2024-01-01T00:00:00Z is 1704067200 s, plus one day (86400 s), plus 03:04:05
        // (11045 s), gives 1704164645 s, which is 1704164645000 ms.
        assertEquals(1704164645000L, c.getTimeInMillis());
    }

    @Test
    public void refusesTextTooShortToHoldAnOffset() {
        assertThrows(ParseException.class, () -> ISO8601.toCalendar("2024-01-02"));
    }
}
