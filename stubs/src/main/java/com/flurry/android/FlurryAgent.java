// Stand-in for the Flurry analytics service: only the calls
// com.tellalin.sdk.analytics.tracking.AnalyticsTracker makes. It keeps and logs the events it is handed.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {
    private static String apiKey;
    private static final List<String> events = new ArrayList<String>();

    private FlurryAgent() {
    }

    public static synchronized void init(Context context, String key) {
        apiKey = key;
    }

    public static synchronized void logEvent(String eventName, Map<String, String> parameters) {
        if (apiKey == null) {
            return; // not initialised: Flurry drops the event
        }
        String event = eventName + " " + parameters;
        events.add(event);
        Log.i("Flurry", apiKey + " " + event);
    }
}
