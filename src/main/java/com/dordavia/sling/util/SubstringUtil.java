package com.dordavia.sling.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubstringUtil {

    /**
     * The boundaries keep a longer run from matching in part: a 10-digit number gives nothing, not
     * its first 8.
     */
    private static final Pattern CODE = Pattern.compile("\\b\\d{4,8}\\b");

    /**
     * The verification code inside an SMS: its first run of 4 to 8 digits, or "" when it has none.
     */
    public static String getMiddleChars(String sms) {
        Matcher matcher = CODE.matcher(sms == null ? "" : sms);
        return matcher.find() ? matcher.group() : "";
    }
}
