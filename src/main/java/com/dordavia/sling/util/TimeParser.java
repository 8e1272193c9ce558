/*
 * Parses a time mark into whole seconds and converts it between units. parse always builds a
 * SECONDS value, and convertTo rescales it through milliseconds.
 */
package com.dordavia.sling.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a video time mark such as "90", "90s", "1m30s" or "1h2m3s" (the "?t=" suffix).
 */
public class TimeParser {

    public enum Unit {
        MILLISECONDS(1), SECONDS(1000);

        private final long millis;

        Unit(long millis) {
            this.millis = millis;
        }
    }

    /**
     * Every part is optional and the final s may be left out. So "90" reads as 90, "" as 0, and
     * "1m30" as 90.
     */
    private static final Pattern MARK = Pattern.compile("(?:(\\d+)h)?(?:(\\d+)m)?(?:(\\d+)s?)?");

    private final long value;
    private final Unit unit;

    private TimeParser(long value, Unit unit) {
        this.value = value;
        this.unit = unit;
    }

    /**
     * A mark that does not read gives 0 seconds.
     */
    public static TimeParser parse(String text) {
        long seconds = 0;
        Matcher matcher = MARK.matcher(text == null ? "" : text.trim());
        if (matcher.matches()) {
            // For example, "1h2m3s" gives 3600 + 120 + 3 = 3723. A digit run too long for a long
            // makes parseLong throw NumberFormatException.
            seconds = number(matcher.group(1)) * 3600 + number(matcher.group(2)) * 60 + number(matcher.group(3));
        }
        return new TimeParser(seconds, Unit.SECONDS);
    }

    private static long number(String digits) {
        return digits == null ? 0 : Long.parseLong(digits);
    }

    public TimeParser convertTo(Unit target) {
        // Converts through milliseconds with integer division: 3723 SECONDS becomes 3723000
        // MILLISECONDS, and 1500 MILLISECONDS becomes 1 SECONDS.
        return new TimeParser(value * unit.millis / target.millis, target);
    }

    public long getValue() {
        return value;
    }
}
