package com.tellalin.sdk.analytics.tracking;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.moat.analytics.mobile.MoatVideoTracker;
import com.tellalin.app.pokktsdk.util.StringUtils;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.analytics.AnalyticsDetails;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.models.adcampaign.AdCampaign;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Reports the events of the ad being shown to the analytics service chosen with setAnalyticsDetails,
 * and the video to MOAT when the campaign carries a MOAT analytics key.
 */
public class AnalyticsTracker {

    public interface EventTracker {
        void track(AnalyticsEvent event, int duration, AdNetworkInfo networkInfo);
    }

    public interface PlayerTracker {
        void startTracking(MediaPlayer player, View videoView);
    }

    public interface MoatTracker {
        void dispatchEvent(Map<String, Object> event);
    }

    /** One analytics service. */
    interface Reporter {
        void report(String event, Map<String, String> params);
    }

    private static AnalyticsTracker instance;
    private Reporter reporter;
    private MoatVideoTracker moat;
    private AdCampaign campaign;

    public static synchronized AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    public void init(Context context, AdCampaign campaign, AdNetworkInfo networkInfo) {
        this.campaign = campaign;
        this.reporter = createReporter(context, AdManager.getInstance().getAnalyticsDetails());
        this.moat = StringUtils.isNotEmpty(campaign.getAnalyticsKey()) ? new MoatVideoTracker(campaign.getAnalyticsKey()) : null;
    }

    private Reporter createReporter(final Context context, AnalyticsDetails details) {
        switch (details.getSelectedAnalyticsType()) {
            case MIXPANEL:
                final MixpanelAPI mixpanel = MixpanelAPI.getInstance(context, details.getMixPanelProjectToken());
                return new Reporter() {
                    @Override
                    public void report(String event, Map<String, String> params) {
                        mixpanel.track(event, new JSONObject(params));
                    }
                };
            case FLURRY:
                FlurryAgent.init(context, details.getFlurryApplicationKey());
                return new Reporter() {
                    @Override
                    public void report(String event, Map<String, String> params) {
                        FlurryAgent.logEvent(event, params);
                    }
                };
            case GOOGLE_ANALYTICS:
                final Tracker tracker = GoogleAnalytics.getInstance(context).newTracker(details.getGoogleAnalyticsID());
                return new Reporter() {
                    @Override
                    public void report(String event, Map<String, String> params) {
                        tracker.send(new HitBuilders.EventBuilder().setCategory("tellalin_ad").setAction(event)
                                .setLabel(params.toString()).build());
                    }
                };
            default:
                return null;
        }
    }

    private Map<String, String> params(AdNetworkInfo networkInfo) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("offer_id", campaign != null ? campaign.getOfferId() : "");
        params.put("network", networkInfo != null ? networkInfo.getName() : "");
        return params;
    }

    public EventTracker getEventTracker() {
        return new EventTracker() {
            @Override
            public void track(AnalyticsEvent event, int duration, AdNetworkInfo networkInfo) {
                Logger.d("analytics event " + event);
                if (reporter != null) {
                    Map<String, String> params = params(networkInfo);
                    params.put("duration", String.valueOf(duration));
                    reporter.report("video_" + event.name().toLowerCase(Locale.ROOT), params);
                }
            }
        };
    }

    public PlayerTracker getPlaybackTracker() {
        return new PlayerTracker() {
            @Override
            public void startTracking(MediaPlayer player, View videoView) {
                if (moat != null && campaign != null) {
                    moat.trackVideoAd(campaign.getMoatAdIds(), player, videoView);
                }
            }
        };
    }

    public PlayerTracker getViewabilityTracker() {
        return new PlayerTracker() {
            @Override
            public void startTracking(MediaPlayer player, View videoView) {
                if (reporter != null) {
                    Map<String, String> params = params(null);
                    params.put("viewable", String.valueOf(videoView != null && videoView.isShown()));
                    reporter.report("video_viewability", params);
                }
            }
        };
    }

    public MoatTracker getMoatTracker() {
        return new MoatTracker() {
            @Override
            public void dispatchEvent(Map<String, Object> event) {
                if (moat != null) {
                    moat.dispatchEvent(event);
                }
            }
        };
    }
}
