package com.tellalin.sdk.adnetworks;

import com.tellalin.sdk.AdConfig;

/** A network built from one AdNetworkInfo of the server's list. */
public class AdNetwork {
    private final AdNetworkInfo info;

    public AdNetwork(AdNetworkInfo info) {
        this.info = info;
    }

    public boolean isInitialised() {
        return info.getRequestUrl().startsWith("http");
    }

    public boolean supportsAdConfig(AdConfig config) {
        return config.adFormat.getValue() == info.getAdFormat()
                && (info.getIncent() == 2 || (info.getIncent() == 1) == config.isRewarded);
    }

    public AdNetworkInfo getAdNetworkInfo() {
        return info;
    }
}
