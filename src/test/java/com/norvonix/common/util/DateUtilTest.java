package com.norvonix.common.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

/** The update dialog stays away for the rest of the day on which "later" stored getNowTime(). */
public class DateUtilTest {

    @Test
    public void onlyATimeStoredTodayCountsAsToday() {
        String yesterday = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(System.currentTimeMillis() - 24L * 60 * 60 * 1000));

        assertTrue(DateUtil.IsToday(DateUtil.getNowTime()));
        assertFalse(DateUtil.IsToday(yesterday));
        assertFalse(DateUtil.IsToday(""));
    }
}
