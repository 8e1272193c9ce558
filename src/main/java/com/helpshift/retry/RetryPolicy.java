package com.helpshift.retry;

/**
 * Policy to decide when retry should be attempted/skipped.
 */
public interface RetryPolicy {
    /**
     * Used to tell policies apart.
     */
    public String getName();

    public boolean shouldRetry(int retryCount, long lastTriggerTime);
}
