/*
 * Routes string-named operations from Unity to SDK calls, and routes SDK ad events back to Unity.
 * Inbound, process switches on the operation name and decodes the string parameter itself, through
 * Parsers, or with Boolean.parseBoolean. It then calls the matching SDK or banner adapter method,
 * and a few debugging calls are posted to the activity's UI thread. Outbound, the static
 * initializer registers delegates once, and each event becomes a JSON or plain string sent through
 * TellalinNativeExtension.notifyFramework under a Unity method name. Video and interstitial events
 * share Unity method names and differ only in their AD_FORMAT field.
 */
package com.tellalin.plugin.common;

import android.app.Activity;

import com.tellalin.TellalinAds;
import com.tellalin.plugin.TellalinNativeExtension;
import com.tellalin.sdk.adnetworks.AdFormat;
import com.tellalin.sdk.debugging.Logger;

import java.util.AbstractMap;

import org.json.JSONObject;

public final class TellalinAdsAdapter {
    static {
        // Runs once, when the class is first initialized, which happens before the body of the
        // first static call such as process or getSDKVersion. The delegates are therefore
        // registered before any cache or show request reaches the SDK.
        initDelegates();
    }

    /**
     * Activity.runOnUiThread runs func at once when already on the UI thread and otherwise queues
     * it. With a null activity the work is dropped after an error log, and the caller gets no
     * signal.
     */
    static void runOnUiHelper(final IUIHelperFunction func, final Activity activity) {
        if(activity != null ) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    func.execute();
                }
            });
        } else {
            Logger.e("activity not found!");
        }
    }

    @SuppressWarnings("ConstantConditions")
    public static void process(String operation, String param, final Activity activity) {
        // Switching on a String throws NullPointerException for a null operation. A name matching
        // no case does nothing and logs nothing, and names are case-sensitive, such as
        // "VideoAd.cacheRewarded".
        switch (operation) {
            case "setTellalinConfig":
                try {
                    // A missing appId or securityKey defaults to "". Malformed JSON is logged, and
                    // the SDK is then not configured at all.
                    JSONObject config = new JSONObject(param);
                    String appId = config.optString("appId","");
                    String securityKey = config.optString("securityKey","");
                    TellalinAds.setTellalinConfig(appId, securityKey, activity);
                } catch (Exception e) {
                    Logger.printStackTrace(e);
                }
                break;

            // main SDK setups
            case "setThirdPartyUserId":
                TellalinAds.setThirdPartyUserId(param);
                break;
            case "setAdPlayerViewConfig":
                // The parser returns null for malformed JSON, and that null is passed to the SDK
                // unchanged; the same holds for setUserDetails and both analytics cases below.
                TellalinAds.setAdPlayerViewConfig(Parsers.getAdPlayerViewConfigFromJSONString(param));
                break;
            case "setUserDetails":
                TellalinAds.setUserDetails(Parsers.getUserDetailsFromJSONString(param));
                break;

            // video ads
            case "VideoAd.cacheRewarded":
                TellalinAds.VideoAd.cacheRewarded(param);
                break;
            case "VideoAd.cacheNonRewarded":
                TellalinAds.VideoAd.cacheNonRewarded(param);
                break;
            case "VideoAd.showRewarded":
                TellalinAds.VideoAd.showRewarded(param);
                break;
            case "VideoAd.showNonRewarded":
                TellalinAds.VideoAd.showNonRewarded(param);
                break;
            // The suffix of the operation name, not param, picks the rewarded flag, and param is
            // forwarded as is. The result comes back later through the delegate's availability
            // callback as an AdAvailability message.
            case "VideoAd.checkAdAvailability.rewarded":
                TellalinAds.VideoAd.checkAdAvailability(param, true);
                break;
            case "VideoAd.checkAdAvailability.nonRewarded":
                TellalinAds.VideoAd.checkAdAvailability(param, false);
                break;

            // interstitial Ads
            case "Interstitial.cacheRewarded":
                TellalinAds.Interstitial.cacheRewarded(param);
                break;
            case "Interstitial.cacheNonRewarded":
                TellalinAds.Interstitial.cacheNonRewarded(param);
                break;
            case "Interstitial.showRewarded":
                TellalinAds.Interstitial.showRewarded(param);
                break;
            case "Interstitial.showNonRewarded":
                TellalinAds.Interstitial.showNonRewarded(param);
                break;
            case "Interstitial.checkAdAvailability.rewarded":
                TellalinAds.Interstitial.checkAdAvailability(param, true);
                break;
            case "Interstitial.checkAdAvailability.nonRewarded":
                TellalinAds.Interstitial.checkAdAvailability(param, false);
                break;

            // Banner ads
            case "Banner.loadBanner":
                // Banner requests go through TellalinBannerAdapter, which, unlike the video and
                // interstitial calls, receives the activity.
                TellalinBannerAdapter.loadBanner(param, activity);
                break;
            case "Banner.loadBannerWithRect":
                TellalinBannerAdapter.loadBannerWithRect(param, activity);
                break;
            case "Banner.destroyBanner":
                TellalinBannerAdapter.destroyBanner();
                break;
            case "Banner.shouldAutoRefresh":
                // Boolean.parseBoolean gives true only for "true" in any letter case, so any other
                // text, including null, passes false.
                TellalinBannerAdapter.shouldAutoRefresh(Boolean.parseBoolean(param));
                break;

            // InApp / InGame Ads
            case "InGameAd.fetchAssets":
                TellalinAds.InGameAd.fetchAssets(param);
                break;
            case "InGameAd.trackFUClick":
                // Malformed JSON is logged and no click is tracked. A missing clickType becomes 0,
                // and a missing assetType becomes "".
                try {
                    JSONObject config = new JSONObject(param);
                    int clickType = config.optInt("clickType");
                    String assetType  = config.optString("assetType");
                    TellalinAds.InGameAd.trackFUClick(clickType, assetType);
                } catch (Exception e) {
                    Logger.printStackTrace(e);
                }
                break;
            case "InGameAd.updateIGAData":
                TellalinAds.InGameAd.updateIGAData(param);
                break;

            // analytics
            case "Analytics.setAnalyticsDetails":
                TellalinAds.Analytics.setAnalyticsDetails(Parsers.getAnalyticsDetailsFromJSONString(param));
                break;
            case "Analytics.trackIAP":
                // An unknown or missing purchaseStore makes the parser throw
                // IllegalArgumentException, and no catch here stops it from reaching the caller of
                // process.
                TellalinAds.Analytics.trackIAP(Parsers.getIAPDetailsFromJSONString(param));
                break;
            case "Analytics.notifyAppInstall":
                TellalinAds.Analytics.notifyAppInstall();
                break;

            // User Experience, Diagnostics
            case "Debugging.shouldDebug":
                // As with auto refresh, only a case-insensitive "true" passes true; every other
                // value passes false.
                TellalinAds.Debugging.shouldDebug(activity, Boolean.parseBoolean(param));
                break;
            case "Debugging.exportLog":
                // The export and toast calls are posted through runOnUiHelper. From another thread
                // they run after process returns, and they are skipped entirely when activity is
                // null; showLog below is called directly on the current thread.
                runOnUiHelper(new IUIHelperFunction() {
                    @Override
                    public void execute() {TellalinAds.Debugging.exportLog(activity);}
                }, activity);
                break;

            case "Debugging.exportLogToCloud":
                runOnUiHelper(new IUIHelperFunction() {
                    @Override
                    public void execute() {TellalinAds.Debugging.exportLogToCloud(activity);}
                }, activity);
                break;
            case "Debugging.showToast":
                runOnUiHelper(new IUIHelperFunction() {
                    @Override
                    public void execute() {TellalinAds.Debugging.showToast(activity, param);}
                }, activity);
                break;
            case "Debugging.showLog":
                TellalinAds.Debugging.showLog(param);
                break;
        }
    }

    /**
     * A single-method callback that runOnUiHelper runs on the UI thread; each use is an anonymous
     * class capturing activity and, for the toast, param.
     */
    interface IUIHelperFunction {
        void execute();
    }

    public static String getSDKVersion() {
        return TellalinAds.getSDKVersion();
    }

    // Registers the SDK delegates that forward ad events to Unity
    private static void initDelegates() {

        // Setup Video Ad delegates
        TellalinAds.VideoAd.setDelegate(new TellalinAds.VideoAd.VideoAdDelegate() {
            // Each video callback builds its payload with Parsers.getReturnParamsFromValues under
            // AdFormat.VIDEO. A double reward becomes a string by concatenation, so 5 is sent as
            // "5.0", and error messages travel as string values too.
            @Override
            public void videoAdCachingCompleted(String screenName, boolean isRewarded, double reward) {
                AbstractMap.SimpleEntry<String, String> arg = new AbstractMap.SimpleEntry<>("REWARD", reward + "");
                String returnParam = Parsers.getReturnParamsFromValues(screenName, isRewarded, AdFormat.VIDEO, arg);
                TellalinNativeExtension.notifyFramework("AdCachingCompleted", returnParam);
            }

            @Override
            public void videoAdCachingFailed(String screenName, boolean isRewarded, String errorMessage) {
                AbstractMap.SimpleEntry<String, String> arg = new AbstractMap.SimpleEntry<>("ERROR_MESSAGE", errorMessage);
                String returnParam = Parsers.getReturnParamsFromValues(screenName, isRewarded, AdFormat.VIDEO, arg);
                TellalinNativeExtension.notifyFramework("AdCachingFailed", returnParam);
            }

            @Override
            public void videoAdDisplayed(String screenName, boolean isRewarded) {
                String returnParam = Parsers.getReturnParamsFromValues(screenName, isRewarded, AdFormat.VIDEO);
                TellalinNativeExtension.notifyFramework("AdDisplayed", returnParam);
            }

            @Override
            public void videoAdFailedToShow(String screenName, boolean isRewarded, String errorMessage) {
                AbstractMap.SimpleEntry<String, String> arg = new AbstractMap.SimpleEntry<>("ERROR_MESSAGE", errorMessage);
                String returnParam = Parsers.getReturnParamsFromValues(screenName, isRewarded, AdFormat.VIDEO, arg);
                TellalinNativeExtension.notifyFramework("AdFailedToShow", returnParam);
            }

            @Override
            public void videoAdClosed(String screenName, boolean isRewarded) {
                String returnParam = Parsers.getReturnParamsFromValues(screenName, isRewarded, AdFormat.VIDEO);
                TellalinNativeExtension.notifyFramework("AdClosed", returnParam);
            }

            @Override
            public void videoAdSkipped(String screenName, boolean isRewarded) {
                String returnParam = Parsers.getReturnParamsFromValues(screenName, isRewarded, AdFormat.VIDEO);
                TellalinNativeExtension.notifyFramework("AdSkipped", returnParam);
            }

            @Override
            public void videoAdCompleted(String screenName, boolean isRewarded) {
                String returnParam = Parsers.getReturnParamsFromValues(screenName, isRewarded, AdFormat.VIDEO);
                TellalinNativeExtension.notifyFramework("AdCompleted", returnParam);
            }

            @Override
            public void videoAdGratified(String screenName, boolean isRewarded, double reward) {
                AbstractMap.SimpleEntry<String, String> arg = new AbstractMap.SimpleEntry<>("REWARD", reward + "");
                String returnParam = Parsers.getReturnParamsFromValues(screenName, isRewarded, AdFormat.VIDEO, arg);
                TellalinNativeExtension.notifyFramework("AdGratified", returnParam);
            }

            @Override
            public void videoAdAvailabilityStatus(String screenName, boolean isRewarded, boolean isAdAvailable) {
                // Availability is sent as the string "true" or "false", not as a JSON boolean like
                // IS_REWARDED.
                AbstractMap.SimpleEntry<String, String> arg = new AbstractMap.SimpleEntry<>("IS_AVAILABLE", isAdAvailable + "");
                String returnParam = Parsers.getReturnParamsFromValues(screenName, isRewarded, AdFormat.VIDEO, arg);
                TellalinNativeExtension.notifyFramework("AdAvailability", returnParam);
            }
        });

        // Setup Interstitial Ad delegates
        TellalinAds.Interstitial.setDelegate(new TellalinAds.Interstitial.InterstitialDelegate() {
            // Matches the video delegate one for one, using AdFormat.INTERSTITIAL and the same
            // Unity method names, so Unity tells the two apart only by AD_FORMAT.
            @Override
            public void interstitialCachingCompleted(String screenName, boolean isRewarded, double reward) {
                AbstractMap.SimpleEntry<String, String> arg = new AbstractMap.SimpleEntry<>("REWARD", reward + "");
                String returnParam = Parsers.getReturnParamsFromValues(screenName, isRewarded, AdFormat.INTERSTITIAL, arg);
                TellalinNativeExtension.notifyFramework("AdCachingCompleted", returnParam);
            }

            @Override
            public void interstitialCachingFailed(String screenName, boolean isRewarded, String errorMessage) {
                AbstractMap.SimpleEntry<String, String> arg = new AbstractMap.SimpleEntry<>("ERROR_MESSAGE", errorMessage);
                String returnParam = Parsers.getReturnParamsFromValues(screenName, isRewarded, AdFormat.INTERSTITIAL, arg);
                TellalinNativeExtension.notifyFramework("AdCachingFailed", returnParam);
            }

            @Override
            public void interstitialDisplayed(String screenName, boolean isRewarded) {
                String returnParam = Parsers.getReturnParamsFromValues(screenName, isRewarded, AdFormat.INTERSTITIAL);
                TellalinNativeExtension.notifyFramework("AdDisplayed", returnParam);
            }

            @Override
            public void interstitialFailedToShow(String screenName, boolean isRewarded, String errorMessage) {
                AbstractMap.SimpleEntry<String, String> arg = new AbstractMap.SimpleEntry<>("ERROR_MESSAGE", errorMessage);
                String returnParam = Parsers.getReturnParamsFromValues(screenName, isRewarded, AdFormat.INTERSTITIAL, arg);
                TellalinNativeExtension.notifyFramework("AdFailedToShow", returnParam);
            }

            @Override
            public void interstitialClosed(String screenName, boolean isRewarded) {
                String returnParam = Parsers.getReturnParamsFromValues(screenName, isRewarded, AdFormat.INTERSTITIAL);
                TellalinNativeExtension.notifyFramework("AdClosed", returnParam);
            }

            @Override
            public void interstitialSkipped(String screenName, boolean isRewarded) {
                String returnParam = Parsers.getReturnParamsFromValues(screenName, isRewarded, AdFormat.INTERSTITIAL);
                TellalinNativeExtension.notifyFramework("AdSkipped", returnParam);
            }

            @Override
            public void interstitialCompleted(String screenName, boolean isRewarded) {
                String returnParam = Parsers.getReturnParamsFromValues(screenName, isRewarded, AdFormat.INTERSTITIAL);
                TellalinNativeExtension.notifyFramework("AdCompleted", returnParam);
            }

            @Override
            public void interstitialGratified(String screenName, boolean isRewarded, double reward) {
                AbstractMap.SimpleEntry<String, String> arg = new AbstractMap.SimpleEntry<>("REWARD", reward + "");
                String returnParam = Parsers.getReturnParamsFromValues(screenName, isRewarded, AdFormat.INTERSTITIAL, arg);
                TellalinNativeExtension.notifyFramework("AdGratified", returnParam);
            }

            @Override
            public void interstitialAvailabilityStatus(String screenName, boolean isRewarded, boolean isAdAvailable) {
                AbstractMap.SimpleEntry<String, String> arg = new AbstractMap.SimpleEntry<>("IS_AVAILABLE", isAdAvailable + "");
                String returnParam = Parsers.getReturnParamsFromValues(screenName, isRewarded, AdFormat.INTERSTITIAL, arg);
                TellalinNativeExtension.notifyFramework("AdAvailability", returnParam);
            }
        });

        // Setup Banner Ad delegates
        TellalinAds.Banner.setDelegate(new TellalinAds.Banner.BannerAdDelegate() {
            // Banner events bypass getReturnParamsFromValues. A successful load sends the bare
            // screen name, while a failure sends a JSON object keyed screenName and errorMessage,
            // not the upper-case keys of the other ad types.
            @Override
            public void bannerLoaded(String screenName) {
                Logger.d("[TELLALIN-JAVA]: onBannerLoaded: " + screenName);
                TellalinNativeExtension.notifyFramework("BannerLoaded", screenName);
            }

            @Override
            public void bannerLoadFailed(String screenName, String errorMessage) {
                JSONObject errorObject;
                try {
                    Logger.d("[TELLALIN-JAVA]: onBannerLoadFailed: " + screenName + " and message: " + errorMessage);
                    errorObject = new JSONObject();
                    errorObject.put("screenName", screenName);
                    errorObject.put("errorMessage", errorMessage);
                } catch (Exception e) {
                    // If building the error object throws, the error is only logged and Unity
                    // receives no BannerLoadFailed message.
                    Logger.printStackTrace(e);
                    return;
                }
                TellalinNativeExtension.notifyFramework("BannerLoadFailed", errorObject.toString());
            }
        });

        // InGameAd Delegate
        TellalinAds.InGameAd.setDelegate(new TellalinAds.InGameAd.IGADelegate() {


            // Only the payload is forwarded: the screen name is dropped, and igaAssets or
            // errorMessage is sent as the raw message string.
            @Override
            public void igaAssetsReady(String screenName, String igaAssets) {
                TellalinNativeExtension.notifyFramework("IGAAssetsReady", igaAssets);
            }

            @Override
            public void igaAssetsFailed(String screenName, String errorMessage) {
                TellalinNativeExtension.notifyFramework("IGAAssetsFailed", errorMessage);
            }
        });
    }
}
