/*
 * Shows the seconds left of a millisecond duration and calls the listener when time runs out. Each
 * tick subtracts the real uptime elapsed since the previous tick, then reschedules itself on the
 * main looper. pause() banks the time already used, resume() restarts only if time remains, and
 * destroy() cancels ticks and drops the listener.
 */
package io.bidmachine.rendering.internal.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

/**
 * Counts down the seconds left of a duration and tells its listener when it reaches zero.
 */
public class CountdownView extends TextView {

    public interface CountdownViewListener {
        void onFinished();
    }

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable tick = this::tick;
    public CountdownViewListener listener;
    public long remainingMs;
    public long lastTickAt;
    public boolean running;

    public CountdownView(Context context) {
        super(context);
    }

    public void setListener(CountdownViewListener listener) {
        this.listener = listener;
    }

    public void setDuration(int durationMs) {
        remainingMs = durationMs;
        showRemaining();
    }

    public void start() {
        running = true;
        lastTickAt = SystemClock.uptimeMillis();
        tick();
    }

    public void pause() {
        if (running) {
            handler.removeCallbacks(tick);
            remainingMs -= SystemClock.uptimeMillis() - lastTickAt;
            running = false;
        }
    }

    public void resume() {
        if (!running && remainingMs > 0) {
            start();
        }
    }

    public void destroy() {
        handler.removeCallbacks(tick);
        running = false;
        listener = null;
    }

    public void tick() {
        long now = SystemClock.uptimeMillis();
        remainingMs -= now - lastTickAt;
        lastTickAt = now;
        showRemaining();
        if (remainingMs <= 0) {
            running = false;
            if (listener != null) {
                listener.onFinished();
            }
            return;
        }
        // Waits a second, or less near the end: with 2600 ms left, the waits are 1000, 1000 and
        // 600.
        handler.postDelayed(tick, Math.min(1000, remainingMs));
    }

    public void showRemaining() {
        // Adding 999 before dividing rounds up: 4001 ms shows 5, 4000 shows 4, 1 shows 1, and zero
        // or below shows 0.
        setText(String.valueOf((Math.max(0, remainingMs) + 999) / 1000));
    }
}
