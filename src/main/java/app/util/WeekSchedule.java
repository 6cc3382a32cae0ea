/*
 * Holds a weekly schedule in public fields; the day set is a string of digits that setDayEnabled
 * rebuilds and that matchesDay checks together with the date and time bounds.
 */
package app.util;

import java.util.Calendar;
import java.util.Date;

/**
 * When a schedule runs: the days of the week (digits 1 = Monday .. 7 = Sunday in daysOfWeek), an
 * optional range of dates, and a window of time of day from startTime to endTime.
 */
public class WeekSchedule {
    public Date startTime;
    public Date endTime;
    public Date startDate;
    public Date endDate;
    public String daysOfWeek;

    // days: bit 0 is Monday .. bit 6 is Sunday.
    public WeekSchedule(int days) {
        daysOfWeek = "";
        for (int day = 1; day <= 7; day++) {
            // Bits are tested from Monday up, so the digits come out in ascending order: 69 (bits
            // 0, 2 and 6) gives "137".
            if ((days & (1 << (day - 1))) != 0) daysOfWeek += day;
        }
    }

    public String startTimeText() {
        return startTime != null ? DateUtils.formatWithPattern(startTime, "HH:mm") : "";
    }

    public String endTimeText() {
        return endTime != null ? DateUtils.formatWithPattern(endTime, "HH:mm") : "";
    }

    public boolean isDayEnabled(int day) {
        // Searches for the day's digit, so day must be 1 to 7; a null string enables no day.
        return daysOfWeek != null && daysOfWeek.indexOf((char) ('0' + day)) >= 0;
    }

    public void setDayEnabled(int day, boolean enabled) {
        String days = "";
        for (int d = 1; d <= 7; d++) {
            // The string is rebuilt from scratch in ascending order, which also drops repeated or
            // stray characters.
            if (d == day ? enabled : isDayEnabled(d)) days += d;
        }
        daysOfWeek = days;
    }

    /**
     * True when date falls today, on an enabled day, inside the date range and inside the time
     * window. A missing bound does not limit.
     */
    public boolean matchesDay(Date date) {
        if (date == null || !DateUtils.truncateTime(date).equals(DateUtils.truncateTime(DateUtils.now())))
            return false;
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar counts Sunday as 1 through Saturday as 7; this maps Monday (2) to 1 and Sunday
        // (1) to 7.
        int day = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        // The startDate and startTime bounds are inclusive; endDate counts through the end of its
        // day, since 24 hours are added to its truncated value; the endTime bound is exclusive.
        return isDayEnabled(day)
                && (startDate == null || !date.before(DateUtils.truncateTime(startDate)))
                && (endDate == null || date.before(new Date(DateUtils.truncateTime(endDate).getTime() + 24L * 3600 * 1000)))
                && (startTime == null || DateUtils.compareTimeOfDay(startTime, date) <= 0)
                && (endTime == null || DateUtils.compareTimeOfDay(date, endTime) < 0);
    }
}
