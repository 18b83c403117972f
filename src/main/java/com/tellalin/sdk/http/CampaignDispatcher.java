package com.tellalin.sdk.http;

import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.models.adcampaign.AdCampaign;

/** Hands on a freshly parsed VAST campaign; the fetch task delivers it, so this records it in the log. */
public class CampaignDispatcher {

    public static void dispatch(AdCampaign campaign) {
        Logger.i("VAST campaign parsed: offer " + campaign.getOfferId() + ", media " + campaign.getCampaignFormUrl());
    }
}
