package com.tellalin.sdk.models.adcampaign;

import android.content.Context;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.models.CalendarEvent;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/** A start (placement 1) or end (placement 2) card; the placement is the card's id. */
public interface CampaignCard extends Serializable {

    void setId(String id);
    String getId();
    void setUrl(String url);
    /** The card's url as an image (image cards). */
    String getImageUrl();
    /** The card's url as an HTML creative (HTML cards). */
    String getCreativeUrl();
    void setCreativeType(String creativeType);
    String getCreativeType();
    void setDurationSeconds(long seconds);
    long getDuration();
    long getTimeoutSeconds();
    /** Placement: 1 start card, 2 end card. */
    int getType();
    int getPlacement();
    void setFallbackUrl(String url);
    void setPrefetchThreshold(int threshold);
    void setCalendarEvent(CalendarEvent event);
    CalendarEvent getCalendarEvent();
    Map<String, List<String>> getEventUrls();
    void setClickUrl(String url);
    String getClickUrl();
    String getCachedPath(Context context, String suffix, AdConfig config);
}
