package com.tellalin.sdk.models.adcampaign;

import android.content.Context;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.models.CalendarEvent;
import com.tellalin.vast.ValueParser;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CampaignCardImpl implements CampaignCard {

    private String id = "";
    private String url = "";
    private String creativeType = "";
    private long durationSeconds;
    private String fallbackUrl = "";
    private int prefetchThreshold;
    private CalendarEvent calendarEvent;
    private final Map<String, List<String>> eventUrls = new HashMap<String, List<String>>();
    private String clickUrl = "";

    public void setId(String id) { this.id = id; }
    public String getId() { return id; }
    public void setUrl(String url) { this.url = url; }
    public String getImageUrl() { return url; }
    public String getCreativeUrl() { return url; }
    public void setCreativeType(String creativeType) { this.creativeType = creativeType; }
    public String getCreativeType() { return creativeType; }
    public void setDurationSeconds(long seconds) { this.durationSeconds = seconds; }
    public long getDuration() { return durationSeconds; }
    public long getTimeoutSeconds() { return durationSeconds; }
    public int getType() { return getPlacement(); }
    public int getPlacement() { return ValueParser.parseOrDefault(id, 0); }
    public void setFallbackUrl(String url) { this.fallbackUrl = url; }
    public void setPrefetchThreshold(int threshold) { this.prefetchThreshold = threshold; }
    public void setCalendarEvent(CalendarEvent event) { this.calendarEvent = event; }
    public CalendarEvent getCalendarEvent() { return calendarEvent; }
    public Map<String, List<String>> getEventUrls() { return eventUrls; }
    public void setClickUrl(String url) { this.clickUrl = url; }
    public String getClickUrl() { return clickUrl; }

    /** Where a pre-cached card image would be: {cards cache dir}/{screen}_{placement}_{suffix}. */
    public String getCachedPath(Context context, String suffix, AdConfig config) {
        return new File(context.getCacheDir(), "cards/" + config.screenName + "_" + getPlacement() + "_" + suffix).getAbsolutePath();
    }
}
