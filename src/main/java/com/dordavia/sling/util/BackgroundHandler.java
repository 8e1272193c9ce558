/*
 * Gives each handler its own newly started thread with a prepared Looper, so posted messages run
 * off the caller's thread. The constructor blocks inside LooperThread.start until run has
 * published the Looper under a shared lock, so the Handler superclass never receives a null
 * Looper. finalize quits that Looper so the thread's loop can end.
 */
package com.dordavia.sling.util;

import android.os.Handler;
import android.os.Looper;

public class BackgroundHandler extends Handler {
    public BackgroundHandler() {
        super(createBackgroundLooper());
    }
    public BackgroundHandler(Callback callback) {
        super(createBackgroundLooper(), callback);
    }
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Quits only while the thread is still running.
        if (getLooper().getThread().isAlive())
            getLooper().quit();
    }
    private static final Looper createBackgroundLooper() {
        LooperThread lthread = new LooperThread();
        return lthread.getLooper2();
    }
    private static final class LooperThread extends Thread {
        private static int threadCount = 0;
        private Looper looper;
        private Object lock = new Object();

        public LooperThread() {
            super();
            threadCount++;
            // Threads are named BackgroundHandler1, BackgroundHandler2 and so on, counted across
            // all instances.
            setName("BackgroundHandler" + threadCount);
            start();
        }
        public Looper getLooper2() {
            return looper;
        }
        @Override
        public void start() {
            synchronized (lock) {
                super.start();
                // The loop re-checks after every wakeup, so only a published looper lets start
                // return; run cannot take the lock until wait releases it.
                while (looper == null) {
                    try{
                        lock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
        @Override
        public void run() {
            synchronized (lock){
                Looper.prepare();
                looper = Looper.myLooper();
                lock.notifyAll();
            }
            // Runs outside the synchronized block so the lock is free while the thread processes
            // messages.
            Looper.loop();
        }
    }
}
