package com.tellalin.sdk;

import com.tellalin.sdk.adnetworks.AdFormat;

/** What an ad request is for: screen, reward kind, format (and IGA size/type). */
public class AdConfig {
    public String screenName;
    public boolean isRewarded;
    public int sWidth;
    public int sHeight;
    public int igaType;
    public AdFormat adFormat;

    public static AdConfig createWith(String screenName, boolean isRewarded, AdFormat adFormat) {
        AdConfig config = new AdConfig();
        config.screenName = screenName;
        config.isRewarded = isRewarded;
        config.adFormat = adFormat;
        return config;
    }

    public AdConfig cloneConfig() {
        AdConfig config = createWith(screenName, isRewarded, adFormat);
        config.sWidth = sWidth;
        config.sHeight = sHeight;
        config.igaType = igaType;
        return config;
    }

    /** Key of the cached campaign: screen, format and reward kind. */
    String cacheKey() {
        return screenName + "/" + adFormat + "/" + isRewarded;
    }
}
