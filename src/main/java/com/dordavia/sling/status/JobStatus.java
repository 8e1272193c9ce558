/*
 * Progress states of a job, from not started to completed or error.
 */
package com.dordavia.sling.status;

public enum JobStatus {
    NOT_STARTED,
    IN_PROGRESS,
    COMPLETED,
    ERROR
}
