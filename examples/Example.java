// The start: does the Unity side's part and no more. It launches the game's activity under Robolectric,
// calls the plugins' static methods as the game's C# would, and prints the lines Unity receives.
// Not a test: it asserts nothing.
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import com.google.android.gms.analytics.Tracker;

import dml.Ads;
import dml.GA;
import dml.LandscapeActivity;

import java.util.concurrent.TimeUnit;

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
        ads();
        ga();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("Unity: " + item.msg);
        }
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
}
