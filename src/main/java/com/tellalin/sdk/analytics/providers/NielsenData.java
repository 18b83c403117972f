package com.tellalin.sdk.analytics.providers;

import java.io.Serializable;

/** Nielsen measurement settings of a campaign. */
public class NielsenData implements Serializable {

    private String ca, ci, key, url, creativeId, placementId;

    public String getCa() { return ca; }
    public void setCa(String ca) { this.ca = ca; }
    public String getCi() { return ci; }
    public void setCi(String ci) { this.ci = ci; }
    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getCreativeId() { return creativeId; }
    public void setCreativeId(String creativeId) { this.creativeId = creativeId; }
    public String getPlacementId() { return placementId; }
    public void setPlacementId(String placementId) { this.placementId = placementId; }
}
