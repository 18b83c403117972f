package com.tellalin;

import android.app.Activity;
import android.content.Context;

import com.tellalin.igaservice.IGAServiceProvider;
import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.adnetworks.AdFormat;
import com.tellalin.sdk.analytics.AnalyticsDetails;
import com.tellalin.sdk.banners.TellalinBannerView;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.models.InAppPurchaseDetail;
import com.tellalin.sdk.models.TellalinAdPlayerViewConfig;
import com.tellalin.sdk.models.TellalinUserDetails;

/** The SDK's public API, as the Unity bridge calls it. */
public final class TellalinAds {
    public static void setTellalinConfig(String appId, String securityKey, Activity activity) {
        AdManager.getInstance().setConfig(appId, securityKey, activity);
    }

    public static void setThirdPartyUserId(String userId) {
        AdManager.getInstance().setThirdPartyUserId(userId);
    }

    public static void setAdPlayerViewConfig(TellalinAdPlayerViewConfig config) {
        AdManager.getInstance().setAdPlayerViewConfig(config);
    }

    public static void setUserDetails(TellalinUserDetails details) {
        if (details != null) {
            TellalinUserDetails.setInstance(details);
        }
    }

    public static String getSDKVersion() {
        return "6.0.2";
    }

    public static final class VideoAd {
        public interface VideoAdDelegate {
            void videoAdCachingCompleted(String screenName, boolean isRewarded, double reward);

            void videoAdCachingFailed(String screenName, boolean isRewarded, String errorMessage);

            void videoAdDisplayed(String screenName, boolean isRewarded);

            void videoAdFailedToShow(String screenName, boolean isRewarded, String errorMessage);

            void videoAdClosed(String screenName, boolean isRewarded);

            void videoAdSkipped(String screenName, boolean isRewarded);

            void videoAdCompleted(String screenName, boolean isRewarded);

            void videoAdGratified(String screenName, boolean isRewarded, double reward);

            void videoAdAvailabilityStatus(String screenName, boolean isRewarded, boolean isAdAvailable);
        }

        public static void setDelegate(VideoAdDelegate delegate) {
            AdManager.getInstance().setVideoAdDelegate(delegate);
        }

        public static void cacheRewarded(String screenName) {
            AdManager.getInstance().cacheAd(AdConfig.createWith(screenName, true, AdFormat.VIDEO));
        }

        public static void cacheNonRewarded(String screenName) {
            AdManager.getInstance().cacheAd(AdConfig.createWith(screenName, false, AdFormat.VIDEO));
        }

        public static void showRewarded(String screenName) {
            AdManager.getInstance().showAd(AdConfig.createWith(screenName, true, AdFormat.VIDEO));
        }

        public static void showNonRewarded(String screenName) {
            AdManager.getInstance().showAd(AdConfig.createWith(screenName, false, AdFormat.VIDEO));
        }

        public static void checkAdAvailability(String screenName, boolean isRewarded) {
            AdManager.getInstance().checkAdAvailability(AdConfig.createWith(screenName, isRewarded, AdFormat.VIDEO));
        }
    }

    public static final class Interstitial {
        public interface InterstitialDelegate {
            void interstitialCachingCompleted(String screenName, boolean isRewarded, double reward);

            void interstitialCachingFailed(String screenName, boolean isRewarded, String errorMessage);

            void interstitialDisplayed(String screenName, boolean isRewarded);

            void interstitialFailedToShow(String screenName, boolean isRewarded, String errorMessage);

            void interstitialClosed(String screenName, boolean isRewarded);

            void interstitialSkipped(String screenName, boolean isRewarded);

            void interstitialCompleted(String screenName, boolean isRewarded);

            void interstitialGratified(String screenName, boolean isRewarded, double reward);

            void interstitialAvailabilityStatus(String screenName, boolean isRewarded, boolean isAdAvailable);
        }

        public static void setDelegate(InterstitialDelegate delegate) {
            AdManager.getInstance().setInterstitialDelegate(delegate);
        }

        public static void cacheRewarded(String screenName) {
            AdManager.getInstance().cacheAd(AdConfig.createWith(screenName, true, AdFormat.INTERSTITIAL));
        }

        public static void cacheNonRewarded(String screenName) {
            AdManager.getInstance().cacheAd(AdConfig.createWith(screenName, false, AdFormat.INTERSTITIAL));
        }

        public static void showRewarded(String screenName) {
            AdManager.getInstance().showAd(AdConfig.createWith(screenName, true, AdFormat.INTERSTITIAL));
        }

        public static void showNonRewarded(String screenName) {
            AdManager.getInstance().showAd(AdConfig.createWith(screenName, false, AdFormat.INTERSTITIAL));
        }

        public static void checkAdAvailability(String screenName, boolean isRewarded) {
            AdManager.getInstance().checkAdAvailability(AdConfig.createWith(screenName, isRewarded, AdFormat.INTERSTITIAL));
        }
    }

    public static final class Banner {
        public interface BannerAdDelegate {
            void bannerLoaded(String screenName);

            void bannerLoadFailed(String screenName, String errorMessage);
        }

        public static void setDelegate(BannerAdDelegate delegate) {
            AdManager.getInstance().setBannerAdDelegate(delegate);
        }

        public static void loadBanner(String screenName, TellalinBannerView bannerView) {
            AdManager.getInstance().loadBanner(screenName, bannerView);
        }

        public static void shouldAutoRefresh(boolean autoRefresh) {
            AdManager.getInstance().setBannerAutoRefresh(autoRefresh);
        }

        public static void destroyContainer(TellalinBannerView bannerView) {
            AdManager.getInstance().destroyContainer(bannerView);
        }
    }

    public static final class InGameAd {
        public interface IGADelegate {
            void igaAssetsReady(String screenName, String igaAssetsJson);

            void igaAssetsFailed(String screenName, String errorMessage);
        }

        private static IGAServiceProvider serviceProvider;

        public static void setDelegate(IGADelegate delegate) {
            AdManager.getInstance().setIGADelegate(delegate);
        }

        public static void setIGAServiceProvider(IGAServiceProvider provider) {
            serviceProvider = provider;
        }

        public static void fetchAssets(String igaJson) {
            if (serviceProvider != null) {
                serviceProvider.fetchAssets(igaJson);
            } else {
                AdManager.getInstance().fetchIGAAssets(igaJson);
            }
        }

        public static void trackFUClick(int clickType, String assetType) {
            if (serviceProvider != null) {
                serviceProvider.trackFUClick(clickType, assetType);
            } else {
                AdManager.getInstance().trackIGAClick(clickType, assetType);
            }
        }

        public static void updateIGAData(String igaData) {
            if (serviceProvider != null) {
                serviceProvider.updateIGAData(igaData);
            } else {
                AdManager.getInstance().updateIGAData(igaData);
            }
        }
    }

    public static final class Analytics {
        public static void setAnalyticsDetails(AnalyticsDetails details) {
            AdManager.getInstance().setAnalyticsDetails(details);
        }

        public static void trackIAP(InAppPurchaseDetail detail) {
            AdManager.getInstance().trackIAP(detail);
        }

        public static void notifyAppInstall() {
            AdManager.getInstance().notifyAppInstall();
        }
    }

    public static final class Debugging {
        public static void shouldDebug(Context context, boolean shouldDebug) {
            Logger.setShouldLog(context, shouldDebug);
        }

        public static void exportLog(Activity activity) {
            Logger.exportLog(activity);
        }

        public static void exportLogToCloud(Context context) {
            Logger.exportLogToCloud(context);
        }

        public static void showToast(Context context, String message) {
            Logger.showToast(context, message);
        }

        public static void showLog(String message) {
            Logger.i(message);
        }
    }
}
