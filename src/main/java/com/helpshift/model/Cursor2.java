/*
 * Empty marker type shared by the ReadCursor and TimestampCursor position values.
 */
package com.helpshift.model;

public interface Cursor2 {

}
