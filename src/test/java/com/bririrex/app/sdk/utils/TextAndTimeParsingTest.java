/*
 * Pins the default zone to GMT+08:00 and checks that TimeUtils parses several time text forms to
 * the same epoch millis and turns bad text into 0. It also checks formatting in local time or UTC,
 * finding midnight, and counting day gaps. The saved zone is restored in finally so later tests
 * keep their own zone.
 */
package com.bririrex.app.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TextAndTimeParsingTest {

    @Test
    public void timeTextsParseAndFormatInTheChosenZone() {
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        try {
            long t = TimeUtils.getTimeFromTimeStr("2021-03-04 05:06:07");
            assertEquals(t, TimeUtils.getTimeFromTimeStr("20210304050607"));
            assertEquals(t, TimeUtils.getTimeFromTimeStr("2021/03/04 05:06:07"));
            // A ten-digit text is read as epoch seconds and scaled to milliseconds.
            assertEquals(1614805567000L, TimeUtils.getTimeFromTimeStr("1614805567"));
            assertEquals(0, TimeUtils.getTimeFromTimeStr("yesterday"));
            // A month, day and hour out of range give 0, so the parse is not lenient.
            assertEquals(0, TimeUtils.getTimeFromTimeStr("2021-13-40 99:00:00"));

            assertEquals("2021-03-04 05:06:07", TimeUtils.formatFull(t, true));
            // false formats in UTC: eight hours before the local text, which crosses into the
            // previous day.
            assertEquals("2021-03-03 21:06:07", TimeUtils.formatFull(t, false));
            assertEquals("20210304050607", TimeUtils.format(t, "yyyyMMddHHmmss", true));

            // The second argument is a day offset: 0 gives midnight of the same day, 1 the next
            // midnight.
            Date wee = TimeUtils.weeHours(new Date(t), 0);
            assertEquals("2021-03-04 00:00:00", TimeUtils.formatFull(wee.getTime(), true));
            assertEquals("2021-03-05 00:00:00", TimeUtils.formatFull(TimeUtils.weeHours(new Date(t), 1).getTime(), true));
            assertTrue(TimeUtils.isSameDay(wee, new Date(t)));
            // One millisecond before midnight already counts as the previous day.
            assertFalse(TimeUtils.isSameDay(new Date(wee.getTime() - 1), new Date(t)));

            Calendar in3Days = Calendar.getInstance();
            in3Days.add(Calendar.DAY_OF_MONTH, 3);
            // The target is now plus three calendar days, so the gap in whole days is 3.
            assertEquals(3, TimeUtils.getDaySpace(in3Days.getTimeInMillis()));
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
