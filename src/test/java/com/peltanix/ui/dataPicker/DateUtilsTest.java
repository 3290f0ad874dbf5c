/*
 * Checks that DateUtils numbers months from zero, as Calendar does, both for month lengths and for
 * the weekday of a month's first day.
 */
package com.peltanix.ui.dataPicker;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class DateUtilsTest {

    @Test
    public void monthsAreCountedFromZero() {
        assertEquals(31, DateUtils.getMonthDays(2026, 0));
        assertEquals(28, DateUtils.getMonthDays(2026, 1));
        // 2024 is a leap year, so its month 1, February, has 29 days.
        assertEquals(29, DateUtils.getMonthDays(2024, 1));
        assertEquals(31, DateUtils.getMonthDays(2026, 11));
    }

    @Test
    public void firstDayIsTheWeekdayOfTheFirst() {
        // 1 December 2026 is a Tuesday, 1 February 2026 a Sunday
        assertEquals(Calendar.TUESDAY, DateUtils.getFirstDayWeek(2026, 11));
        assertEquals(Calendar.SUNDAY, DateUtils.getFirstDayWeek(2026, 1));
    }
}
