/*
 * Retry policy that spaces attempts evenly across a day, unless a global config switch forces a
 * retry.
 */
package com.helpshift.retry;

import android.annotation.TargetApi;

import com.helpshift.settings.SdkConfig;

import java.util.concurrent.TimeUnit;

public class DailyRetryPolicy implements RetryPolicy {

    private final long intervalMillis;
    private final String name;

    @TargetApi(9)
    public DailyRetryPolicy(int timesPerDay, String name) {
        // This is integer hour division: 5 times per day gives 4 hours, more than 24 gives 0, and
        // 0 throws ArithmeticException.
        intervalMillis = TimeUnit.MILLISECONDS.convert(24 / timesPerDay, TimeUnit.HOURS);
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean shouldRetry(int retryCount, long lastTriggerTime) {
        long elapsedMillis = Math.abs(lastTriggerTime);
        // A forced retry from config returns true even when retryCount is 0.
        return SdkConfig.getInstance().config.isRetryForced() ||
            retryCount > 0 && elapsedMillis > intervalMillis;
    }
}
