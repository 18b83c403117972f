package com.tellalin.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.tellalin.TellalinAds;
import com.tellalin.app.pokktsdk.callbacks.TaskCallback;
import com.tellalin.app.pokktsdk.enums.DownloadType;
import com.tellalin.app.pokktsdk.enums.ErrorCode;
import com.tellalin.app.pokktsdk.tasks.RemoveExpiredOffersTask;
import com.tellalin.app.pokktsdk.util.CampaignStore;
import com.tellalin.app.pokktsdk.util.FileUtils;
import com.tellalin.app.pokktsdk.util.OfferIdStore;
import com.tellalin.app.pokktsdk.util.StringUtils;
import com.tellalin.app.pokktsdk.util.TellalinStorage;
import com.tellalin.sdk.adnetworks.AdFormat;
import com.tellalin.sdk.adnetworks.AdNetwork;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.analytics.AnalyticsDetails;
import com.tellalin.sdk.banners.TellalinBannerView;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.http.HttpHelper;
import com.tellalin.sdk.http.RequestParams;
import com.tellalin.sdk.iga.IgaAssetLoader;
import com.tellalin.sdk.models.InAppPurchaseDetail;
import com.tellalin.sdk.models.TellalinAdPlayerViewConfig;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.net.AssetDownloadTask;
import com.tellalin.sdk.net.CampaignFetchTask;
import com.tellalin.sdk.net.RequestMethodType;
import com.tellalin.sdk.session.SessionManager;
import com.tellalin.sdk.userinterface.presenter.activity.TellalinAdActivity;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** The SDK's core: configuration, the server's network list, caching, showing and routing of ad events. */
public final class AdManager {
    public static final String SERVER_URL = "https://ads.example";
    public static volatile String expiredOffers = "";

    private static AdManager instance;

    private volatile String applicationId;
    private volatile String securityKey;
    private volatile Context applicationContext;
    private volatile Activity assignedActivity;
    private TellalinAdPlayerViewConfig adPlayerViewConfig = new TellalinAdPlayerViewConfig();
    private AnalyticsDetails analyticsDetails = new AnalyticsDetails();
    private final List<AdNetwork> adNetworks = new CopyOnWriteArrayList<>();
    private final Map<String, AdNetworkInfo> cachedNetworks = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final IgaAssetLoader igaAssetLoader = new IgaAssetLoader();
    private boolean bannerAutoRefresh = true;

    private TellalinAds.VideoAd.VideoAdDelegate videoAdDelegate;
    private TellalinAds.Interstitial.InterstitialDelegate interstitialDelegate;
    private TellalinAds.Banner.BannerAdDelegate bannerAdDelegate;
    private TellalinAds.InGameAd.IGADelegate igaDelegate;

    private AdConfig shownConfig;
    private AdCampaign shownCampaign;
    private AdNetworkInfo shownNetworkInfo;
    private final Set<String> shownEvents = new HashSet<>();

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public static String getServerUrl() {
        return System.getProperty("tellalin.server", SERVER_URL);
    }

    //------------------------------------------------------------------------ configuration

    public void setConfig(String appId, String key, Activity activity) {
        applicationId = appId;
        securityKey = key;
        assignedActivity = activity;
        applicationContext = activity.getApplicationContext();
        SessionManager.startSession();
        new RemoveExpiredOffersTask(applicationContext, new TaskCallback() {
            @Override
            public void onSuccess(Context context, String[] resultData) {
                Logger.d("expired offers removed");
            }

            @Override
            public void onFailure(Context context, String[] resultData) {
                Logger.d("removing expired offers failed");
            }
        }).executeAdaptive();
        adNetworks.clear();
        withNetworks(new Callbacks.WithOnlyFailure<String>() {
            @Override
            public void onFailure(String error) {
                Logger.e(error);
            }
        }, null);
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getSecurityKey() {
        return securityKey;
    }

    public void setThirdPartyUserId(String userId) {
        TellalinStorage.getStore(applicationContext).setThirdPartyUserId(userId);
    }

    public TellalinAdPlayerViewConfig getAdPlayerViewConfig() {
        return adPlayerViewConfig;
    }

    public void setAdPlayerViewConfig(TellalinAdPlayerViewConfig config) {
        if (config != null) {
            adPlayerViewConfig = config;
        }
    }

    public AnalyticsDetails getAnalyticsDetails() {
        return analyticsDetails;
    }

    public void setAnalyticsDetails(AnalyticsDetails details) {
        if (details != null) {
            analyticsDetails = details;
        }
    }

    public void setVideoAdDelegate(TellalinAds.VideoAd.VideoAdDelegate delegate) {
        videoAdDelegate = delegate;
    }

    public void setInterstitialDelegate(TellalinAds.Interstitial.InterstitialDelegate delegate) {
        interstitialDelegate = delegate;
    }

    public void setBannerAdDelegate(TellalinAds.Banner.BannerAdDelegate delegate) {
        bannerAdDelegate = delegate;
    }

    public void setIGADelegate(TellalinAds.InGameAd.IGADelegate delegate) {
        igaDelegate = delegate;
    }

    //------------------------------------------------------------------------ network list

    /** Runs next on the main thread once the network list is there (fetched from the server if needed). */
    private void withNetworks(final Callbacks.WithOnlyFailure<String> failure, final Runnable next) {
        if (applicationContext == null) {
            failure.onFailure(ErrorCode.ERROR_TELLALIN_UNINITIALIZED.getErrorDescription());
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String error = loadNetworks();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (error != null) {
                            failure.onFailure(error);
                        } else if (next != null) {
                            next.run();
                        }
                    }
                });
            }
        }).start();
    }

    private synchronized String loadNetworks() {
        if (!adNetworks.isEmpty()) {
            return null;
        }
        try {
            String answer = HttpHelper.httpGet(getServerUrl() + "/api/config?"
                    + RequestParams.buildAppParams(applicationContext, applicationId), applicationContext);
            JSONObject json = new JSONObject(answer);
            TellalinStorage.getStore(applicationContext).setAccessKey(json.optString("access_key"));
            JSONArray networks = json.getJSONArray("networks");
            for (int i = 0; i < networks.length(); i++) {
                adNetworks.add(new AdNetwork(new AdNetworkInfo(networks.getJSONObject(i))));
            }
            Logger.d("ad networks: " + adNetworks.size());
            return null;
        } catch (Exception e) {
            Logger.printStackTrace("fetching the network list failed", e);
            adNetworks.clear();
            return "network list not available: " + e.getMessage();
        }
    }

    private AdNetwork networkFor(AdConfig config) {
        for (AdNetwork network : adNetworks) {
            if (network.isInitialised() && network.supportsAdConfig(config)) {
                return network;
            }
        }
        return null;
    }

    /** Fetches a campaign for the config from the first network that supports it (kept under key). */
    private void fetchCampaign(final AdConfig config, final String key, final CampaignFetchTask.Listener<AdCampaign> listener) {
        final Callbacks.WithOnlyFailure<String> failure = new Callbacks.WithOnlyFailure<String>() {
            @Override
            public void onFailure(String error) {
                listener.onFailure(error);
            }
        };
        withNetworks(failure, new Runnable() {
            @Override
            public void run() {
                AdNetwork network = networkFor(config);
                if (network == null) {
                    listener.onFailure("no ad network for " + config.adFormat + (config.isRewarded ? " rewarded" : ""));
                } else {
                    cachedNetworks.put(key, network.getAdNetworkInfo());
                    new CampaignFetchTask(applicationContext, network, config, listener).execute(new Void[0]);
                }
            }
        });
    }

    //------------------------------------------------------------------------ video and interstitial

    public void cacheAd(final AdConfig config) {
        // the key is taken before the request, which may rename an empty screen (RequestParams.replaceMacros)
        final String key = config.cacheKey();
        fetchCampaign(config, key, new CampaignFetchTask.Listener<AdCampaign>() {
            @Override
            public void onSuccess(AdCampaign campaign) {
                if (config.adFormat == AdFormat.VIDEO && StringUtils.isNotEmpty(campaign.getCampaignFormUrl())) {
                    downloadVideo(config, key, campaign);
                } else {
                    campaignCached(config, key, campaign);
                }
            }

            @Override
            public void onFailure(String error) {
                adCachingFailed(config, error);
            }
        });
    }

    private void downloadVideo(final AdConfig config, final String key, final AdCampaign campaign) {
        AdNetworkInfo info = cachedNetworks.get(key);
        final String url = campaign.getCampaignFormUrl();
        String subPath = FileUtils.getVideoCacheDir(applicationId);
        String fileName = new File(campaign.getVideoUrl(applicationContext, subPath, info.getName())).getName();
        new AssetDownloadTask(applicationContext, url, fileName, subPath, new AssetDownloadTask.Listener<String>() {
            @Override
            public void onProgress(double progress) {
            }

            @Override
            public void onSuccess(String path) {
                try {
                    OfferIdStore.updateOfferFile(applicationContext, campaign.getOfferId(),
                            String.valueOf(TellalinStorage.getStore(applicationContext).getVideoCacheTtl()),
                            url, path, DownloadType.VIDEO_DOWNLOAD);
                } catch (Exception e) {
                    Logger.printStackTrace("recording the video failed", e);
                }
                campaignCached(config, key, campaign);
            }

            @Override
            public void onFailure(String error) {
                adCachingFailed(config, error);
            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
    }

    private void campaignCached(AdConfig config, String key, AdCampaign campaign) {
        CampaignStore.putCampaign(key, campaign);
        double reward = reward(campaign);
        if (config.adFormat == AdFormat.VIDEO) {
            videoAdDelegate.videoAdCachingCompleted(config.screenName, config.isRewarded, reward);
        } else {
            interstitialDelegate.interstitialCachingCompleted(config.screenName, config.isRewarded, reward);
        }
    }

    private static double reward(AdCampaign campaign) {
        try {
            return Double.parseDouble(String.valueOf(campaign.getVc()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void adCachingFailed(AdConfig config, String error) {
        if (config.adFormat == AdFormat.VIDEO) {
            videoAdDelegate.videoAdCachingFailed(config.screenName, config.isRewarded, error);
        } else {
            interstitialDelegate.interstitialCachingFailed(config.screenName, config.isRewarded, error);
        }
    }

    public void checkAdAvailability(AdConfig config) {
        boolean available = CampaignStore.getCampaign(config.cacheKey()) != null;
        if (config.adFormat == AdFormat.VIDEO) {
            videoAdDelegate.videoAdAvailabilityStatus(config.screenName, config.isRewarded, available);
        } else {
            interstitialDelegate.interstitialAvailabilityStatus(config.screenName, config.isRewarded, available);
        }
    }

    public void showAd(AdConfig config) {
        AdCampaign campaign = CampaignStore.removeCampaign(config.cacheKey());
        if (campaign == null) {
            adFailedToShow(config, "no ad cached for " + config.screenName);
            return;
        }
        synchronized (shownEvents) {
            shownConfig = config;
            shownCampaign = campaign;
            shownNetworkInfo = cachedNetworks.get(config.cacheKey());
            shownEvents.clear();
        }
        assignedActivity.startActivity(new Intent(assignedActivity, TellalinAdActivity.class));
    }

    public AdConfig getShownConfig() {
        return shownConfig;
    }

    public AdCampaign getShownCampaign() {
        return shownCampaign;
    }

    public AdNetworkInfo getShownNetworkInfo() {
        return shownNetworkInfo;
    }

    /** True the first time an event is reported for the current show. */
    private boolean firstTime(String event) {
        synchronized (shownEvents) {
            return shownEvents.add(event);
        }
    }

    public void adDisplayed(AdConfig config, AdNetworkInfo info) {
        if (!firstTime("displayed")) return;
        if (config.adFormat == AdFormat.VIDEO) {
            videoAdDelegate.videoAdDisplayed(config.screenName, config.isRewarded);
        } else {
            interstitialDelegate.interstitialDisplayed(config.screenName, config.isRewarded);
        }
    }

    public void adCompleted(AdConfig config, AdNetworkInfo info) {
        if (!firstTime("completed")) return;
        if (config.adFormat == AdFormat.VIDEO) {
            videoAdDelegate.videoAdCompleted(config.screenName, config.isRewarded);
        } else {
            interstitialDelegate.interstitialCompleted(config.screenName, config.isRewarded);
        }
    }

    public void adSkipped(AdConfig config, AdNetworkInfo info) {
        if (!firstTime("skipped")) return;
        if (config.adFormat == AdFormat.VIDEO) {
            videoAdDelegate.videoAdSkipped(config.screenName, config.isRewarded);
        } else {
            interstitialDelegate.interstitialSkipped(config.screenName, config.isRewarded);
        }
    }

    public void adGratified(AdConfig config, AdNetworkInfo info) {
        if (!config.isRewarded || !firstTime("gratified")) return;
        double reward = reward(shownCampaign);
        if (config.adFormat == AdFormat.VIDEO) {
            videoAdDelegate.videoAdGratified(config.screenName, true, reward);
        } else {
            interstitialDelegate.interstitialGratified(config.screenName, true, reward);
        }
    }

    public void adClosed(AdConfig config, AdNetworkInfo info) {
        if (!firstTime("closed")) return;
        if (config.adFormat == AdFormat.VIDEO) {
            videoAdDelegate.videoAdClosed(config.screenName, config.isRewarded);
        } else {
            interstitialDelegate.interstitialClosed(config.screenName, config.isRewarded);
        }
    }

    public void adFailedToShow(AdConfig config, String error) {
        if (config.adFormat == AdFormat.VIDEO) {
            videoAdDelegate.videoAdFailedToShow(config.screenName, config.isRewarded, error);
        } else {
            interstitialDelegate.interstitialFailedToShow(config.screenName, config.isRewarded, error);
        }
    }

    //------------------------------------------------------------------------ banner

    public void loadBanner(final String screenName, final TellalinBannerView bannerView) {
        final AdConfig config = AdConfig.createWith(screenName, false, AdFormat.BANNER);
        fetchCampaign(config, config.cacheKey(), new CampaignFetchTask.Listener<AdCampaign>() {
            @Override
            public void onSuccess(AdCampaign campaign) {
                if (bannerView.show(screenName, campaign)) {
                    bannerAdDelegate.bannerLoaded(screenName);
                }
            }

            @Override
            public void onFailure(String error) {
                bannerAdDelegate.bannerLoadFailed(screenName, error);
            }
        });
    }

    public boolean isBannerAutoRefresh() {
        return bannerAutoRefresh;
    }

    public void setBannerAutoRefresh(boolean autoRefresh) {
        bannerAutoRefresh = autoRefresh;
    }

    public void destroyContainer(TellalinBannerView bannerView) {
        bannerView.destroy();
    }

    //------------------------------------------------------------------------ in-game ads

    public void fetchIGAAssets(final String igaJson) {
        withNetworks(new Callbacks.WithOnlyFailure<String>() {
            @Override
            public void onFailure(String error) {
                igaAssetsFailed(AdConfig.createWith(igaJson, false, AdFormat.BRANDING), error);
            }
        }, new Runnable() {
            @Override
            public void run() {
                igaAssetLoader.loadAssets(applicationContext, adNetworks, igaJson);
            }
        });
    }

    public void trackIGAClick(int clickType, String assetType) {
        igaAssetLoader.trackClick(applicationContext, clickType, assetType);
    }

    public void igaAssetsReady(AdConfig config, String json) {
        igaDelegate.igaAssetsReady(config.screenName, json);
    }

    public void igaAssetsFailed(AdConfig config, String message) {
        igaDelegate.igaAssetsFailed(config.screenName, message);
    }

    //------------------------------------------------------------------------ reports to the server

    public void updateIGAData(String igaData) {
        post("/api/iga/data", "app_id=" + encode(applicationId) + "&data=" + encode(igaData));
    }

    public void trackIAP(InAppPurchaseDetail detail) {
        if (detail == null) return;
        post("/api/iap", "app_id=" + encode(applicationId) + "&product_id=" + encode(detail.getProductId())
                + "&price=" + detail.getPrice() + "&currency=" + encode(detail.getCurrencyCode())
                + "&title=" + encode(detail.getTitle()) + "&description=" + encode(detail.getDescription())
                + "&purchase_data=" + encode(detail.getPurchaseData())
                + "&purchase_signature=" + encode(detail.getPurchaseSignature())
                + "&store=" + detail.getPurchaseStore());
    }

    public void notifyAppInstall() {
        post("/api/install", RequestParams.buildAppParams(applicationContext, applicationId));
    }

    private void post(final String path, final String data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpHelper.httpPost(getServerUrl() + path, data, RequestMethodType.POST, applicationContext);
                } catch (Exception e) {
                    Logger.printStackTrace("report to " + path + " failed", e);
                }
            }
        }).start();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
