/*
 * Unit tests that pin the exact strings the time, size and date formatting helpers give for sample
 * millisecond and byte counts, including zero and null input.
 */
package com.galnetra.magic.live.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CommonUtilTest {

    @Test
    public void formatShowsHoursOnlyWhenPresent() {
        assertEquals("01:02:05", CommonUtilKt.format(3_725_000L));
        assertEquals("01:05", CommonUtilKt.format(65_000L));
        assertEquals("00:00", CommonUtilKt.format(0L));
        // Hours are not capped at two digits: 360,000,000 ms is 100 hours.
        assertEquals("100:00:00", CommonUtilKt.format(360_000_000L));
        assertNull(CommonUtilKt.format(null));
    }

    @Test
    public void formatSizeUsesTheLargestUnitWithTwoDecimals() {
        assertEquals("1023B", CommonUtilKt.formatSize(1023L));
        // 1536 / 1024 = 1.5, printed with two decimals.
        assertEquals("1.50KB", CommonUtilKt.formatSize(1536L));
        assertEquals("2.00MB", CommonUtilKt.formatSize(2L * 1024 * 1024));
        assertEquals("3.00GB", CommonUtilKt.formatSize(3L * 1024 * 1024 * 1024));
        assertEquals("5.00TB", CommonUtilKt.formatSize(5L * 1024 * 1024 * 1024 * 1024));
        assertNull(CommonUtilKt.formatSize(null));
    }

    @Test
    public void formatSupportmillisecondDropsOrRoundsMilliseconds() {
        assertEquals("01:05", CommonUtilKt.formatSupportmillisecond(65_400L));
        // From one second up the milliseconds are dropped, so 7,400 ms prints as 00:07.
        assertEquals("00:07", CommonUtilKt.formatSupportmillisecond(7_400L));
        // Below a second the value is shown in seconds to one decimal, and 250 ms rounds up to
        // 0.3.
        assertEquals("0.3", CommonUtilKt.formatSupportmillisecond(250L));
        assertEquals("0", CommonUtilKt.formatSupportmillisecond(0L));
    }

    @Test
    public void getDurationLeavesOutZeroFieldsUnpadded() {
        assertEquals("1:5", CommonUtilKt.getDuration(65_000L));
        assertEquals("1:2:5", CommonUtilKt.getDuration(3_725_000L));
        // Less than a second gives "00".
        assertEquals("00", CommonUtilKt.getDuration(500L));
    }

    @Test
    public void formatDateUsesThePattern() {
        // This instant lies inside 2023 in every time zone, so the result does not depend on the
        // default zone.
        assertEquals("2023", CommonUtilKt.formatDate(1_700_000_000_000L, "yyyy"));
        assertNull(CommonUtilKt.formatDate(null, "yyyy"));
    }
}
