/*
 * Checks DateUtils.formatRelativeDateTime for times built at 09:05 today, yesterday, three days
 * ago and thirty days ago. The expected weekday and date parts come from DateUtils' own helpers,
 * so only the time suffix and the word Yesterday are fixed strings.
 */
package net.garrimex.util;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The chat's time hints: today shows the time, yesterday and the last week a word, older a date. */
@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {
    private final Resources res = RuntimeEnvironment.getApplication().getResources();

    /**
     * Takes the current clock, moves it back by the given number of whole days and replaces the
     * hour and minute; daysAgoAt(1, 9) gives yesterday at 09:05, with the seconds as they are now.
     */
    private static long daysAgoAt(int days, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 5);
        return c.getTimeInMillis();
    }

    @Test
    public void relativeTimeHints() {
        assertEquals("09:05", DateUtils.formatRelativeDateTime(res, daysAgoAt(0, 9)));
        assertEquals("Yesterday 09:05", DateUtils.formatRelativeDateTime(res, daysAgoAt(1, 9)));
        long threeDays = daysAgoAt(3, 9);
        assertEquals(DateUtils.getWeekdayName(res, threeDays) + " 09:05",
                DateUtils.formatRelativeDateTime(res, threeDays));
        long old = daysAgoAt(30, 9);
        assertEquals(DateUtils.formatDateFromMillis(old) + " 09:05", DateUtils.formatRelativeDateTime(res, old));
    }
}
