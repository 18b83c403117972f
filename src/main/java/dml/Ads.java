/*
 * Shows a banner ad and an interstitial ad over the current Unity activity, from configuration
 * held in static fields that the game sets first. Each view operation is posted to the UI thread
 * with runOnUiThread. The banner is built on the first showBanner call; after that, hide and show
 * only toggle its visibility and pause or resume it. The interstitial is built by
 * preloadInterstitial, and its listener tracks whether it has loaded and reloads it after each
 * close. A failed load discards it, so the next showInterstitial builds it again. The ID and size
 * values are read only when an ad object is built, while the position is also reapplied to an
 * existing banner.
 */
package dml;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.player.UnityPlayer;

public class Ads {
    /**
     * When non-null, this ID is added as a test device to every request that createAdRequest
     * builds.
     */
    static String testDeviceId = null;

    static String bannerId = null;
    static AdView banner = null;
    /**
     * Read only when showBanner builds the banner, so changing it later has no effect on an
     * existing banner.
     */
    static AdSize bannerSize = AdSize.BANNER;
    static int bannerPos = 0;

    static String interstitialId = null;
    static InterstitialAd interstitial = null;
    /**
     * True only between onAdLoaded and the next close or new load, and showInterstitial shows the
     * ad only while it is true.
     */
    static boolean interstitialLoaded = false;

    /**
     * Shared by the banner and the interstitial, so both pick up the test device setting in force
     * at load time.
     */
    static AdRequest createAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (testDeviceId != null) builder.addTestDevice(testDeviceId);
        return builder.build();
    }

    // Positions below 3 are at the top, the rest at the bottom; the remainder picks center, left or right.
    static void updateBannerLayout() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
        );
        // Example: position 4 is at least 3, so it goes to the bottom, and 4 % 3 = 1 adds LEFT. A
        // negative position such as -1 goes to the top, and -1 % 3 = -1 falls to default, which
        // centers it.
        int gravity = bannerPos < 3 ? Gravity.TOP : Gravity.BOTTOM;
        switch (bannerPos % 3) {
        default:
            gravity |= Gravity.CENTER_HORIZONTAL;
            break;
        case 1:
            gravity |= Gravity.LEFT;
            break;
        case 2:
            gravity |= Gravity.RIGHT;
            break;
        }
        layoutParams.gravity = gravity;
        // Dereferences banner, so callers must check that it exists first.
        banner.setLayoutParams(layoutParams);
    }

    public static void hideBanner() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing if the banner was never shown.
                if (banner != null) {
                    banner.setVisibility(View.GONE);
                    banner.pause();
                }
            }
        });
    }

    public static void preloadInterstitial() {
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An existing instance, whether loaded or still loading, is left alone, so
                // repeated calls do not restart a load.
                if (interstitial == null) {
                    interstitial = new InterstitialAd(activity);
                    interstitial.setAdUnitId(interstitialId);
                    interstitial.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            interstitialLoaded = false;
                            try {
                                // Reuses the same instance to load the next ad, so a later show
                                // needs no new preload.
                                interstitial.loadAd(createAdRequest());
                            } catch (Throwable e) {
                                // Dropping the instance lets the next showInterstitial build a
                                // fresh one.
                                interstitial = null;
                            }
                            UnityPlayer.UnitySendMessage("DML_ADS", "OnInterstitialClosed", "");
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // Nothing retries here; the next showInterstitial call starts a new
                            // preload.
                            interstitial = null;
                        }

                        @Override
                        public void onAdLoaded() {
                            interstitialLoaded = true;
                        }
                    });
                    interstitialLoaded = false;
                    try {
                        interstitial.loadAd(createAdRequest());
                    } catch (Throwable e) {
                        interstitial = null;
                    }
                }
            }
        });
    }

    public static void setBannerId(String id) {
        bannerId = id;
    }

    public static void setBannerPos(int pos) {
        // Stored at once, so a banner created later by showBanner also picks it up.
        bannerPos = pos;
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (banner != null) {
                    updateBannerLayout();
                }
            }
        });
    }

    public static void setBannerSize(int size) {
        // Codes 2 and 3 choose SMART_BANNER, and any other value, including 0 and 1, chooses
        // BANNER.
        switch (size) {
        case 2:
        case 3:
            bannerSize = AdSize.SMART_BANNER;
            break;
        default:
            bannerSize = AdSize.BANNER;
            break;
        }
    }

    public static void setInterstitialId(String id) {
        interstitialId = id;
    }

    public static void setTestDevice(String id) {
        testDeviceId = id;
    }

    public static void showBanner() {
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (banner == null) {
                    banner = new AdView(activity);
                    banner.setBackgroundColor(Color.TRANSPARENT);
                    banner.setAdUnitId(bannerId);
                    banner.setAdSize(bannerSize);
                    // Added with placeholder parameters, which updateBannerLayout then replaces
                    // with positioned ones.
                    activity.addContentView(banner, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
                    ));
                    updateBannerLayout();
                    try {
                        banner.loadAd(createAdRequest());
                    } catch (Throwable ignored) {
                    }
                } else {
                    banner.setVisibility(View.VISIBLE);
                    banner.resume();
                }
            }
        });
    }

    /**
     * Returns true only when a loaded ad's show has been posted to the UI thread. With no instance
     * it starts a preload and returns false. While an ad is still loading it does nothing and
     * returns false.
     */
    public static boolean showInterstitial() {
        boolean res = false;
        if (interstitial == null) {
            preloadInterstitial();
        } else if (interstitialLoaded) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    interstitial.show();
                }
            });
            res = true;
        }
        return res;
    }
}
