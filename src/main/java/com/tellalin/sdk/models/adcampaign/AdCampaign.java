package com.tellalin.sdk.models.adcampaign;

import android.content.Context;

import com.tellalin.app.pokktsdk.util.FileUtils;
import com.tellalin.sdk.analytics.providers.ComScoreData;
import com.tellalin.sdk.analytics.providers.NielsenData;
import com.tellalin.sdk.models.ExtraAction;
import com.tellalin.vast.ValueParser;
import com.tellalin.vast.video360.Hotspot;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What every campaign answers: JSON offers (CampaignDetails) and VAST answers (StandardCampaign, RewardedCampaign).
 */
public abstract class AdCampaign implements Serializable {

    // in-game branding data, read by IgaAssetLoader
    public String imageUrl, iconUrl, igaFUClickUrl, igaFUClickTracker1, igaFUClickTracker2;
    public int width, height, igaType;

    protected String offerId;
    protected String offerTitle = "";
    protected String videoTime = "";
    protected String campaignFormUrl = "";
    protected final List<CampaignCard> cards = new ArrayList<CampaignCard>();
    protected Map<String, List<String>> trackers = new HashMap<String, List<String>>();
    protected int skip;
    protected float skipOffset;
    protected List<ExtraAction> extraActions = new ArrayList<ExtraAction>();
    protected String videoClickUrl = "";
    protected boolean gratified;
    protected String gratificationMessage = "";
    protected int gratificationTime;
    protected String videoPlaybackStatus = "";
    protected double overlayDimensionRatio;
    protected String overlayUrl;
    protected String interstitialBaseUrl = "";
    protected String interstitialCreative = "";
    protected String viewabilityAction = "0";
    protected String vc = "0";
    protected String analyticsKey = "";
    protected Map<String, String> moatAdIds = new HashMap<String, String>();
    protected NielsenData nielsenInfo;
    protected ComScoreData comScoreData;
    protected int bannerRefreshRate;
    protected boolean is360;
    protected List<Hotspot> hotspots = new ArrayList<Hotspot>();
    protected double videoWidth, videoHeight;

    public String getOfferId() { return offerId; }
    public void setOfferId(String offerId) { this.offerId = offerId; }
    public void setOfferTitle(String offerTitle) { this.offerTitle = offerTitle; }
    public void setVideoTime(String videoTime) { this.videoTime = videoTime; }

    public String getCampaignFormUrl() { return campaignFormUrl; }
    public void setCampaignFormUrl(String url) { this.campaignFormUrl = url; }

    /** Local path of the cached video: {files dir}/{cacheDir}/TELLALIN_{networkName}_{offerId}.mp4 */
    public String getVideoUrl(Context context, String cacheDir, String networkName) {
        return FileUtils.getDirectoryPath(context, cacheDir) + "/TELLALIN_" + FileUtils.encodeName(networkName)
                + "_" + FileUtils.encodeName(offerId) + ".mp4";
    }

    public List<CampaignCard> getCards() { return cards; }

    /** The card whose placement is 1 (start card) or 2 (end card), or null. */
    public CampaignCard getCard(int placement) {
        for (CampaignCard card : cards) {
            if (card.getPlacement() == placement) return card;
        }
        return null;
    }

    public Map<String, List<String>> getTrackers() { return trackers; }
    public void setTrackers(Map<String, List<String>> trackers) { this.trackers = trackers; }

    public int getSkip() { return skip; }
    public void setSkip(int skip) { this.skip = skip; }
    /** Raw server value: seconds; empty means the player default (0). */
    public void setSkip(String skip) { this.skip = ValueParser.parseOrDefault(skip, 0); }
    public void setSkipOffset(float skipOffset) { this.skipOffset = skipOffset; }

    public List<ExtraAction> getVideoExtraActions() { return extraActions; }
    public void setVideoExtraActions(List<ExtraAction> extraActions) { this.extraActions = extraActions; }

    public String getVideoClickUrl() { return videoClickUrl; }
    public void setVideoClickUrl(String url) { this.videoClickUrl = url; }

    public boolean isGratified() { return gratified; }
    public void setGratified(boolean gratified) { this.gratified = gratified; }
    public String getGratificationMessage() { return gratificationMessage; }
    public void setGratificationMessage(String message) { this.gratificationMessage = message; }
    public int getGratificationTime() { return gratificationTime; }
    public void setGratificationTime(int seconds) { this.gratificationTime = seconds; }

    public void setVideoPlaybackStatus(String status) { this.videoPlaybackStatus = status; }

    public double getOverlayDimensionRatio() { return overlayDimensionRatio; }
    public String getOverlayUrl() { return overlayUrl; }

    public String getInterstitialBaseUrl() { return interstitialBaseUrl; }
    public void setInterstitialBaseUrl(String url) { this.interstitialBaseUrl = url; }
    public String getInterstitialCreative() { return interstitialCreative; }
    public String getInterstitialCreative(Context context) { return interstitialCreative; }
    public void setInterstitialCreative(String creative) { this.interstitialCreative = creative; }

    public String getViewabilityAction() { return viewabilityAction; }
    public void setViewabilityAction(String action) { this.viewabilityAction = action; }

    public String getVc() { return vc; }
    public void setVc(String vc) { this.vc = vc; }

    public void setAnalyticsKey(String analyticsKey) { this.analyticsKey = analyticsKey; }
    public void setMoatAdIds(Map<String, String> moatAdIds) { this.moatAdIds = moatAdIds; }
    public String getAnalyticsKey() { return analyticsKey; }
    public Map<String, String> getMoatAdIds() { return moatAdIds; }

    public NielsenData getNielsenInfo() { return nielsenInfo; }
    public void setNielsenInfo(NielsenData nielsenData) { this.nielsenInfo = nielsenData; }
    public void setComScoreData(ComScoreData comScoreData) { this.comScoreData = comScoreData; }

    public void setBannerRefreshRate(int millis) { this.bannerRefreshRate = millis; }
    public int getBannerRefreshRate() { return bannerRefreshRate; }

    public boolean is360() { return is360; }
    public List<Hotspot> getHotspotList() { return hotspots; }
    public double getVideoWidth() { return videoWidth; }
    public double getVideoHeight() { return videoHeight; }
}
