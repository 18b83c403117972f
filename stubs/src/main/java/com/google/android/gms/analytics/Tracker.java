// Replacement for Google Analytics' com.google.android.gms.analytics.Tracker (not served by any registry).
// It keeps its set values, merges them into each hit it is sent and keeps the hits until dispatch.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    private final Map<String, String> values = new TreeMap<>();
    private final List<Map<String, String>> hits = new ArrayList<>();

    Tracker(String trackingId) {
        values.put("&tid", trackingId);
    }

    public synchronized void set(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        set("&ate", enabled ? "1" : null);
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new TreeMap<>(values);
        hit.putAll(params);
        hits.add(hit);
    }

    synchronized List<Map<String, String>> takeUndispatched() {
        List<Map<String, String>> undispatched = new ArrayList<>(hits);
        hits.clear();
        return undispatched;
    }
}
