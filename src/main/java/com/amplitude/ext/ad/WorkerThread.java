/*
 * Queues tasks onto its own background thread through a single Handler on its looper, which the
 * posting methods create on first use.
 */
package com.amplitude.ext.ad;

import android.os.Handler;
import android.os.HandlerThread;

public class WorkerThread extends HandlerThread {
    private Handler handler;

    public WorkerThread(String name) {
        super(name);
    }

    Handler getHandler() {
        return handler;
    }

    void post(Runnable runnable) {
        waitForInitialization();
        handler.post(runnable);
    }

    void postDelayed(Runnable runnable, long millis) {
        waitForInitialization();
        handler.postDelayed(runnable, millis);
    }

    void removeCallbacks(Runnable runnable) {
        waitForInitialization();
        handler.removeCallbacks(runnable);
    }

    // Lazily creates the handler bound to this thread's looper.
    synchronized private void waitForInitialization() {
        // Needs start() first, since getLooper waits for the looper to be prepared; synchronized
        // so concurrent first calls share one handler.
        if (handler == null) {
            handler = new Handler(getLooper());
        }
    }
}
