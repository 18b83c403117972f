package com.tellalin.app.pokktsdk.util;

import com.tellalin.sdk.models.adcampaign.AdCampaign;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Campaigns kept in memory: parsed VAST campaigns by offer id (addCampaign), and the cached campaign
 * per key (AdManager uses AdConfig's screen/format/reward key).
 */
public class CampaignStore {
    private static final Map<String, AdCampaign> parsed = new ConcurrentHashMap<String, AdCampaign>();
    private static final Map<String, AdCampaign> cached = new ConcurrentHashMap<String, AdCampaign>();

    public static void addCampaign(AdCampaign campaign) {
        parsed.put(String.valueOf(campaign.getOfferId()), campaign);
    }

    public static void putCampaign(String key, AdCampaign campaign) {
        cached.put(key, campaign);
    }

    public static AdCampaign getCampaign(String key) {
        return cached.get(key);
    }

    public static AdCampaign removeCampaign(String key) {
        return cached.remove(key);
    }

    /** Forgets every kept campaign with this offer id. */
    static void removeOffer(String offerId) {
        parsed.remove(String.valueOf(offerId));
        for (Map.Entry<String, AdCampaign> entry : cached.entrySet()) {
            if (String.valueOf(offerId).equals(String.valueOf(entry.getValue().getOfferId()))) {
                cached.remove(entry.getKey());
            }
        }
    }

    /** True if a cached campaign other than this one plays the same video file (named by its offer id). */
    static boolean isVideoShared(AdCampaign campaign) {
        for (AdCampaign other : cached.values()) {
            if (other != campaign && String.valueOf(campaign.getOfferId()).equals(other.getOfferId())) {
                return true;
            }
        }
        return false;
    }
}
