/*
 * Counts down on the main thread by re-posting a single Runnable. start fixes an end time on
 * elapsedRealtime, and each run either reports the time left or finishes.
 */
package com.seltevel.cctong.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 倒计时: 每隔 interval 毫秒 onTick(剩余毫秒), 到时 onFinish, 都在主线程
 */
public abstract class CountDownTimer {
    private final long millisInFuture;
    private final long interval;
    private long stopTime;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = stopTime - SystemClock.elapsedRealtime();
            if (left <= 0) {
                onFinish();
            } else {
                onTick(left);
                // With 2500 ms left and an interval of 1000, ticks report 2500, about 1500 and
                // about 500, then onFinish runs.
                handler.postDelayed(this, Math.min(left, interval));
            }
        }
    };

    public CountDownTimer(long millisInFuture, long interval) {
        this.millisInFuture = millisInFuture;
        this.interval = interval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public void start() {
        // Cancelling first stops a restart from leaving two tick chains running.
        cancel();
        stopTime = SystemClock.elapsedRealtime() + millisInFuture;
        tick.run();
    }

    public void cancel() {
        handler.removeCallbacks(tick);
    }
}
