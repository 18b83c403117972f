package com.tellalin.sdk.models.adcampaign;

/** Builds an empty campaign for a logic type: 0 VAST video, 1 VAST JS-VPAID, 2 JSON offer. */
public final class CampaignFactory {

    public static AdCampaign create(int logicTypeId) {
        switch (logicTypeId) {
            case 0: return new StandardCampaign();
            case 1: return new RewardedCampaign();
            default: return new CampaignDetails();
        }
    }
}
