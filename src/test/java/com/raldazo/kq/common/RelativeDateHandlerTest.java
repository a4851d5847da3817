/*
 * Checks where RelativeDateHandler.format switches between buckets, and that formatms gives
 * elapsed milliseconds. Every date is built by setting the current clock back by a known span.
 */
package com.raldazo.kq.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

public class RelativeDateHandlerTest {
    private static final long SECOND = 1000L;
    private static final long MINUTE = 60 * SECOND;
    private static final long DAY = 24 * 60 * MINUTE;

    /**
     * A negative span gives a date in the future.
     */
    private static String ago(long millis) {
        return RelativeDateHandler.format(new Date(System.currentTimeMillis() - millis));
    }

    @Test
    public void formatPicksBucketsAtTheirEdges() {
        assertEquals("1秒前", ago(0));
        // A date 30 seconds ahead still reads as 1秒前.
        assertEquals("1秒前", ago(-30 * SECOND));
        // 59.5 seconds reads as 59, so partial seconds are dropped.
        assertEquals("59秒前", ago(59 * SECOND + 500));
        assertEquals("1分钟前", ago(MINUTE + 500));
        // 44 minutes 55 seconds still counts in minutes, while 50 minutes already reads as 1小时前.
        assertEquals("44分钟前", ago(45 * MINUTE - 5 * SECOND));
        assertEquals("1小时前", ago(50 * MINUTE));
        assertEquals("23小时前", ago(DAY - MINUTE));
        assertEquals("昨天", ago(DAY + MINUTE));
        assertEquals("2天前", ago(2 * DAY + MINUTE));
        assertEquals("29天前", ago(30 * DAY - MINUTE));
        assertEquals("1月前", ago(30 * DAY + MINUTE));
        // 335 days still counts in months and 340 days reads as a year, so the switch lies between
        // them.
        assertEquals("11月前", ago(335 * DAY));
        assertEquals("1年前", ago(340 * DAY));
        assertEquals("2年前", ago(730 * DAY + MINUTE));
    }

    @Test
    public void formatmsGivesElapsedMillisecondsAndZeroForNull() {
        String elapsed = RelativeDateHandler.formatms(new Date(System.currentTimeMillis() - 1500));
        // Strips the trailing ms and parses the number. It must be at least the 1500 ms the date
        // was set back, with up to a minute allowed for a slow run.
        long millis = Long.parseLong(elapsed.substring(0, elapsed.length() - 2));
        assertTrue(elapsed, elapsed.endsWith("ms") && millis >= 1500 && millis < 60000);
        assertEquals("0ms", RelativeDateHandler.formatms(null));
    }
}
