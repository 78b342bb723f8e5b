/*
 * Formats and checks timestamps in one fixed pattern, with Locale.US and the device's default time
 * zone.
 */
package com.norvonix.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * getNowTime writes and IsToday reads the same format.
 */
public class DateUtil {

    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String getNowTime() {
        return new SimpleDateFormat(FORMAT, Locale.US).format(new Date());
    }

    /**
     * Whether time (as getNowTime gives it) falls on today's date; false for "" or any other text.
     */
    public static boolean IsToday(String time) {
        Date date;
        try {
            date = new SimpleDateFormat(FORMAT, Locale.US).parse(time);
        } catch (ParseException | NullPointerException e) {
            // Unparsable text and null both land here, since parse(null) throws
            // NullPointerException.
            return false;
        }
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar now = Calendar.getInstance();
        // Same year and same day of that year in the default calendar, so two times either side of
        // midnight count as different days.
        return then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }
}
