package com.tellalin.sdk.analytics.providers;

import java.io.Serializable;

/** comScore measurement ids of a campaign. */
public class ComScoreData implements Serializable {

    private String creativeId, campaignId, placementId;

    public void setCreativeId(String creativeId) { this.creativeId = creativeId; }
    public void setCampaignId(String campaignId) { this.campaignId = campaignId; }
    public void setPlacementId(String placementId) { this.placementId = placementId; }
}
