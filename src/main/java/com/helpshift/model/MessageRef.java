/*
 * Reference to a message by key and time, carrying either a label or an arbitrary payload
 * depending on the constructor; only key and time are final.
 */
package com.helpshift.model;

public class MessageRef {
    public final String key;
    public final Long time;
    public Object payload;
    public String label;
    public boolean pending;

    public MessageRef(String label, String key, Long time) {
        this.label = label;
        this.key = key;
        this.time = time;
    }

    /**
     * With a null first argument Java picks the String constructor as more specific, so a caller
     * must cast to Object to reach this one.
     */
    public MessageRef(Object payload, String key, Long time) {
        this.payload = payload;
        this.key = key;
        this.time = time;
    }
}
