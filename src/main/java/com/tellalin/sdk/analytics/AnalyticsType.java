package com.tellalin.sdk.analytics;

/** Where ad events are reported; the names are the Unity contract. */
public enum AnalyticsType {
    NONE, GOOGLE_ANALYTICS, MIXPANEL, FLURRY
}
