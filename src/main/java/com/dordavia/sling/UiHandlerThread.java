/*
 * Runs a Looper on a dedicated thread and hands out the Handler bound to it. getHandler blocks on
 * a shared lock until run has created that handler, so startThread must be called first or callers
 * keep waiting.
 */
package com.dordavia.sling;

import android.os.Handler;
import android.os.Looper;

public class UiHandlerThread implements Runnable {

    private static Handler handler;

    private static final Object lock = new Object();

    // Waits until the background thread has created its handler.
    public static final Handler getHandler() {
        if (handler == null) {
            synchronized (lock) {
                if (handler == null) {
                    try {
                        // Released by the notify in run. If the thread is interrupted instead, the
                        // exception is ignored and null is returned.
                        lock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
        return handler;
    }

    static void startThread() {
        new Thread(new UiHandlerThread(), "BackgroundUIHandlerThread").start();
    }

    @Override
    public void run() {
        Looper.prepare();
        synchronized (lock) {
            handler = new Handler();
            lock.notify();

        }
        Looper.loop();
    }
}
