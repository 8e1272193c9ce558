package com.dordavia.sling.util;

import android.os.Handler;
import android.os.SystemClock;

/**
 * Counts down on the looper of the thread that creates it, calling onTick every interval with
 * the time left and onFinish at the end. updateDuration sets the time left anew.
 */
public abstract class CountdownTimer {

    private final long millisInFuture;
    private final long interval;
    /**
     * Bound to the creating thread's looper; a thread without one throws here.
     */
    private final Handler handler = new Handler();
    private long stopTime;
    private boolean cancelled;

    public CountdownTimer(long millisInFuture, long interval) {
        this.millisInFuture = millisInFuture;
        this.interval = interval;
    }

    public abstract void onTick(long millisLeft);

    public abstract void onFinish();

    public void start() {
        cancelled = false;
        stopTime = SystemClock.elapsedRealtime() + millisInFuture;
        // The first tick runs at once with the full time left.
        handler.post(tick);
    }

    public void cancel() {
        cancelled = true;
        handler.removeCallbacks(tick);
    }

    public void updateDuration(long millisLeft) {
        // Only moves the end; the running tick sees it on its next run. It restarts nothing after
        // finish or cancel.
        stopTime = SystemClock.elapsedRealtime() + millisLeft;
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            long millisLeft = stopTime - SystemClock.elapsedRealtime();
            if (millisLeft <= 0) {
                onFinish();
            } else {
                onTick(millisLeft);
                // Capped at the time left so onFinish fires on time: interval 1000 with 300 left
                // waits 300.
                handler.postDelayed(this, Math.min(interval, millisLeft));
            }
        }
    };
}
