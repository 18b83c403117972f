package com.tellalin.sdk.models.adcampaign;

import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.enums.TellalinEvents;
import com.tellalin.sdk.parser.CampaignParser;
import com.tellalin.vast.ValueParser;
import com.tellalin.vast.VastParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A VAST linear video campaign: answers from its VastParser. */
public class StandardCampaign extends AdCampaign {

    protected VastParser vastParser;

    public VastParser getVastParser() { return vastParser; }

    public void setVastParser(VastParser vp) {
        this.vastParser = vp;
        fromVast(this, vp);
    }

    // fills a campaign's answers from a parsed VAST document (also used by RewardedCampaign)
    static void fromVast(AdCampaign c, VastParser vp) {
        c.offerId = vp.getAdId();
        c.trackers = vp.getTrackingUrls();
        c.videoClickUrl = vp.getClickThroughUrl();
        c.skip = (int) Math.ceil(vp.getSkipOffsetMillis() / 1000);
        c.is360 = vp.is360Video();
        c.hotspots = vp.getHotspots();
        c.overlayDimensionRatio = vp.getOverlayAspectRatio();
        c.overlayUrl = vp.getOverlayUrl();
        double vc = vp.getVc();
        c.vc = vc == Math.rint(vc) ? String.valueOf((long) vc) : String.valueOf(vc);
        c.gratificationMessage = vp.getGratificationInfo();
        c.gratificationTime = ValueParser.parseOrDefault(vp.getGratificationTime(), 0);
        c.interstitialBaseUrl = vp.getWebViewBaseUrl();
        if (!vp.getViewabilityAction().isEmpty()) c.viewabilityAction = vp.getViewabilityAction();
        if (!vp.getMediaFiles().isEmpty()) {
            VastParser.MediaFile media = vp.getMediaFiles().get(0);
            c.campaignFormUrl = media.getUrl() == null ? "" : media.getUrl().trim();
            c.videoWidth = ValueParser.parseOrDefault(media.getWidth(), 0.0);
            c.videoHeight = ValueParser.parseOrDefault(media.getHeight(), 0.0);
        }
        if (!vp.getExtraActions().trim().isEmpty()) {
            try {
                c.extraActions = CampaignParser.parseExtraTrackers(c.offerId, vp.getExtraActions());
            } catch (Exception e) {
                Logger.printStackTrace("Failed To Parse Actions !", e);
            }
        }
        for (VastParser.Card card : vp.getCards()) {
            c.cards.add(toCard(card));
        }
    }

    // the VAST card in the form of a JSON card: click and view trackers go under the end card events
    private static CampaignCard toCard(VastParser.Card vastCard) {
        CampaignCardImpl card = new CampaignCardImpl();
        card.setId(vastCard.getId());
        card.setUrl(vastCard.getUrl().trim());
        card.setCreativeType(vastCard.getCreativeType());
        card.setDurationSeconds(vastCard.getDuration().toSeconds());
        card.setClickUrl(vastCard.getClickThroughUrl().trim());
        Map<String, List<String>> events = card.getEventUrls();
        events.putAll(vastCard.getTrackers());
        if (!vastCard.getClickTrackingUrls().isEmpty())
            events.put(TellalinEvents.VIDEO_EVENT_END_CARD_CLICK.getDescription(), new ArrayList<String>(vastCard.getClickTrackingUrls()));
        if (!vastCard.getViewTrackingUrls().isEmpty())
            events.put(TellalinEvents.VIDEO_EVENT_END_CARD_VIEW.getDescription(), new ArrayList<String>(vastCard.getViewTrackingUrls()));
        return card;
    }
}
