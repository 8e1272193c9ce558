package com.dordavia.sling.util;

import com.common.framework.logging.Logger;

import android.util.Patterns;

import com.dordavia.sling.network.DeleteRequest;
import com.dordavia.sling.network.GetRequest;
import com.dordavia.sling.network.PostRequest;
import com.dordavia.sling.network.PutRequest;
import com.dordavia.sling.network.WebServiceHttpRequest;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class StringUtils {
    public static boolean isNullOrEmpty(String input) {
        return input == null || input.isEmpty();
    }

    public static boolean isNullOrBlank(String input) {
        return input == null || input.trim().isEmpty();
    }

    public static boolean isNotBlank(String input) {
        return input != null && !input.trim().isEmpty();
    }

    public static boolean isValidEmail(String email) {
        return !isNullOrEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private static long sequenceNumber = 0L;
    private static long lastTimestamp = -1L;

    /* Builds an id from the time offset shifted left, combined with a per-millisecond sequence number. */
    public static synchronized long nextUniqueId() {
        System.currentTimeMillis();
        long currentTimeMillis = System.currentTimeMillis();
        if (lastTimestamp == currentTimeMillis) {
            sequenceNumber = (sequenceNumber + 1) & 4095;
            if (sequenceNumber == 0) {
                currentTimeMillis = waitUntilAfter(lastTimestamp);
            }
        } else {
            sequenceNumber = 0L;
        }
        lastTimestamp = currentTimeMillis;
        long id = ((currentTimeMillis - 1288834974657L) << 13) |
                0xffc0000000000000L | sequenceNumber;
        return Math.abs(id);
    }
    private static long waitUntilAfter(long minTimestamp) {
        long newTimestamp;
        while ((newTimestamp = System.currentTimeMillis()) <= minTimestamp) ;
        return newTimestamp;
    }
    public static String formatFileSize(long size) {
        String hrSize;
        if (size < 1024) hrSize = size + " B";
        else {
            int exp = (int) (Math.log(size) / Math.log(1024));
            String pre = "KMGTPE".charAt(exp - 1) + "";
            double value = size / Math.pow(1024, exp);
            NumberFormat format = NumberFormat.getNumberInstance(Locale.ENGLISH);
            format.setMaximumFractionDigits(2);
            format.setGroupingUsed(false);
            hrSize = format.format(value) + String.format(" %sB", pre);
        }
        return hrSize;

    }

    public static String formatDouble(double value) {
        return formatWholeNumber(String.valueOf(value));
    }

    public static String formatWholeNumber(String doubleStr) {
        try {
            double value = Double.parseDouble(doubleStr);
            if ((value == (int) value)) {
                doubleStr = String.valueOf(new DecimalFormat("#").format(value));
            }
        } catch (Exception e) {
            Logger.log(4, "StringUtils", "getFormattedDoubleStringWithNoDecimalValue : could not parse : " + doubleStr + " | " + e.getMessage());
        }
        return doubleStr;
    }

    public static String sanitizeKey(String key) {
        return key.replaceAll("[.#$\\[\\]]", "_");
    }

    public static String removeEmojis(String string) {
        if (!isNotBlank(string)) return string;
        string = string.replaceAll(
                "[\\uD83C\\uDF00-\\uD83D\\uDDFF]|[\\uD83D\\uDE00-\\uD83D\\uDE4F]|[\\uD83D\\uDE80-\\uD83D" +
                        "\\uDEFF]|[\\u2600-\\u26FF]|[\\u2700-\\u27BF]", "");
        return string;
    }

    public static String removeSpecialCharacters(String str) {
        if (!isNotBlank(str)) return str;
        return str.replaceAll("[!@#$%^,.&*()_+=~`'<>/?:\\-\\[\\]{}\\\"\\\"-[\\u0008-\\u000f-\\u200D-\\uFE0F]]", "");
    }

    public static boolean isAsciiLetter(char c) {
        return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
    }

    public static String buildLogPrefix(WebServiceHttpRequest request, int requestId) {
        String logPrefix = "RES";
        if (request instanceof PostRequest)
            logPrefix += " POST";
        else if (request instanceof GetRequest)
            logPrefix += " GET";
        else if (request instanceof PutRequest)
            logPrefix += " PUT";
        else if (request instanceof DeleteRequest)
            logPrefix += " DELETE";
        logPrefix += "(" + requestId + "): ";
        return logPrefix;
    }
    public static String substringBefore(String text, String delim){
        if(!StringUtils.isNotBlank(text) || !StringUtils.isNotBlank(delim) || !text.contains(delim))
            return text;

        return text.substring(0, text.indexOf(delim));
    }

    public static String stripDigitsAndSlashes(String des) {
        return des.replaceAll("[/0-9]", "");
    }

    public static String maskDigits(String input) {
        if(isNullOrBlank(input) || input.length() < 5)
            return input;

        return new StringBuilder(input.substring(0, 2))
                .append(input.substring(2, input.length() - 2).replaceAll("\\d", "X"))
                .append(input.substring(input.length() - 2))
                .toString();
    }
}
