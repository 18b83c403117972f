package com.tellalin.sdk.analytics.tracking;

/**
 * Video playback events reported to the analytics services.
 */
public enum AnalyticsEvent {
    START, FIRST_QUARTILE, MID_POINT, THIRD_QUARTILE, COMPLETE, PAUSE, RESUME, MUTE, UNMUTE, SKIP
}
