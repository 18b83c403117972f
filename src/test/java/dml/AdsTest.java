package dml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    Activity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(LandscapeActivity.class).setup().get();
        Ads.banner = null;
        Ads.interstitial = null;
        Ads.interstitialLoaded = false;
        Ads.bannerPos = 0;
        Ads.testDeviceId = null;
    }

    static List<String> logs(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) lines.add(item.msg);
        return lines;
    }

    static int gravity() {
        return ((FrameLayout.LayoutParams) Ads.banner.getLayoutParams()).gravity;
    }

    @Test
    public void bannerShowsMovesHidesAndShowsAgain() throws InterruptedException {
        Ads.setBannerId("BAN");
        Ads.setBannerSize(2);
        Ads.showBanner();
        assertSame(activity.findViewById(android.R.id.content), Ads.banner.getParent());
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, gravity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the banner is laid out
        final Throwable[] thrown = {null};
        Thread game = new Thread(() -> {
            try {
                Ads.setBannerPos(5);
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        game.start();
        game.join();
        ShadowLooper.idleMainLooper();
        assertNull(thrown[0]);
        assertEquals(Gravity.BOTTOM | Gravity.RIGHT, gravity());
        Ads.hideBanner();
        assertEquals(View.GONE, Ads.banner.getVisibility());
        Ads.showBanner();
        assertEquals(View.VISIBLE, Ads.banner.getVisibility());
        assertEquals(Arrays.asList("AdView load BAN SMART_BANNER test devices []", "AdView pause BAN",
            "AdView resume BAN"), logs("AdMob"));
    }

    @Test
    public void bannerPositionsAndSizesFollowTheirRules() {
        Ads.showBanner();
        int[] h = {Gravity.CENTER_HORIZONTAL, Gravity.LEFT, Gravity.RIGHT};
        for (int pos = 0; pos < 6; pos++) {
            Ads.setBannerPos(pos);
            assertEquals((pos < 3 ? Gravity.TOP : Gravity.BOTTOM) | h[pos % 3], gravity());
        }
        AdSize[] sizes = {AdSize.BANNER, AdSize.BANNER, AdSize.SMART_BANNER, AdSize.SMART_BANNER};
        for (int size = 0; size < 4; size++) {
            Ads.setBannerSize(size);
            assertSame(sizes[size], Ads.bannerSize);
        }
    }

    @Test
    public void preloadedInterstitialShowsClosesAndLoadsTheNext() {
        Ads.setInterstitialId("INT");
        Ads.setTestDevice("DEV");
        Ads.preloadInterstitial();
        ShadowLooper.idleMainLooper();
        assertTrue(Ads.showInterstitial());
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("DML_ADS OnInterstitialClosed "), logs("Unity"));
        assertEquals(Arrays.asList("InterstitialAd load INT test devices [DEV]", "InterstitialAd show INT",
            "InterstitialAd load INT test devices [DEV]"), logs("AdMob"));
        assertTrue(Ads.interstitialLoaded);
    }

    @Test
    public void showingWithNothingLoadedFailsAndStartsAPreload() {
        assertFalse(Ads.showInterstitial());
        assertFalse(Ads.showInterstitial());
        ShadowLooper.idleMainLooper();
        assertTrue(Ads.showInterstitial());
    }
}
