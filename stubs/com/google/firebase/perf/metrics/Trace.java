// Stand-in for Firebase Performance Monitoring: a named trace that measures the time from start to
// stop and logs it while collection is on.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

import com.google.firebase.perf.FirebasePerformance;

public class Trace {
    private static final String TAG = "FirebasePerformance";
    private final String name;
    private long startTime = -1;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startTime = SystemClock.elapsedRealtime();
        if (FirebasePerformance.getInstance().isPerformanceCollectionEnabled()) {
            Log.i(TAG, "Trace " + name + " started");
        }
    }

    public void stop() {
        if (startTime < 0) {
            Log.w(TAG, "Trace " + name + " stopped before it started");
            return;
        }
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        startTime = -1;
        if (FirebasePerformance.getInstance().isPerformanceCollectionEnabled()) {
            Log.i(TAG, "Trace " + name + ": " + elapsed + " ms");
        }
    }
}
