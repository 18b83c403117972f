package com.tellalin.sdk.analytics.providers;

import android.content.Context;

import com.tellalin.app.pokktsdk.util.StringUtils;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.models.adcampaign.StandardCampaign;
import com.tellalin.sdk.parser.CampaignParser;
import com.tellalin.vast.VastParser;

import java.util.Map;

/** Copies a VAST campaign's analytics extension into the campaign, as the JSON offer path does. */
public class CampaignAnalytics {

    public static void addAnalytics(StandardCampaign campaign, String screenName, Context context) {
        VastParser vp = campaign.getVastParser();
        if ("MOATANALYTICS".equals(vp.getAnalytics().trim())) {
            Logger.d("MOAT analytics for screen " + screenName);
            campaign.setAnalyticsKey(vp.getAnalyticsKey().trim());
            String data = vp.getAnalyticsData().trim();
            if (StringUtils.isNotEmpty(data)) {
                Map<String, String> map = CampaignParser.parseMoatData(data);
                if (map.size() > 0) {
                    campaign.setMoatAdIds(map);
                }
            }
        }
    }
}
