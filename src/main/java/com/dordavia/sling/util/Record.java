package com.dordavia.sling.util;

/**
 * Each constructor fills a different subset of fields; fields it does not set keep their defaults
 * (null, 0). The label is the name given.
 */
public class Record {
    private String name;
    private String value;
    private String label;
    private int code;
    private long size;
    private long timestamp;
    public Record(String name, String value) {
        this.name = name;
        this.value = value;
    }
    public Record(int id, String value) {
        this.code = id;
        this.value = value;
    }
    /**
     * The first argument becomes the timestamp, the second the size, and the date string the
     * value.
     */
    public Record(long second, long convertedHeight, String date) {
        this.size = convertedHeight;
        this.value = date;
        this.timestamp = second;
    }

    public long getSize() {
        return size;
    }

    public String getValue() {
        return value;
    }
    public String getLabel() {
        return name;
    }

    public int getCode() {
        return code;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
