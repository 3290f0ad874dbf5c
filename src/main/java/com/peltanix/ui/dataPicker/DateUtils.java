package com.peltanix.ui.dataPicker;

import java.util.Calendar;

/**
 * Month helpers for the calendar; month is 0-based as in Calendar.MONTH.
 */
public class DateUtils {

    public static int getMonthDays(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time and fields, so only the year, the month and day 1 decide
        // the result.
        calendar.clear();
        calendar.set(year, month, 1);
        // Example: month 1 (February) of a leap year gives 29.
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Weekday of the 1st of the month as Calendar.DAY_OF_WEEK (1 = Sunday, the first column).
     */
    public static int getFirstDayWeek(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }
}
