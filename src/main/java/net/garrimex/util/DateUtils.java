/*
 * Formats millisecond timestamps as dates and times and classifies them relative to today, using
 * the default time zone and locale. The day checks share getDayBounds, which reduces both a
 * reference day and the timestamp to local midnight so they can be compared.
 * formatRelativeDateTime combines these: time only for today, a localised yesterday or weekday
 * label for the recent past, and a full date otherwise.
 */
package net.garrimex.util;

import android.content.res.Resources;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.garrimex.R;

public class DateUtils {
    public static Date toDate(long millis) {
        return new Date(millis);
    }

    private static void clearTimeFields(Calendar calendar, int... fields) {
        for (int field : fields) {
            calendar.set(field, 0);
        }
    }

    /**
     * 将毫秒转换为日期，格式化为 yyyy-MM-dd
     */
    public static String formatDateFromMillis(long millis) {
        return formatDate(toDate(millis));
    }

    /*将Date日期对象转换为字符串*/
    public static String formatDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    /**
     * 返回用户可读的相对时间字符串.
     *
     * @param timeStamp 毫秒数时间戳
     * @return 格式化的时间字符串
     */
    public static String formatRelativeDateTime(Resources resources, long timeStamp) {
        // Checks run in order, so a time from yesterday never reaches the weekday branch. For
        // example, called on a Wednesday with a Monday 15:30 timestamp, it is neither today nor
        // yesterday but is within six days, so it gives the Monday name plus 15:30.
        if (DateUtils.isToday(timeStamp)) {
            // 今天
            return formatTime(timeStamp);
        } else if (DateUtils.isYesterday(timeStamp)) {
            // 昨天
            return resources.getString(R.string.garrimex_yesterday) + " " + formatTime(timeStamp);
        } else if (DateUtils.isWithinLastDays(6, timeStamp)) {
            // 近一周中
            return DateUtils.getWeekdayName(resources, timeStamp) + " " + formatTime
                    (timeStamp);
        } else {
            // 其他
            return formatDateFromMillis(timeStamp) + " " + formatTime(timeStamp);
        }
    }

    /**
     * 将毫秒转换为时间，格式化为 HH:mm
     */
    public static String formatTime(long time) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        Date date = new Date(time);
        return format.format(date);
    }

    public static String getWeekdayName(Resources resources, long timeStamp) {
        String[] weekdays = new String[]{
                resources.getString(R.string.garrimex_sunday),
                resources.getString(R.string.garrimex_monday),
                resources.getString(R.string.garrimex_tuesday),
                resources.getString(R.string.garrimex_wednesday),
                resources.getString(R.string.garrimex_thursday),
                resources.getString(R.string.garrimex_friday),
                resources.getString(R.string.garrimex_saturday)};

        Calendar cal = Calendar.getInstance();
        Date timestampDate = new Date(timeStamp);
        cal.setTime(timestampDate);

        // DAY_OF_WEEK的值，从1-7，从周日到周六
        int index = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (index < 0) {
            index = 0;
        }

        // Index 0 to 6 lines up with the array's Sunday-first order.
        return weekdays[index];
    }

    /**
     * bounds[0] is local midnight of the day daysBefore days before now, and bounds[1] is local
     * midnight of the timestamp's day. For example, daysBefore 1 gives yesterday's midnight, which
     * equals bounds[1] only for a timestamp from yesterday.
     */
    private static long[] getDayBounds(int daysBefore, long timeStamp) {
        long[] bounds = new long[2];

        Calendar c = Calendar.getInstance();
        clearTimeFields(c, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND);
        c.add(Calendar.DATE, -daysBefore);
        bounds[0] = c.getTimeInMillis();

        c.setTimeInMillis(timeStamp);
        clearTimeFields(c, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND);
        bounds[1] = c.getTimeInMillis();

        return bounds;
    }

    /**
     * Checks that a time is within the last X days, including today.
     */
    public static boolean isWithinLastDays(int days, long timeStamp) {
        // True when the timestamp's day starts at or after midnight `days` days ago. With days 6
        // that covers today and the six days before, and any later day also passes.
        long[] range = getDayBounds(days, timeStamp);
        long start = range[0];
        long date = range[1];

        return (start <= date);
    }

    /**
     * Check if the given time in milliseconds is within today.
     */
    public static boolean isToday(long timeStamp) {
        long[] range = getDayBounds(0, timeStamp);
        long start = range[0];
        long date = range[1];

        // today between 00:00:00 and 23:59:59
        return (date == start);
    }

    /**
     * Check if the given time in milliseconds is within yesterday.
     */
    public static boolean isYesterday(long timeStamp) {
        long[] range = getDayBounds(1, timeStamp);
        long start = range[0];
        long date = range[1];

        return (start == date);
    }
}
