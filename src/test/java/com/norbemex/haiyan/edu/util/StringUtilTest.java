/*
 * Checks how getShowTime labels timestamps relative to the current date.
 */
package com.norbemex.haiyan.edu.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtilTest {

    private static String daysAgo(int days) {
        // The 24L makes the millisecond offset long arithmetic, so it does not overflow int.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - days * 24L * 3600 * 1000));
    }

    @Test
    public void showTimeNamesTodayAndYesterdayElseGivesTheDate() {
        String today = daysAgo(0) + " 08:15:30";
        String yesterday = daysAgo(1) + " 23:05:00";
        String older = daysAgo(5) + " 07:00:00";
        assertEquals("今天08:15", StringUtil.getShowTime(today, true));
        assertEquals("昨天23:05", StringUtil.getShowTime(yesterday, false));
        // For older dates, true keeps MM-dd HH:mm (characters 5 to 16) and false keeps only MM-dd;
        // today and yesterday show the time either way.
        assertEquals(older.substring(5, 16), StringUtil.getShowTime(older, true));
        assertEquals(older.substring(5, 10), StringUtil.getShowTime(older, false));
    }
}
