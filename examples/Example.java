// The start: does the Unity side's part and no more. It launches the game's activity under Robolectric,
// calls the plugins' static methods as the game's C# would, and prints the lines Unity receives.
// Not a test: it asserts nothing.
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.android.vending.billing.InAppBillingService;
import com.android.vending.billing.PurchaseActivity;
import com.google.android.gms.analytics.Tracker;
import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import com.tellalin.plugin.TellalinNativeExtension;
import com.tellalin.server.AdServerStandIn;

import dml.Ads;
import dml.GA;
import dml.IAP;
import dml.LINE;
import dml.LandscapeActivity;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Example {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Example.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void game() throws Exception {
        Robolectric.buildActivity(LandscapeActivity.class).setup();
        System.out.println("LandscapeActivity started");
        ShadowLooper.idleMainLooper();
        line();
        ads();
        ga();
        iap();
        tellalin();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("Unity: " + item.msg);
        }
    }

    // LINE login: setup, login (answered here as the LINE login screen would), the user's data, logout.
    private void line() throws Exception {
        Activity activity = UnityPlayer.currentActivity;
        LINE.setup("LineGO", "1234567890");
        waitFor("LineGO OnLineSetupCompleted");
        LINE.login();
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        LineLoginResult answer = new LineLoginResult(LineApiResponseCode.SUCCESS,
                new LineProfile("U4af4980629", "Brown", "Hello", Uri.parse("https://profile.example/brown.png")),
                new LineCredential(new LineAccessToken("access-token-1", 30L * 24 * 60 * 60 * 1000, System.currentTimeMillis())));
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, answer.toResultIntent(activity, login.intent));
        System.out.println("LINE isSupport=" + LINE.isSupport() + " isLogin=" + LINE.isLogin() + " token=" + LINE.getAccessToken()
                + " user=" + LINE.getUserId() + " name=" + LINE.getDisplayName() + " status=" + LINE.getStatusMessage()
                + " picture=" + LINE.getPictureUrl());
        LINE.logout();
        waitFor("LineGO OnLineLogoutCompleted");
    }

    // AdMob: a smart banner at the bottom right, then an interstitial shown and closed (Unity hears the close).
    private void ads() {
        Ads.setBannerId("banner-unit");
        Ads.setBannerSize(2);
        Ads.setBannerPos(5);
        Ads.showBanner();
        Ads.setInterstitialId("interstitial-unit");
        Ads.setTestDevice("test-device");
        Ads.preloadInterstitial();
        ShadowLooper.idleMainLooper();
        System.out.println("showInterstitial: " + Ads.showInterstitial());
        ShadowLooper.idleMainLooper();
        Ads.hideBanner();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdMob")) {
            System.out.println("AdMob: " + item.msg);
        }
    }

    // Google Analytics: a tracker, a few hits and the dispatch that logs them.
    private void ga() {
        Tracker tracker = GA.newTracker("UA-0000-1");
        GA.trackUncaughtExceptions();
        GA.setDispatchInterval(1);
        GA.set(tracker, "&cd", "Title");
        GA.sendScreenView(tracker);
        GA.sendEvent(tracker, "ui", "tap", "start", 1);
        GA.sendTiming(tracker, "load", 120, "level", "");
        GA.sendSocialInteraction(tracker, "line", "share", "score");
        GA.sendEcommerce(tracker, "T1", "store", "gem", "Gem", 1.5, "JPY", "");
        GA.sendException(tracker, "bad", false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GA")) {
            System.out.println("GA: " + item.msg);
        }
    }

    // In-app billing against the Play billing stand-in, which sells "coin" and answers unpaid: the purchase flow ends cancelled.
    private void iap() throws Exception {
        Activity activity = UnityPlayer.currentActivity;
        InAppBillingService billing = new InAppBillingService(activity.getApplication());
        billing.addProduct("{\"productId\":\"coin\",\"type\":\"inapp\",\"price\":\"$0.99\",\"title\":\"Coin\"}");
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), billing);
        IAP.bindAdd("coin");
        IAP.bind("no-valid-key", "IAP_GO");
        waitFor("IAP_GO IapRefresh");
        System.out.println("IAP hasProductDetails(coin) " + IAP.hasProductDetails("coin") + ", price "
                + IAP.getProductDetails("coin").getPrice() + ", isPurchased(coin) " + IAP.isPurchased("coin"));
        IAP.purchase("coin");
        ShadowLooper.idleMainLooper();
        // Android runs the purchase screen of the flow and hands its result back to the game's activity.
        shadowOf(activity).getLastIntentSenderRequest().send();
        Intent flow = shadowOf(activity.getApplication()).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(PurchaseActivity.class, flow).setup().get();
        shadowOf(activity).callOnActivityResult(1001, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        IAP.consume("coin");
        waitFor("IAP_GO IapConsumeFailed");
        IAP.unbind();
    }

    // Lets background work finish until Unity has received a message that starts with the given words.
    private static void waitFor(String message) throws InterruptedException {
        for (int t = 0; t < 500; t++) {
            ShadowLooper.idleMainLooper();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
                if (item.msg.startsWith(message + " ")) return;
            }
            Thread.sleep(10);
        }
    }

    // The Tellalin SDK through its Unity bridge, against the ad-server stand-in serving the test data folder
    private void tellalin() throws Exception {
        AdServerStandIn server = new AdServerStandIn(new File("src/test/resources/server")).start();
        System.setProperty("tellalin.server", server.url());
        TellalinNativeExtension.notifyNative("setTellalinConfig", "{\"appId\":\"example\",\"securityKey\":\"key\"}");
        TellalinNativeExtension.notifyNative("setUserDetails", "{\"name\":\"Player\",\"age\":\"20\"}");
        System.out.println("Tellalin SDK " + TellalinNativeExtension.getSDKVersionOnNative());
        TellalinNativeExtension.notifyNative("VideoAd.cacheRewarded", "menu");
        TellalinNativeExtension.notifyNative("Interstitial.cacheNonRewarded", "menu");
        TellalinNativeExtension.notifyNative("Banner.loadBanner", "{\"screenName\":\"menu\",\"bannerPosition\":\"8\"}");
        TellalinNativeExtension.notifyNative("InGameAd.fetchAssets", "menu");
        tellalinWait(4);
        TellalinNativeExtension.notifyNative("VideoAd.checkAdAvailability.rewarded", "menu");
        TellalinNativeExtension.notifyNative("Interstitial.showRewarded", "menu");
        TellalinNativeExtension.notifyNative("Interstitial.showNonRewarded", "menu");
        showTellalinInterstitial();
        TellalinNativeExtension.notifyNative("VideoAd.showRewarded", "menu");
        playTellalinVideo();
        TellalinNativeExtension.notifyNative("InGameAd.trackFUClick", "{\"clickType\":1,\"assetType\":\"FU\"}");
        TellalinNativeExtension.notifyNative("Analytics.trackIAP", "{\"productId\":\"gems\",\"price\":1,\"purchaseStore\":\"GOOGLE\"}");
        TellalinNativeExtension.notifyNative("Analytics.notifyAppInstall", "");
        TellalinNativeExtension.notifyNative("Banner.destroyBanner", "");
        tellalinWait(1);
        for (String request : server.requests()) {
            System.out.println("Ad server got: " + request);
        }
        server.stop();
    }

    // The ad activity AdManager started, run as Android runs it: the video surface comes up and the video plays to its end
    // (Robolectric's MediaPlayer "plays" any source for the duration given here).
    private void playTellalinVideo() throws Exception {
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
        Activity ad = Robolectric.buildActivity(com.tellalin.sdk.userinterface.presenter.activity.TellalinAdActivity.class,
                shadowOf(UnityPlayer.currentActivity).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        android.view.View view = ad.getFragmentManager().getFragments().get(0).getView();
        if (view instanceof com.tellalin.sdk.userinterface.view.layout.TellalinVideoLayout) {
            com.tellalin.sdk.userinterface.view.layout.TellalinVideoLayout layout = (com.tellalin.sdk.userinterface.view.layout.TellalinVideoLayout) view;
            for (android.view.SurfaceHolder.Callback callback : shadowOf(layout.getTellalinVideoView()).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(layout.getTellalinSurfaceholder());
            }
        }
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    // The interstitial's activity, run as Android runs it: the browser finishes loading the creative, whose JavaScript
    // then calls the "Android" bridge's closeInterstitial() (Robolectric's WebView runs no JavaScript, so it is called here).
    private void showTellalinInterstitial() throws Exception {
        Activity ad = Robolectric.buildActivity(com.tellalin.sdk.userinterface.presenter.activity.TellalinAdActivity.class,
                shadowOf(UnityPlayer.currentActivity).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        android.webkit.WebView web = (android.webkit.WebView) ((android.view.ViewGroup) ad.getFragmentManager().getFragments().get(0).getView()).getChildAt(0);
        shadowOf(web).getWebViewClient().onPageFinished(web, null);
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        java.lang.reflect.Method close = bridge.getClass().getMethod("closeInterstitial");
        close.setAccessible(true);
        close.invoke(bridge);
        ShadowLooper.idleMainLooper();
    }

    private void tellalinWait(int seconds) throws Exception {
        for (int i = 0; i < seconds * 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
