package com.IxtaZa.apps;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task every interval on the main thread while running is set. Audio43928.startBlinking
 * posts task and sets running; stopBlinking removes task and clears running.
 */
final class BlinkTimer {
    final Handler handler = new Handler(Looper.getMainLooper());
    
    /** Runs the blink step, then posts itself again while the timer is running. */
    final Runnable task;
    
    long interval = 500L;
    
    boolean running;
    
    BlinkTimer(final Runnable step) {
        task = new Runnable() {
            @Override
            public void run() {
                step.run();
                if (running) {
                    handler.postDelayed(this, interval);
                }
            }
        };
    }
}
