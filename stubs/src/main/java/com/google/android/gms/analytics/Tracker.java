// Replacement for Google Analytics' com.google.android.gms.analytics.Tracker (not served by any registry).
// It keeps its set values, merges them into each hit it is sent and keeps the hits for dispatch.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    private final Map<String, String> values = new TreeMap<>();
    private final List<Map<String, String>> hits = new ArrayList<>();
    private int dispatched;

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

    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<>(hits);
    }

    synchronized List<Map<String, String>> takeUndispatched() {
        List<Map<String, String>> undispatched = new ArrayList<>(hits.subList(dispatched, hits.size()));
        dispatched = hits.size();
        return undispatched;
    }
}
