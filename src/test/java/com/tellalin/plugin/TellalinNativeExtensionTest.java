package com.tellalin.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tellalin.TellalinTestBase;
import com.tellalin.app.pokktsdk.util.FileUtils;
import com.tellalin.app.pokktsdk.util.OfferIdStore;
import com.tellalin.app.pokktsdk.util.TellalinStorage;
import com.tellalin.igaservice.IGAServiceProvider;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.analytics.AnalyticsType;
import com.tellalin.sdk.banners.TellalinBannerView;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.models.TellalinUserDetails;
import com.tellalin.sdk.userinterface.presenter.activity.TellalinAdActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TellalinNativeExtensionTest extends TellalinTestBase {
    /** Waits until Unity received the text that many times; returns the last such message. */
    private String unity(String text, int times) throws Exception {
        List<String> found = new ArrayList<>();
        until("Unity " + text, () -> {
            found.clear();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
                if (item.msg.contains(text)) found.add(item.msg);
            }
            return found.size() >= times;
        });
        return found.get(found.size() - 1);
    }

    private String unity(String text) throws Exception {
        return unity(text, 1);
    }

    /** Waits for a request to the server that contains the text. */
    private String request(String text) throws Exception {
        String[] found = new String[1];
        until("request " + text, () -> {
            for (String request : server.requests()) {
                if (request.contains(text)) found[0] = request;
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void configStartsSessionCleansExpiredOffersAndSetsDetails() throws Exception {
        assertTrue(request("/api/config").matches(".*app_id=app1.*sessionId=.*"));
        until("the access key", () -> "standin-access-key".equals(TellalinStorage.getStore(game).getAccessKey()));
        File stale = new File(FileUtils.getDirectoryPath(game, FileUtils.getVideoDirectory("app1")), "TELLALIN_old.mp4");
        assertTrue(stale.createNewFile());
        TellalinNativeExtension.notifyNative("setTellalinConfig", "{\"appId\":\"app1\",\"securityKey\":\"key1\"}");
        until("expired offer removed", () -> !stale.exists());

        TellalinNativeExtension.notifyNative("setThirdPartyUserId", "user7");
        TellalinNativeExtension.notifyNative("setUserDetails", "{\"name\":\"Ann\",\"age\":\"30\"}");
        TellalinNativeExtension.notifyNative("setAdPlayerViewConfig", "{\"defaultSkipTime\":4}");
        TellalinNativeExtension.notifyNative("setUserDetails", "");
        TellalinNativeExtension.notifyNative("setAdPlayerViewConfig", "");
        assertEquals("user7", TellalinStorage.getStore(game).getThirdPartyUserId());
        assertEquals("Ann", TellalinUserDetails.getInstance().getName());
        assertEquals(4, AdManager.getInstance().getAdPlayerViewConfig().getDefaultSkipTime());
        assertEquals("6.0.2", TellalinNativeExtension.getSDKVersionOnNative());
    }

    @Test
    public void videoCachesJsonAndVastOffersThenShowsOnce() throws Exception {
        TellalinNativeExtension.notifyNative("VideoAd.cacheRewarded", "v1");
        unity("AdCachingCompleted {\"SCREEN_NAME\":\"v1\",\"IS_REWARDED\":true,\"AD_FORMAT\":1,\"REWARD\":\"10.0\"}");
        assertTrue(OfferIdStore.getOfferIds(game).contains("v101"));
        TellalinNativeExtension.notifyNative("VideoAd.cacheNonRewarded", "v1");
        unity("AdCachingCompleted {\"SCREEN_NAME\":\"v1\",\"IS_REWARDED\":false");
        request("GET /api/vast?format=video&screen=v1");
        assertEquals(2, new File(FileUtils.getDirectoryPath(game, FileUtils.getVideoCacheDir("app1"))).list().length);

        TellalinNativeExtension.notifyNative("VideoAd.checkAdAvailability.rewarded", "v1");
        unity("AdAvailability {\"SCREEN_NAME\":\"v1\",\"IS_REWARDED\":true,\"AD_FORMAT\":1,\"IS_AVAILABLE\":\"true\"}");
        TellalinNativeExtension.notifyNative("VideoAd.showRewarded", "v1");
        assertEquals(TellalinAdActivity.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        AdManager manager = AdManager.getInstance();
        manager.adDisplayed(manager.getShownConfig(), manager.getShownNetworkInfo());
        manager.adDisplayed(manager.getShownConfig(), manager.getShownNetworkInfo());
        manager.adGratified(manager.getShownConfig(), manager.getShownNetworkInfo());
        unity("AdGratified {\"SCREEN_NAME\":\"v1\",\"IS_REWARDED\":true,\"AD_FORMAT\":1,\"REWARD\":\"10.0\"}");
        int displayed = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) if (item.msg.contains("AdDisplayed")) displayed++;
        assertEquals(1, displayed);

        TellalinNativeExtension.notifyNative("VideoAd.showRewarded", "v1");
        unity("AdFailedToShow {\"SCREEN_NAME\":\"v1\",\"IS_REWARDED\":true");
    }

    @Test
    public void interstitialCachesOrFailsAndReportsAvailability() throws Exception {
        TellalinNativeExtension.notifyNative("Interstitial.cacheNonRewarded", "i1");
        unity("AdCachingCompleted {\"SCREEN_NAME\":\"i1\",\"IS_REWARDED\":false,\"AD_FORMAT\":2");
        TellalinNativeExtension.notifyNative("Interstitial.cacheRewarded", "nofill");
        unity("AdCachingFailed {\"SCREEN_NAME\":\"nofill\",\"IS_REWARDED\":true,\"AD_FORMAT\":2");
        TellalinNativeExtension.notifyNative("Interstitial.checkAdAvailability.nonRewarded", "i1");
        unity("AdAvailability {\"SCREEN_NAME\":\"i1\",\"IS_REWARDED\":false,\"AD_FORMAT\":2,\"IS_AVAILABLE\":\"true\"}");
        TellalinNativeExtension.notifyNative("Interstitial.checkAdAvailability.rewarded", "nofill");
        unity("AdAvailability {\"SCREEN_NAME\":\"nofill\",\"IS_REWARDED\":true,\"AD_FORMAT\":2,\"IS_AVAILABLE\":\"false\"}");
        TellalinNativeExtension.notifyNative("Interstitial.showRewarded", "nofill");
        unity("AdFailedToShow {\"SCREEN_NAME\":\"nofill\"");
        // an empty screen is requested as the default screen, and stays cached under the screen the game named
        TellalinNativeExtension.notifyNative("Interstitial.cacheNonRewarded", "");
        unity("AdCachingCompleted {\"SCREEN_NAME\":\"defaultTellalinAdScreen\"");
        TellalinNativeExtension.notifyNative("Interstitial.checkAdAvailability.nonRewarded", "");
        unity("AdAvailability {\"SCREEN_NAME\":\"\",\"IS_REWARDED\":false,\"AD_FORMAT\":2,\"IS_AVAILABLE\":\"true\"}");
    }

    private TellalinBannerView banner() {
        ViewGroup content = game.findViewById(android.R.id.content);
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            if (content.getChildAt(i) instanceof TellalinBannerView) return (TellalinBannerView) content.getChildAt(i);
        }
        return null;
    }

    @Test
    public void bannerLoadsRefreshesAndIsDestroyed() throws Exception {
        TellalinNativeExtension.notifyNative("Banner.loadBanner", "{\"screenName\":\"b1\",\"bannerPosition\":\"8\"}");
        unity("BannerLoaded");
        WebView web = (WebView) ((ViewGroup) banner().getChildAt(0)).getChildAt(0);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<body>Banner</body>"));
        shadowOf(web).getWebViewClient().onPageFinished(web, null);
        assertEquals(View.VISIBLE, ((View) web.getParent()).getVisibility());
        TellalinNativeExtension.notifyNative("Banner.shouldAutoRefresh", "true");
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        unity("BannerLoaded", 2);

        TellalinNativeExtension.notifyNative("Banner.loadBannerWithRect",
                "{\"screenName\":\"nofill\",\"x\":\"0\",\"y\":\"10\",\"width\":\"320\",\"height\":\"50\"}");
        unity("BannerLoadFailed");
        TellalinNativeExtension.notifyNative("Banner.destroyBanner", "");
        TellalinNativeExtension.notifyNative("Banner.destroyBanner", "");
        ShadowLooper.idleMainLooper();
        assertNull(banner());
    }

    @Test
    public void inGameAdsDownloadAssetsTrackClicksAndUseCustomProvider() throws Exception {
        TellalinNativeExtension.notifyNative("InGameAd.fetchAssets", "iga1");
        JSONObject assets = new JSONObject(unity("IGAAssetsReady").split(" ", 3)[2]);
        assertTrue(new File(assets.getJSONObject("BANNER").getString("path")).isFile());
        TellalinNativeExtension.notifyNative("InGameAd.trackFUClick", "{\"clickType\":1,\"assetType\":\"FU\"}");
        request("/track/fu1?o=g401");
        TellalinNativeExtension.notifyNative("InGameAd.updateIGAData", "level=3");
        request("POST /api/iga/data");
        // an icon that fails to download leaves its asset ready with the image alone
        TellalinNativeExtension.notifyNative("InGameAd.fetchAssets", "noicon");
        assets = new JSONObject(unity("IGAAssetsReady", 2).split(" ", 3)[2]);
        assertEquals("g402", assets.getJSONObject("BANNER").getString("offerId"));
        assertTrue(new File(assets.getJSONObject("BANNER").getString("path")).isFile());

        final List<String> calls = new ArrayList<>();
        TellalinNativeExtension.setCustomIGAServiceProvider(new IGAServiceProvider() {
            public void fetchAssets(String igaJson) { calls.add("fetch " + igaJson); }
            public void trackFUClick(int clickType, String assetType) { calls.add("click " + assetType); }
            public void updateIGAData(String igaData) { calls.add("data " + igaData); }
        });
        TellalinNativeExtension.notifyNative("InGameAd.fetchAssets", "iga2");
        TellalinNativeExtension.notifyNative("InGameAd.updateIGAData", "x");
        TellalinNativeExtension.setCustomIGAServiceProvider(null);
        assertEquals("[fetch iga2, data x]", calls.toString());
    }

    @Test
    public void analyticsKeepsDetailsOnBadJsonAndReportsToServer() throws Exception {
        TellalinNativeExtension.notifyNative("Analytics.setAnalyticsDetails",
                "{\"selectedAnalyticsType\":\"MIXPANEL\",\"mixPanelProjectToken\":\"t1\"}");
        TellalinNativeExtension.notifyNative("Analytics.setAnalyticsDetails", "not json");
        assertEquals(AnalyticsType.MIXPANEL, AdManager.getInstance().getAnalyticsDetails().getSelectedAnalyticsType());
        try {
            TellalinNativeExtension.notifyNative("Analytics.trackIAP", "{\"productId\":\"gems\",\"purchaseStore\":\"\"}");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        TellalinNativeExtension.notifyNative("Analytics.trackIAP", "{\"productId\":\"gems\",\"price\":2,\"purchaseStore\":\"GOOGLE\"}");
        assertTrue(request("POST /api/iap").contains("product_id=gems&price=2"));
        TellalinNativeExtension.notifyNative("Analytics.notifyAppInstall", "");
        assertTrue(request("POST /api/install").contains("app_id=app1"));
    }

    @Test
    public void debuggingSwitchesLoggingAndExportsTheLog() throws Exception {
        TellalinNativeExtension.notifyNative("Debugging.shouldDebug", "true");
        assertTrue(Logger.getShouldLog());
        TellalinNativeExtension.notifyNative("Debugging.showLog", "hello log");
        TellalinNativeExtension.notifyNative("Debugging.showToast", "hi");
        TellalinNativeExtension.notifyNative("Debugging.exportLog", "");
        TellalinNativeExtension.notifyNative("Debugging.exportLogToCloud", "");
        ShadowLooper.idleMainLooper();
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(game).getNextStartedActivity().toString().contains("CHOOSER"));
        assertTrue(request("POST /api/log/upload").contains("hello+log"));
        TellalinNativeExtension.notifyNative("Debugging.shouldDebug", "false");
    }
}
