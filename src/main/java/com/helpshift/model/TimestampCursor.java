/*
 * Cursor2 that holds only a timestamp, fixed at construction.
 */
package com.helpshift.model;

public class TimestampCursor implements Cursor2 {

    public final long time;

    public TimestampCursor(long time) {
        this.time = time;
    }
}
