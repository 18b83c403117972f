/*
 * Turns ad-server responses into campaign objects for the SDK, from either a VAST document or a
 * JSON body. loadCampaign runs a VastParser and hands the result to buildCampaign, which picks a
 * rewarded campaign for JS VPAID or a standard one, attaches analytics, stores it and dispatches
 * it. parseCampaignResponse reads a JSON body, writes its global playback and dialog settings into
 * TellalinStorage, then builds a CampaignDetails from the first entry of "others" using the card,
 * tracker, extra-action and MOAT helpers. Both paths also overwrite the shared
 * AdManager.expiredOffers string, and both return null instead of throwing when parsing fails.
 */
package com.tellalin.sdk.parser;

import android.content.Context;

import com.tellalin.app.pokktsdk.exceptions.TellalinException;
import com.tellalin.app.pokktsdk.util.CampaignStore;
import com.tellalin.app.pokktsdk.util.DurationParser;
import com.tellalin.app.pokktsdk.util.TellalinStorage;
import com.tellalin.app.pokktsdk.util.StringUtils;
import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.adnetworks.AdFormat;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.analytics.providers.ComScoreData;
import com.tellalin.sdk.analytics.providers.CampaignAnalytics;
import com.tellalin.sdk.analytics.providers.NielsenData;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.enums.TellalinEvents;
import com.tellalin.sdk.http.CampaignDispatcher;
import com.tellalin.sdk.models.CalendarEvent;
import com.tellalin.sdk.models.ExtraAction;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.models.adcampaign.CampaignCard;
import com.tellalin.sdk.models.adcampaign.CampaignCardImpl;
import com.tellalin.sdk.models.adcampaign.CampaignDetails;
import com.tellalin.sdk.models.adcampaign.CampaignFactory;
import com.tellalin.sdk.models.adcampaign.RewardedCampaign;
import com.tellalin.sdk.models.adcampaign.StandardCampaign;
import com.tellalin.sdk.net.OfferCallback;
import com.tellalin.vast.DebugFlags;
import com.tellalin.vast.VastParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stateless holder of static parsing methods; all state it touches lives in VastParser,
 * TellalinStorage, CampaignStore and AdManager.
 */
public final class CampaignParser {

    /**
     * Builds a campaign from an already parsed VAST document, or returns null when the ad id is
     * empty or a non-VPAID ad has no usable first media file URL.
     */
    private static AdCampaign buildCampaign(VastParser vastParser, Context context, AdConfig config) {

        AdCampaign offer = null;

        if (StringUtils.isNotEmpty(vastParser.getAdId())) {

            Logger.i("Current offer id: " + vastParser.getAdId());

            // Logging only: every tracker URL is printed as "Trackers:<event>:<url>" between Begin
            // and End markers.
            if (vastParser.getTrackingUrls() != null && vastParser.getTrackingUrls().size() > 0) {

                Logger.logTracker("Trackers:Begin");

                Iterator<String> it = vastParser.getTrackingUrls().keySet().iterator();

                while (it.hasNext()) {
                    String key = it.next();

                    for (int j = 0; j < vastParser.getTrackingUrls().get(key).size(); j++)
                        Logger.logTracker("Trackers:" + key + ":" + vastParser.getTrackingUrls().get(key).get(j).trim());
                }

                Logger.logTracker("Trackers:End");
            }

            // The factory type ids 1 and 0 pick the concrete class that the casts below expect; a
            // different id would make the cast fail with ClassCastException, which loadCampaign
            // catches and turns into a null offer.
            int jsVPAIDLogicTypeId = 1;
            // The JS VPAID branch only flags the campaign as rewarded and video-enabled; unlike
            // the standard branch it adds no analytics, is not put in CampaignStore and is not
            // dispatched.
            if (vastParser.isJsVpaid()) {
                RewardedCampaign rewardedCampaign = (RewardedCampaign) CampaignFactory.create(jsVPAIDLogicTypeId);
                offer = rewardedCampaign;
                rewardedCampaign.setVastParser(vastParser);
                rewardedCampaign.setRewarded(true);
                rewardedCampaign.setVideoEnabled(true);
            }
            else {

                // A standard ad needs at least one media file, and only the first one's URL is
                // checked; an empty list, a null list or a blank first URL all end with null here.
                if (vastParser.getMediaFiles() == null || vastParser.getMediaFiles().isEmpty() || !StringUtils.hasText(vastParser.getMediaFiles().get(0).getUrl())) {
                    Logger.i("No Campaign Available !");
                    return null;
                }

                int otherLogicTypeId = 0;

                StandardCampaign standardCampaign = (StandardCampaign) CampaignFactory.create(otherLogicTypeId);
                offer = standardCampaign;

                // The parser has to be set before addComScoreData and addNielsenData, because both
                // read their ids back through offer.getVastParser().
                standardCampaign.setVastParser(vastParser);
                CampaignAnalytics.addAnalytics(standardCampaign, config.screenName, context);

                addComScoreData(standardCampaign);
                addNielsenData(standardCampaign);
                // The campaign is stored and dispatched only after the analytics data is attached,
                // so anything read from the store or the dispatcher already carries it.
                CampaignStore.addCampaign(standardCampaign);
                CampaignDispatcher.dispatch(standardCampaign);
            }

        } else {
            Logger.i("Invalid offer id !");
        }

        return offer;
    }

    /**
     * Reads one end card from a JSON object. A card object is always returned, even on bad input:
     * any exception is logged and the card keeps whatever was set before the failure. Id, creative
     * type, duration and all trackers are set only when "url" is non-blank, so a card without a
     * URL never gets an id, and parseCampaignResponse relies on that id to decide whether to keep
     * the card.
     */
    private static CampaignCard parseCard(JSONObject cardObject) {

        CampaignCard card = new CampaignCardImpl();

        try {

            // optString with a "" default never returns null, so trim() is safe on every one of
            // these values; a null cardObject, though, throws here and yields an unfilled card.
            String cardId = cardObject.optString("id", "").trim();
            String duration = cardObject.optString("duration", "");
            String url = cardObject.optString("url", "").trim();
            String creativeType = cardObject.optString("creativeType", "").trim();
            String campaignType = cardObject.optString("type", "").trim();

            if (StringUtils.isNotEmpty(url)) {
                card.setUrl(url);
                card.setId(cardId);
                card.setCreativeType(creativeType);
                // The raw duration text is converted by DurationParser; it is not trimmed first,
                // unlike the other fields.
                card.setDurationSeconds(DurationParser.parseDuration(duration));

                if (StringUtils.isNotEmpty(creativeType)) {
                    // The fallback URL and prefetch threshold apply only when a creative type is
                    // present and the card reports type 2; the threshold falls back to 100 when
                    // the key is absent or not numeric.
                    if (2 == card.getType()) {
                        card.setFallbackUrl(cardObject.optString("fallback_url", "").trim());
                        card.setPrefetchThreshold(cardObject.optInt("prefetch_threshold", 100));
                    }
                }

                if (StringUtils.isNotEmpty(campaignType)) {
                    // Only the "calendar" type, compared without regard to case, attaches a
                    // CalendarEvent; the frequency and time fields are kept as plain strings.
                    if ("calendar".equalsIgnoreCase(campaignType)) {

                        CalendarEvent event = new CalendarEvent();
                        event.setTitle(cardObject.optString("title", "").trim());
                        event.setDescription(cardObject.optString("description", "").trim());
                        event.setFrequencyCount(cardObject.optString("frequency_count", "").trim());
                        event.setFrequency(cardObject.optString("frequency", "").trim());
                        event.setStartTime(cardObject.optString("start_time", "").trim());
                        event.setEndTime(cardObject.optString("end_time", "").trim());
                        card.setCalendarEvent(event);
                    }
                }

                Map<String, List<String>> trackers = card.getEventUrls();

                // org.json's optString returns a nested object or array as its JSON text, which is
                // why "clicks", "clickTracking", "creativeView" and "trackingEvents" are read as
                // strings and then parsed again. Malformed text throws and jumps to the catch,
                // leaving later trackers unset.
                String cardClick = cardObject.optString("clicks").trim();
                if (StringUtils.isNotEmpty(cardClick)) {

                    JSONObject clickObject = new JSONObject(cardClick);
                    card.setClickUrl(clickObject.optString("clickThrough").trim());

                    String clickTracking = clickObject.optString("clickTracking").trim();
                    if (StringUtils.isNotEmpty(clickTracking)) {

                        // Example: clickTracking ["u1","u2"] becomes the list [u1, u2] stored
                        // under the end-card-click event description.
                        JSONArray jsonArray = new JSONArray(clickTracking);
                        List<String> trackerList = new ArrayList<String>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            trackerList.add(jsonArray.optString(i));
                        }

                        trackers.put(TellalinEvents.VIDEO_EVENT_END_CARD_CLICK.getDescription(), trackerList);
                    }
                }
                String creativeView = cardObject.optString("creativeView").trim();
                if (StringUtils.isNotEmpty(creativeView)) {

                    JSONArray jsonArray = new JSONArray(creativeView);
                    List<String> trackerList = new ArrayList<String>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        trackerList.add(jsonArray.optString(i));
                    }

                    trackers.put(TellalinEvents.VIDEO_EVENT_END_CARD_VIEW.getDescription(), trackerList);
                }

                // Each key of "trackingEvents" whose value is an array becomes one entry of
                // trimmed URLs; keys holding anything else are skipped. Since this runs last, a
                // key equal to the click or view event description replaces the list stored above.
                String trackingEvent = cardObject.optString("trackingEvents").trim();
                if (StringUtils.isNotEmpty(trackingEvent)) {

                    JSONObject eventObject = new JSONObject(trackingEvent);

                    Iterator iterator = eventObject.keys();

                    while (iterator.hasNext()) {

                        String key = iterator.next().toString();
                        JSONArray eventArray = eventObject.optJSONArray(key);

                        if (eventArray != null) {

                            List<String> trackerList = new ArrayList<String>();
                            for (int i = 0; i < eventArray.length(); i++) {
                                trackerList.add(eventArray.optString(i).trim());
                            }

                            trackers.put(key, trackerList);
                        }
                    }
                }
            }

        } catch (Exception e) {
            Logger.printStackTrace("parsing card failed", e);
        }

        return card;
    }

    /**
     * Parses a JSON campaign response: it applies the global settings to TellalinStorage, then
     * builds one CampaignDetails from "others". Returns null when status is not "1", when "others"
     * is empty, or when any exception reaches the outer catch. That includes the TellalinException
     * cases for a missing form URL, offer id or interstitial creative.
     */
    public static CampaignDetails parseCampaignResponse(String jsonString, Context context, AdNetworkInfo adNetworkInfo, AdConfig config) {

        try {
            JSONObject otherObject = new JSONObject(jsonString);

            String status = otherObject.optString("status");
            String message = otherObject.optString("message");
            // getJSONArray throws when "others" is absent or not an array; since that happens
            // before any setting is written, such a response changes nothing in storage.
            JSONArray others = otherObject.getJSONArray("others");

            // Defaults when keys are missing: a cache TTL of 3 and at most "3" cached videos.
            int cacheTtl = otherObject.optInt("video_cache_ttl", 3);
            String maxCachedVideos = otherObject.optString("max_cached_videos", "3").trim();

            if (StringUtils.isNotEmpty(maxCachedVideos)) {
                TellalinStorage.getStore(context).setMaxCachedVideos(maxCachedVideos);
            }
            TellalinStorage.getStore(context).setVideoCacheTtl(cacheTtl);

            // Shared static state: this replaces the list of invalid cached offer ids for the
            // whole SDK, and a missing key clears it to "".
            AdManager.expiredOffers = otherObject.optString("invalid_cached_offerids", "").trim();

            String notificationPullFrequency = otherObject.optString("notification_pull_frequency", "60").trim();
            if (StringUtils.isNotEmpty(notificationPullFrequency)) {
                // Integer.parseInt throws on non-numeric text such as "1m"; the outer catch then
                // returns null and none of the settings below are written.
                TellalinStorage.getStore(context).setNotificationPullFrequency(Integer.parseInt(notificationPullFrequency));
            }

            String branding = otherObject.optString("branding", "").trim();
            if (StringUtils.isNotEmpty(branding)) {
                TellalinStorage.getStore(context).setBranding(branding);
            }

            // optInt with no default gives 0 for a missing key, so an absent flag actively resets
            // the stored value; show_mute below behaves the same way.
            int skipConfirmShowDialog = otherObject.optInt("skip_confirm_show_dialog");
            TellalinStorage.getStore(context).setSkipConfirmShowDialog(skipConfirmShowDialog);

            String skipConfirmMessage = otherObject.optString("skip_confirm_message", "").trim();
            if (StringUtils.isNotEmpty(skipConfirmMessage)) {
                TellalinStorage.getStore(context).setSkipConfirmMessage(skipConfirmMessage);
            }

            String skipConfirmYesLabel = otherObject.optString("skip_confirm_yes_label", "").trim();
            if (StringUtils.isNotEmpty(skipConfirmYesLabel)) {
                TellalinStorage.getStore(context).setSkipConfirmYesLabel(skipConfirmYesLabel);
            }

            String skipConfirmNoLabel = otherObject.optString("skip_confirm_no_label", "").trim();
            if (StringUtils.isNotEmpty(skipConfirmNoLabel)) {
                TellalinStorage.getStore(context).setSkipConfirmNoLabel(skipConfirmNoLabel);
            }

            String skipConfirmTimerMessage = otherObject.optString("skip_confirm_timer_message", "").trim();
            if (StringUtils.isNotEmpty(skipConfirmTimerMessage)) {
                TellalinStorage.getStore(context).setSkipConfirmTimerMessage(skipConfirmTimerMessage);
            }

            String incentMessage = otherObject.optString("incent_message", "").trim();
            if (StringUtils.isNotEmpty(incentMessage)) {
                TellalinStorage.getStore(context).setIncentMessage(incentMessage);
            }

            int showMute = otherObject.optInt("show_mute");
            TellalinStorage.getStore(context).setShowMute(showMute);

            String vpaidBackgroundImage = otherObject.optString("vpaid_background_image", "").trim();
            if (StringUtils.isNotEmpty(vpaidBackgroundImage)) {
                TellalinStorage.getStore(context).setVpaidBackgroundImage(vpaidBackgroundImage);
            }

            boolean trackViewability = otherObject.optBoolean("track_viewability", false);
            TellalinStorage.getStore(context).setTrackViewability(trackViewability);

            int viewabilityPauseDuration = otherObject.optInt("viewablity_pause_duration", 120);
            TellalinStorage.getStore(context).setViewabilityPauseDuration(viewabilityPauseDuration);

            String viewabilityText = otherObject.optString("viewability_text", "Video Paused");
            TellalinStorage.getStore(context).setViewabilityText(viewabilityText);

            int backDisableFlag = otherObject.optInt("back_disable_flag", 0);
            TellalinStorage.getStore(context).setBackDisableFlag(backDisableFlag);

            int httpRequestsTimeout = otherObject.optInt("http_requests_timeout");
            // A timeout of 0, whether missing or explicit, leaves the previously stored HTTP
            // timeout unchanged.
            if (httpRequestsTimeout != 0) {
                TellalinStorage.getStore(context).setHttpTimeout(httpRequestsTimeout);
            }

            if ((others != null) && (others.length() > 0)) {

                // Although this loops, status is the same on each pass: with status "1" the first
                // element is either returned or throws, so only others[0] is ever built; otherwise
                // the message is just logged once per element.
                for (int i = 0; i < others.length(); i++) {

                    // The cast throws ClassCastException when an element is not a JSON object,
                    // which ends the whole parse with null.
                    JSONObject other = (JSONObject) others.get(i);

                    int otherLogicTypeId = 2;
                    CampaignDetails offer = (CampaignDetails) CampaignFactory.create(otherLogicTypeId);

                    if ("1".equalsIgnoreCase(status)) {

                        String campaignFormType = other.optString("campaign_form_type").trim();
                        String campaignFormUrl = other.optString("campaign_form_url", "").trim();

                        // For network type 1 the form URL is required only for the "video" form
                        // type; for any other network type it is required whatever the form type.
                        if (adNetworkInfo.getNetworkType() == 1) {

                            if ("video".equalsIgnoreCase(campaignFormType)) {
                                if (StringUtils.isNotEmpty(campaignFormUrl)) {
                                    offer.setCampaignFormUrl(campaignFormUrl);
                                } else {
                                    throw new TellalinException("No Campaign Available !");
                                }
                            }
                        } else {

                            if (StringUtils.isNotEmpty(campaignFormUrl)) {
                                offer.setCampaignFormUrl(campaignFormUrl);
                            } else {
                                throw new TellalinException("No Campaign Available !");
                            }

                        }

                        // Only network type 1 requires an offer id, title and video time; for
                        // other network types the offer id stays at the factory default, and
                        // parseExtraTrackers below receives that value.
                        if (adNetworkInfo.getNetworkType() == 1) {

                            String offerId = other.optString("offer_id").trim();
                            Logger.i("Current offer id: " + offerId);

                            if (StringUtils.isNotEmpty(offerId)) {
                                offer.setOfferId(offerId);
                            } else {
                                throw new TellalinException("Invalid offer id !");
                            }

                            offer.setOfferTitle(other.optString("offer_title", "").trim());
                            offer.setVideoTime(other.optString("video_time", "").trim());
                        }

                        String cards = other.optString("cards", "").trim();
                        if (StringUtils.isNotEmpty(cards)) {

                            JSONArray cardArray = new JSONArray(cards);

                            // Cards that fail to parse or have no URL have no id set and are
                            // dropped; a non-object entry reaches parseCard as null and comes back
                            // unfilled.
                            for (int j = 0; j < cardArray.length(); j++) {

                                CampaignCard campaignCard = parseCard(cardArray.optJSONObject(j));

                                if (StringUtils.isNotEmpty(campaignCard.getId())) {
                                    offer.getCards().add(campaignCard);
                                }
                            }
                        }

                        offer.setGratificationMessage(other.optString("gratification_info", "").trim());
                        // A missing gratification_time yields 0.
                        offer.setGratificationTime(other.optInt("gratification_time"));

                        // An interstitial must carry creative markup, or the whole response is
                        // rejected; for non-rewarded configs the skip offset is forced to 0.0 so
                        // the ad can be skipped at once.
                        if ("interstitial".equalsIgnoreCase(campaignFormType)) {

                            String interstitialCreative = other.optString("interstitial_creative").trim();

                            if (StringUtils.isNotEmpty(interstitialCreative)) {

                                offer.setInterstitialCreative(interstitialCreative);
                                if (config.isRewarded == false) {
                                    offer.setSkipOffset(0.0F);
                                }
                            } else {
                                Logger.d("Invalid interstitial : " + interstitialCreative);
                                throw new TellalinException("Invalid Interstitial !");
                            }
                        }

                        String webviewBaseUrl = other.optString("webview_base_url").trim();
                        if (StringUtils.isNotEmpty(webviewBaseUrl)) {
                            offer.setInterstitialBaseUrl(webviewBaseUrl);
                        }

                        String viewabilityAction = other.optString("viewability_action").trim();
                        if (StringUtils.isNotEmpty(viewabilityAction)) {
                            offer.setViewabilityAction(viewabilityAction);
                        }

                        // Unlike the form-type checks, the analytics name is compared
                        // case-sensitively, so "moatanalytics" is ignored.
                        if ("MOATANALYTICS".equals(other.optString("analytics").trim())) {

                            offer.setAnalyticsKey(other.optString("analytics_key").trim());

                            String moatData = other.optString("analytics_data").trim();

                            if (StringUtils.isNotEmpty(moatData)) {
                                // parseMoatData returns an empty map on bad JSON or when none of
                                // its six keys are present; the ad ids are set only when at least
                                // one key was found.
                                Map<String, String> map = parseMoatData(moatData);
                                if (map.size() > 0) {
                                    offer.setMoatAdIds(map);
                                }

                            } else {
                                Logger.i("MOAT data is Empty");
                            }

                        }

                        // Nielsen data gets its own try so a failure here only drops Nielsen
                        // tracking and the offer is still built. Key, URL, ci and ca are required;
                        // creative and placement ids may be blank.
                        try {
                            String nielsenKey = other.optString("nielsen_key").trim();
                            String nielsenUrl = other.optString("nielsen_url").trim();
                            String nielsenCi = other.optString("nielsen_ci").trim();
                            String nielsenCa = other.optString("nielsen_ca").trim();
                            String nielsenCreativeId = other.optString("nielsen_creative_id").trim();
                            String nielsenPlacementId = other.optString("nielsen_placement_id").trim();

                            if (StringUtils.isNotEmpty(nielsenKey) && StringUtils.isNotEmpty(nielsenUrl) && StringUtils.isNotEmpty(nielsenCi) && StringUtils.isNotEmpty(nielsenCa)) {
                                NielsenData nielsenData = new NielsenData();
                                nielsenData.setCa(nielsenCa);
                                nielsenData.setCi(nielsenCi);
                                nielsenData.setKey(nielsenKey);
                                nielsenData.setUrl(nielsenUrl);
                                nielsenData.setCreativeId(nielsenCreativeId);
                                nielsenData.setPlacementId(nielsenPlacementId);
                                offer.setNielsenInfo(nielsenData);
                            }
                        } catch (Exception e) {
                            Logger.printStackTrace("Could not parse Nielsen data", e);
                        }


                        // ComScore data is read only for video ad formats and needs all three ids
                        // non-blank.
                        if (adNetworkInfo.getAdFormat() == AdFormat.VIDEO.getValue()) {
                            try {

                                String comscoreCreativeId = other.optString("comscore_creative_id").trim();
                                String comscoreCampaignId = other.optString("comscore_campaign_id").trim();
                                String comscorePlacementId = other.optString("comscore_placement_id").trim();

                                if (StringUtils.isNotEmpty(comscoreCreativeId) && StringUtils.isNotEmpty(comscoreCampaignId) && StringUtils.isNotEmpty(comscorePlacementId)) {
                                    ComScoreData comScoreData = new ComScoreData();
                                    comScoreData.setCreativeId(comscoreCreativeId);
                                    comScoreData.setCampaignId(comscoreCampaignId);
                                    comScoreData.setPlacementId(comscorePlacementId);
                                    offer.setComScoreData(comScoreData);
                                }
                            } catch (Exception e) {
                                Logger.printStackTrace("Couldn't parse comScore data", e);
                            }
                        }

                        // In-game branding fills public fields directly; width, height and
                        // iga_type default to 0, and of each click-tracker array only the first
                        // URL is kept.
                        if ("in_game_branding".equalsIgnoreCase(campaignFormType)) {
                            offer.imageUrl = other.optString("image_url").trim();
                            offer.iconUrl = other.optString("icon_url").trim();
                            offer.width = other.optInt("width", 0);
                            offer.height = other.optInt("height", 0);
                            offer.igaType = other.optInt("iga_type", 0);
                            offer.igaFUClickUrl = other.optString("click_thru_url").trim();
                            JSONArray clickUrls1 = other.optJSONArray("iga_fu_click1_urls");
                            if (clickUrls1 != null && clickUrls1.length() > 0)
                                offer.igaFUClickTracker1 = clickUrls1.optString(0);
                            JSONArray clickUrls2 = other.optJSONArray("iga_fu_click2_urls");
                            if (clickUrls2 != null && clickUrls2.length() > 0)
                                offer.igaFUClickTracker2 = clickUrls2.optString(0);
                        }


                        // The refresh rate arrives in seconds and is stored in milliseconds: "30"
                        // becomes 30000. Non-numeric text is caught here, so the rate simply stays
                        // unset.
                        if (adNetworkInfo.getAdFormat() == AdFormat.BANNER.getValue()) {
                            try {
                                String bannerRefreshRate = other.optString("banner_refresh_rate").trim();
                                if (StringUtils.isNotEmpty(bannerRefreshRate)) {
                                    offer.setBannerRefreshRate(Integer.parseInt(bannerRefreshRate) * 1000);
                                }
                            } catch (Exception e) {
                                Logger.printStackTrace(e);
                            }
                        }

                        // A blank "extra_actions" yields an empty list rather than null; parsing
                        // errors leave the actions unset without rejecting the offer.
                        try {
                            String extraActions = other.optString("extra_actions").trim();
                            if (!StringUtils.isNotEmpty(extraActions)) {
                                offer.setVideoExtraActions(new ArrayList<ExtraAction>());
                            } else {
                                offer.setVideoExtraActions(parseExtraTrackers(offer.getOfferId(), extraActions));
                            }
                        } catch (Exception e) {
                            Logger.printStackTrace("Failed To Parse Actions !", e);
                        }

                        offer.setSkip(other.optString("skip", "").trim());

                        // The virtual currency value is read only for rewarded configs and
                        // defaults to "0".
                        if (config.isRewarded) {
                            offer.setVc(other.optString("vc", "0").trim());
                        }

                        offer.setVideoClickUrl(other.optString("video_click_thru", "").trim());

                        // Tracker parsing failures are logged and the offer is returned without
                        // trackers.
                        try {
                            offer.setTrackers(parseTrackers(other));
                        } catch (Exception e) {
                            Logger.printStackTrace("Failed To Parse Trackers !", e);
                        }

                        return offer;
                    } else {
                        Logger.i(message);
                    }
                }

            } else {
                Logger.i(message);
                return null;
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }

        return null;
    }

    /**
     * Turns a JSON array of extra actions into ExtraAction objects, each tagged with the given
     * offer id. Invalid JSON throws to the caller, and so does a non-object entry, since
     * optJSONObject then gives null.
     */
    public static List<ExtraAction> parseExtraTrackers(String offerId, String extraActions) throws Exception {

        JSONArray extraTrackArray;
        List<ExtraAction> actionList = new ArrayList<ExtraAction>();

        extraTrackArray = new JSONArray(extraActions);
        Logger.logTracker("Extra Trackers:Begin");
        for (int i = 0; i < extraTrackArray.length(); i++) {

            JSONObject extraActionObject = extraTrackArray.optJSONObject(i);
            ExtraAction extraAction = new ExtraAction();
            extraAction.setAction(extraActionObject.optString("action"));
            extraAction.setIcon(extraActionObject.optString("icon"));

            String trackers = extraActionObject.optString("click_tracker");

            // Click tracker URLs are stored as given; only the logged copy is trimmed.
            if (StringUtils.isNotEmpty(trackers)) {

                JSONArray jsonArray = new JSONArray(trackers);

                for (int j = 0; j < jsonArray.length(); j++) {
                    extraAction.getClickTrackers().add(jsonArray.optString(j));
                    Logger.logTracker("Extra Trackers::" + jsonArray.optString(j).trim());
                }
            }
            extraAction.setOfferId(offerId);

            actionList.add(extraAction);
        }

        Logger.logTracker("Extra Trackers:End");
        return actionList;
    }

    /**
     * Keeps only the six fixed keys level1 to level4, slicer1 and slicer2, dropping absent or
     * empty values and ignoring any other key. Invalid JSON fails while building the object, so
     * the map comes back empty, never partly filled.
     */
    public static Map<String, String> parseMoatData(String moatData) {
        Logger.d("Moat Analytics Data " + moatData);

        Map<String, String> map = new HashMap<String, String>();

        try {

            JSONObject moatObject = new JSONObject(moatData);

            String level1 = moatObject.optString("level1");
            if (StringUtils.isNotEmpty(level1)) {
                map.put("level1", level1);
            }

            String level2 = moatObject.optString("level2");
            if (StringUtils.isNotEmpty(level2)) {
                map.put("level2", level2);
            }

            String level3 = moatObject.optString("level3");
            if (StringUtils.isNotEmpty(level3)) {
                map.put("level3", level3);
            }

            String level4 = moatObject.optString("level4");
            if (StringUtils.isNotEmpty(level4)) {
                map.put("level4", level4);
            }

            String slicer1 = moatObject.optString("slicer1");
            if (StringUtils.isNotEmpty(slicer1)) {
                map.put("slicer1", slicer1);
            }

            String slicer2 = moatObject.optString("slicer2");
            if (StringUtils.isNotEmpty(slicer2)) {
                map.put("slicer2", slicer2);
            }
        } catch (Exception e) {
            Logger.printStackTrace("Failed To Parse Moat Data !", e);
        }

        return map;
    }

    /**
     * Same rule as the JSON path: key, URL, ca and ci must all be non-blank, while creative and
     * placement ids are copied as they are.
     */
    private static void addNielsenData(StandardCampaign offer) {

        VastParser vastParser = offer.getVastParser();

        if (StringUtils.isNotEmpty(vastParser.getNielsenKey()) && StringUtils.isNotEmpty(vastParser.getNielsenUrl()) && StringUtils.isNotEmpty(vastParser.getNielsenCa()) && StringUtils.isNotEmpty(vastParser.getNielsenCi())) {
            NielsenData nielsenData = new NielsenData();
            nielsenData.setCa(vastParser.getNielsenCa());
            nielsenData.setCi(vastParser.getNielsenCi());
            nielsenData.setKey(vastParser.getNielsenKey());
            nielsenData.setUrl(vastParser.getNielsenUrl());
            nielsenData.setCreativeId(vastParser.getNielsenCreativeId());
            nielsenData.setPlacementId(vastParser.getNielsenPlacementId());
            offer.setNielsenInfo(nielsenData);
        }
    }

    /**
     * Entry point for VAST responses: parses the text, and when the parser reports error code 0,
     * publishes its invalid cached offer ids and builds the campaign. Any other error code, or an
     * exception while building, gives null.
     */
    public static AdCampaign loadCampaign(String offerResponse, Context context, AdNetworkInfo adNetworkInfo, AdConfig config) {

        AdCampaign offer = null;
        VastParser vastParser = new VastParser();

        // Debug output is switched on only while logging is on; nothing here switches it off
        // again.
        if (Logger.getShouldLog()) {
            DebugFlags.setEnabled(true);
        }

        vastParser.parse(offerResponse, new OfferCallback(context));

        if (vastParser.getErrorCode() == 0) {
            try {
                // The expired offer ids are published before buildCampaign runs, so they update
                // even when no campaign comes back.
                AdManager.expiredOffers = vastParser.getInvalidCachedOfferIds();
                offer = buildCampaign(vastParser, context, config);
            } catch (Exception e) {
                Logger.printStackTrace(e);
            }
        }

        return offer;

    }

    /**
     * Collects the "trackers" object into event-name to trimmed-URL lists, skipping keys whose
     * value is not an array. A missing key gives an empty map, and malformed JSON throws to the
     * caller.
     */
    private static Map<String, List<String>> parseTrackers(JSONObject responseObject) throws Exception {

        Map<String, List<String>> events = new HashMap<String, List<String>>();

        String eventsObjString = responseObject.optString("trackers").trim();
        if (StringUtils.isNotEmpty(eventsObjString)) {

            JSONObject jsonObject = new JSONObject(eventsObjString);
            Logger.logTracker("Trackers:Begin");

            Iterator iterator = jsonObject.keys();

            while (iterator.hasNext()) {

                String key = iterator.next().toString();
                JSONArray jsonArray = jsonObject.optJSONArray(key);

                if (jsonArray != null) {
                    List<String> list = new ArrayList<String>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        list.add(jsonArray.optString(i).trim());
                        Logger.logTracker("Trackers:" + key + ":" + jsonArray.optString(i).trim());
                    }

                    events.put(key, list);
                }
            }
            Logger.logTracker("Trackers:End");
        }

        return events;
    }

    /**
     * Attaches ComScore data from the VAST parser only when the creative, campaign and placement
     * ids are all non-blank, matching the rule used for JSON responses.
     */
    private static void addComScoreData(StandardCampaign offer) {
        VastParser vastParser = offer.getVastParser();
        String creativeId = vastParser.getComscoreCreativeId();
        String campaignId = vastParser.getComscoreCampaignId();
        String placementId = vastParser.getComscorePlacementId();
        if (StringUtils.isNotEmpty(creativeId) && StringUtils.isNotEmpty(campaignId) && StringUtils.isNotEmpty(placementId)) {
            ComScoreData comScoreData = new ComScoreData();
            comScoreData.setCreativeId(creativeId);
            comScoreData.setCampaignId(campaignId);
            comScoreData.setPlacementId(placementId);
            offer.setComScoreData(comScoreData);
        }
    }
}
