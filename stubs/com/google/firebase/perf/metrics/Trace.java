// Stand-in for Firebase Performance's Trace (not served): logs the measured duration on stop.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

public class Trace {
    private final String name;
    private long startedAt;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startedAt = SystemClock.elapsedRealtime();
    }

    public void stop() {
        Log.d("FirebasePerf", name + " took " + (SystemClock.elapsedRealtime() - startedAt) + " ms");
    }
}
