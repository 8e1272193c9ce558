/*
 * Formats and converts times for display. Each call builds its own SimpleDateFormat, which uses
 * the device's default locale and time zone. Durations are whole seconds cut from milliseconds.
 */
package com.dordavia.sling.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static long now() {
        return System.currentTimeMillis();
    }

    public static Date getCurrentDate() {
        return new Date();
    }

    public static String formatDate(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static String formatDate(String pattern, Date date) {
        return formatDate(pattern, date.getTime());
    }

    public static String formatTimestamp(long millis) {
        // Uses a twelve-hour clock with an AM/PM marker, and month names come from the default
        // locale.
        return formatDate("dd MMM yyyy h:mm aa", millis);
    }

    /**
     * Gives "m:ss", e.g. 65000 as "1:05".
     */
    public static String formatDuration(long millis) {
        // Integer division drops the sub-second part, so 65999 ms also prints "1:05". Minutes
        // never wrap into hours, so 3600000 gives "60:00".
        long seconds = millis / 1000;
        return String.format(Locale.getDefault(), "%d:%02d", seconds / 60, seconds % 60);
    }

    public static int durationFromMillis(long millis) {
        // Truncates toward zero, e.g. 1999 gives 1.
        return (int) (millis / 1000);
    }

    public static int daysBetween(long fromMillis, long toMillis) {
        // Counts whole 86400000 ms days, truncating toward zero: 36 hours apart gives 1, and
        // toMillis before fromMillis gives a negative count.
        return (int) ((toMillis - fromMillis) / (24 * 60 * 60 * 1000L));
    }

    /**
     * Null when the value does not match the input pattern.
     */
    public static String convertDateFormat(String value, String inPattern, String outPattern) {
        try {
            return new SimpleDateFormat(outPattern, Locale.getDefault()).format(new SimpleDateFormat(inPattern, Locale.getDefault()).parse(value));
        } catch (ParseException e) {
            return null;
        }
    }
}
