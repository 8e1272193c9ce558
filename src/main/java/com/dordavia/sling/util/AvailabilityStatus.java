/*
 * Five possible availability states; no logic is attached to them here.
 */
package com.dordavia.sling.util;

public enum AvailabilityStatus {
    UNAVAILABLE,
    AVAILABLE,
    IN_SESSION,
    OFFLINE,
    ERROR;
}
