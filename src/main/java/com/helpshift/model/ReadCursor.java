/*
 * Cursor2 holding a read flag together with a timestamp, both fixed at construction.
 */
package com.helpshift.model;

public class ReadCursor implements Cursor2 {
    public final boolean read;
    public final long time;

    public ReadCursor(boolean read, long time) {
        this.read = read;
        this.time = time;
    }
}
