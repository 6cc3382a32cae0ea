/*
 * Converts between Date values and fixed-pattern strings and does simple date arithmetic, using
 * Calendar and SimpleDateFormat in the default time zone and locale. Formatting and parsing go
 * through formatWithPattern and parseWithPattern, which map null, blank or unparsable input to
 * null. The ISO helpers turn the 'T' separator into a space on the way in and back into 'T' on the
 * way out.
 */
package app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtils {
    /**
     * Parsed once at class load, as midnight local time.
     */
    public static Date MAX_DATE = parseDate("2100-01-01");
    public static Date MIN_DATE = parseDate("1900-01-01");

    public static String formatTime(Date value) {
        return formatWithPattern(value, "HH:mm:ss");
    }

    // Clears year, month, day, seconds and millis so only hours and minutes are compared
    public static Date stripDate(Date value) {
        if (value == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(value);
        // Fields are set by Calendar constant: 0 ERA, 1 YEAR, 2 MONTH, 5 DAY_OF_MONTH, 13 SECOND,
        // 14 MILLISECOND. Year 0 and day 0 roll back leniently into the era before; setting the
        // era first makes a time already stripped (or made by timeOf) strip to the same instant.
        cal.set(0, GregorianCalendar.AD);
        cal.set(1, 0);
        cal.set(2, 0);
        cal.set(5, 0);
        cal.set(13, 0);
        cal.set(14, 0);
        return cal.getTime();
    }

    public static Date truncateTime(Date value) {
        if (value == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(value);
        // Fields 11 to 14 are hour of day, minute, second and millisecond, so the result is local
        // midnight of the same day.
        cal.set(11, 0);
        cal.set(12, 0);
        cal.set(13, 0);
        cal.set(14, 0);
        return cal.getTime();
    }

    public static int compareTimeOfDay(Date time1, Date time2) {
        // Both sides go through stripDate, leaving only hour and minute to decide the order.
        // Neither argument may be null: stripDate then returns null and compareTo throws.
        return stripDate(time1).compareTo(stripDate(time2));
    }

    public static Date timeOf(int hours, int mins) {
        return createDate(0, 0, 0, hours, mins, 0);
    }

    public static Date createDate(int year, int mon, int day, int hour, int min, int sec) {
        Calendar cal = Calendar.getInstance();
        cal.set(1, year);
        // Month is zero-based and the calendar is lenient, so out-of-range values roll over
        // instead of failing.
        cal.set(2, mon);
        cal.set(5, day);
        cal.set(11, hour);
        cal.set(12, min);
        cal.set(13, sec);
        cal.set(14, 0);
        return cal.getTime();
    }

    public static String formatIsoDateTime(Date value) {
        if (value != null) {
            // The space from the pattern becomes 'T', so a time of 14:05:09 ends in "T14:05:09".
            return formatWithPattern(value, "yyyy-MM-dd HH:mm:ss").replace(' ', 'T');
        }
        return null;
    }

    public static String formatShortDateTime(Date value) {
        return formatWithPattern(value, "dd.MM.yy HH:mm");
    }

    public static Date now() {
        Calendar cal = Calendar.getInstance();
        return cal.getTime();
    }

    public static long millisSince(Date fromDate) {
        if (fromDate != null) {
            return now().getTime() - fromDate.getTime();
        }
        return 0L;
    }

    public static long secondsSince(Date fromDate) {
        // Integer division truncates toward zero: 1999 ms gives 1, and a date in the future gives
        // a negative count.
        return millisSince(fromDate) / 1000;
    }

    public static boolean isExpired(String timestamp, int maxAgeSeconds) {
        if (!StringUtils.isNotBlank(timestamp)) {
            return true;
        }
        // An unparsable timestamp yields null, which millisSince turns into 0, so it counts as
        // expired only when maxAgeSeconds is 0 or less.
        return secondsSince(parseDateTime(timestamp)) >= ((long) maxAgeSeconds);
    }

    public static Date parseDate(String value) {
        return parseWithPattern(value, "yyyy-MM-dd");
    }

    public static int monthEndWeekdayOffset(int year, int month) {
        // Day 31 rolls into the next month for shorter months. The result is day of month minus
        // day of week, with Sunday as 1. A 31st that is a Wednesday gives 31 - 4 = 27, and a
        // rolled-over 1st on a Wednesday gives 1 - 4 = -3.
        Date monthEnd = createDate(year, month, 31, 2, 0, 0);
        Calendar cal = Calendar.getInstance();
        cal.setTime(monthEnd);
        return cal.get(5) - cal.get(7);
    }

    public static Date parseDateTime(String value) {
        return parseWithPattern(value != null ? value.replace('T', ' ') : null, "yyyy-MM-dd HH:mm:ss");
    }

    public static Date parseWithPattern(String value, String pattern) {
        Date result = null;
        if (StringUtils.isNotBlank(value) && !value.equals("null")) {
            new Date();
            // A new formatter per call keeps SimpleDateFormat, which holds parse state, from being
            // shared between threads.
            SimpleDateFormat df = new SimpleDateFormat(pattern);
            try {
                result = df.parse(value);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static String formatWithPattern(Date date, String pattern) {
        return date != null ? new SimpleDateFormat(pattern).format(date) : null;
    }
}
