/*
 * Retry policy whose wait grows by a factor of about 1.618 each time increaseInterval is called,
 * capped at 24 hours.
 */
package com.helpshift.retry;

import java.util.concurrent.TimeUnit;

public class BackoffRetryPolicy implements RetryPolicy {

    private final String name;
    private long currentIntervalMillis;
    private long maxIntervalMillis = TimeUnit.MILLISECONDS.convert(24, TimeUnit.HOURS);

    // MARK: Constructor

    public BackoffRetryPolicy(int interval, TimeUnit unit, String name) {
        currentIntervalMillis = TimeUnit.MILLISECONDS.convert(interval, unit);
        this.name = name;
    }

    // MARK: RetryPolicy

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean shouldRetry(int retryCount, long lastTriggerTime) {
        // lastTriggerTime is treated as an elapsed duration in milliseconds, with its sign
        // ignored.
        long elapsedMillis = Math.abs(lastTriggerTime);

        // Requires at least one recorded retry as well as a wait longer than the current interval.
        return retryCount > 0 && elapsedMillis > currentIntervalMillis;
    }

    // MARK: helpers

    public void increaseInterval() {
        // The compound assignment truncates back to long; for example, 60,000 ms becomes 97,080
        // ms.
        currentIntervalMillis *= 1.618; // golden ratio

        if (currentIntervalMillis > maxIntervalMillis) {
            currentIntervalMillis = maxIntervalMillis;
        }
    }
}
