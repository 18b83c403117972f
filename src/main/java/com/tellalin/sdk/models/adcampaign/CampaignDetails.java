package com.tellalin.sdk.models.adcampaign;

/** A campaign from a Tellalin JSON offer (CampaignParser.parseCampaignResponse). */
public class CampaignDetails extends AdCampaign {
}
