/*
 * Retry policy that answers true once the retry count reaches maxRetries or the elapsed time
 * passes a fixed interval.
 */
package com.helpshift.retry;

import java.util.concurrent.TimeUnit;

public class LimitedRetryPolicy implements RetryPolicy {

    private final int maxRetries;
    private final long intervalMillis;
    private final String name;

    // MARK: Constructor

    public LimitedRetryPolicy(int maxRetries, long interval, TimeUnit unit, String name) {
        this.maxRetries = maxRetries;
        this.intervalMillis = TimeUnit.MILLISECONDS.convert(interval, unit);
        this.name = name;
    }

    // MARK: RetryPolicy

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean shouldRetry(int retryCount, long lastTriggerTime) {
        long elapsedMillis = Math.abs(lastTriggerTime);

        // Either condition is enough: with maxRetries 3 and a 10 s interval, count 3 at 2 s gives
        // true, and count 1 at 5 s gives false.
        return retryCount >= maxRetries || elapsedMillis > intervalMillis;
    }
}
