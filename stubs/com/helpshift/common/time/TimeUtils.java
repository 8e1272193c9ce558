// Stands in for the support SDK's time helpers (the SDK is not served). DISPLAY_DATE_FORMAT is the one
// format times are written in and read back from.
package com.helpshift.common.time;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {
    public static final DateFormat DISPLAY_DATE_FORMAT = getFormatter("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

    static {
        DISPLAY_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public static DateFormat getFormatter(String pattern, Locale locale) {
        return new SimpleDateFormat(pattern, locale);
    }

    public static synchronized long convertToEpochTime(String time) {
        try {
            return DISPLAY_DATE_FORMAT.parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
