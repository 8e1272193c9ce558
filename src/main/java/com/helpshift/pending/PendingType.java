/*
 * Says which stale data a pending item covers, as chosen by PendingUpdater.
 */
package com.helpshift.pending;

public enum PendingType {

    USER,
    CONVERSATION

}
