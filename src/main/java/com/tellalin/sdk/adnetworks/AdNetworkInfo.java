package com.tellalin.sdk.adnetworks;

import org.json.JSONObject;

/** One entry of the server's network list. */
public class AdNetworkInfo {
    private final String name;
    private final int networkType;
    private final int adFormat;
    private final int incent;
    private final String requestUrl;

    public AdNetworkInfo(JSONObject json) {
        name = json.optString("name");
        networkType = json.optInt("type");
        adFormat = json.optInt("ad_format");
        incent = json.optInt("incent", 2);
        requestUrl = json.optString("request_url");
    }

    /** 1 = Tellalin JSON offers, 2 = VAST. */
    public int getNetworkType() {
        return networkType;
    }

    public int getAdFormat() {
        return adFormat;
    }

    /** 0 = non-rewarded only, 1 = rewarded only, 2 = both. */
    public int getIncent() {
        return incent;
    }

    public String getName() {
        return name;
    }

    public String getRequestUrl() {
        return requestUrl;
    }
}
