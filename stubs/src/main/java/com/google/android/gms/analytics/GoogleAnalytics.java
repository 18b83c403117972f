// Replacement for Google Analytics' com.google.android.gms.analytics.GoogleAnalytics (the GA service is gone
// and the library is not served by any registry). It makes trackers and, every dispatch period, logs the hits
// they kept since the last dispatch (tag GA).
package com.google.android.gms.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final List<Tracker> trackers = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int dispatchPeriod;
    private final Runnable dispatcher = new Runnable() {
        @Override
        public void run() {
            dispatch();
            if (dispatchPeriod > 0) handler.postDelayed(this, dispatchPeriod * 1000L);
        }
    };

    private GoogleAnalytics() {
        setLocalDispatchPeriod(1800);
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    public synchronized Tracker newTracker(String trackingId) {
        Tracker tracker = new Tracker(trackingId);
        trackers.add(tracker);
        return tracker;
    }

    // Seconds between dispatches; 0 or less stops them.
    public synchronized void setLocalDispatchPeriod(int seconds) {
        dispatchPeriod = seconds;
        handler.removeCallbacks(dispatcher);
        if (seconds > 0) handler.postDelayed(dispatcher, seconds * 1000L);
    }

    synchronized void dispatch() {
        for (Tracker tracker : trackers) {
            for (Map<String, String> hit : tracker.takeUndispatched()) Log.i("GA", "hit " + hit);
        }
    }
}
