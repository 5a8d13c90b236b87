/*
 * Checks the app's Persian date and relative-time texts against values the test works out for
 * itself. Before each test the default time zone is shifted so that local time is just past noon,
 * which keeps every hour-based expectation stable, and after each test the original zone is put
 * back. persian() converts a Gregorian date by walking whole Persian years from a fixed anchor.
 * ago() steps back from the app's own date string using the app's month lengths, then asks
 * CommonHelper.formatRelativeTime for the text.
 */
package com.elrelin.divar;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The date rules of the feed: today's Persian date and the relative time texts. */
@RunWith(RobolectricTestRunner.class)
public class CommonHelperTest {

    /**
     * Month lengths indexed by Persian month number, with index 0 unused; ago() reads the previous
     * month's length when the day count reaches zero, so month 12 always gives 29 here.
     */
    private static final int[] MONTH_DAYS = {0, 31, 31, 31, 31, 31, 31, 30, 30, 30, 30, 30, 29};

    /**
     * Captured when JUnit builds the test instance, before setNoon runs, so restoreZone can put
     * back the real default.
     */
    private final TimeZone saved = TimeZone.getDefault();
    private ZoneOffset zone;

    /** Moves the clock's zone so that it is just past noon now: the times of day below then hold at any hour. */
    @Before
    public void setNoon() {
        // Twelve hours minus the seconds since UTC midnight: at 15:00 UTC, 43200 - 54000 = -10800,
        // a zone of UTC-3 where it is 12:00. The result stays within ±12 hours, inside
        // ZoneOffset's range.
        int offset = 12 * 3600 - (int) (System.currentTimeMillis() / 1000 % 86400);
        zone = ZoneOffset.ofTotalSeconds(offset);
        // The same offset in milliseconds, so code that uses the JVM default zone sees the same
        // noon as LocalDate.now(zone).
        TimeZone.setDefault(new SimpleTimeZone(offset * 1000, "noon"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(saved);
    }

    /** Today's Persian date, counted from 1405/1/1 = 2026-03-21 (leap years by the 33-year rule). */
    private static String persian(LocalDate date) {
        int year = 1405;
        LocalDate start = LocalDate.of(2026, 3, 21);
        while (date.isBefore(start)) {
            // Going backwards, the length subtracted is that of the year being entered, hence the
            // pre-decrement.
            start = start.minusDays(yearLength(--year));
        }
        // Moves forward while the date is on or after the next New Year; each step adds the
        // current year's length before incrementing.
        while (!date.isBefore(start.plusDays(yearLength(year)))) {
            start = start.plusDays(yearLength(year++));
        }
        int d = (int) ChronoUnit.DAYS.between(start, date);
        // The first 186 days are six 31-day months and the rest are 30-day months: day index 185
        // gives 6/31, and 186 gives 7/1.
        return d < 186 ? year + "/" + (d / 31 + 1) + "/" + (d % 31 + 1)
                : year + "/" + ((d - 186) / 30 + 7) + "/" + ((d - 186) % 30 + 1);
    }

    private static int yearLength(int year) {
        // Worked: 1403 gives (35075 + 11) % 33 = 7, a 366-day year; 1404 gives 32, so 365 days.
        return (25 * year + 11) % 33 < 8 ? 366 : 365;
    }

    /** The text for a post made `days` days before today (Persian, by the app's month lengths) at h:m:s. */
    private static String ago(int days, int h, int m, int s) {
        String[] p = CommonHelper.getPersianDateString().split("/");
        int[] date = {Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])};
        for (int i = 0; i < days; i++) {
            // At day zero the date rolls to the previous month's last day, and month 1 wraps to
            // month 12 of the year before: 1405/1/1 minus one day becomes 1404/12/29.
            if (--date[2] == 0) {
                date[1] = date[1] == 1 ? 12 : date[1] - 1;
                date[0] -= date[1] == 12 ? 1 : 0;
                date[2] = MONTH_DAYS[date[1]];
            }
        }
        return CommonHelper.formatRelativeTime(date, new int[]{h, m, s}, RuntimeEnvironment.getApplication());
    }

    @Test
    public void persianDateOfToday() {
        assertEquals(persian(LocalDate.now(zone)), CommonHelper.getPersianDateString());
    }

    @Test
    public void relativeTimeTexts() {
        assertEquals("2 hours ago", ago(0, 9, 59, 0));
        assertEquals("20 minutes ago", ago(0, 11, 40, 0));
        // After setNoon, 12:00:00 lies a few seconds in the past; a later hour on the same day,
        // such as 18:00, gives the same text.
        assertEquals("moments ago", ago(0, 12, 0, 0));
        assertEquals("moments ago", ago(0, 18, 0, 0));
        String[] p = CommonHelper.getPersianDateString().split("/");
        // The day before, within the month, counts in hours; across a month it is "yesterday".
        assertEquals(p[2].equals("1") ? "yesterday" : "23 hours ago", ago(1, 13, 0, 0));
        assertEquals("two days ago", ago(2, 12, 0, 0));
        for (int days = 3; days <= 6; days++) {
            String weekday = LocalDate.now(zone).minusDays(days).getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH);
            assertEquals(weekday, ago(days, 12, 0, 0));
        }
        assertEquals("a week ago", ago(7, 12, 0, 0));
        assertEquals("a week ago", ago(8, 12, 0, 0));
        assertEquals("10 days ago", ago(10, 12, 0, 0));
        assertEquals("two weeks ago", ago(14, 12, 0, 0));
        assertEquals("20 days ago", ago(20, 12, 0, 0));
        assertEquals("1 months ago", ago(30, 12, 0, 0));
        assertEquals("1 months and a half ago", ago(45, 12, 0, 0));
        assertEquals("2 months ago", ago(55, 12, 0, 0));
        assertEquals("3 months ago", ago(92, 12, 0, 0));
        assertEquals("2 years ago", ago(800, 12, 0, 0));
        int[] nextYear = {Integer.parseInt(p[0]) + 1, 1, 1};
        // A date after today, with no time of day, yields an empty string.
        assertEquals("", CommonHelper.formatRelativeTime(nextYear, null, RuntimeEnvironment.getApplication()));
    }
}
