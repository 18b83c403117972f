/*
 * Places a single banner ad view over an activity's content, driven by JSON requests. Both load
 * paths follow the same steps. They parse the JSON, destroy any banner held in the shared static
 * field and create a new TellalinBannerView. They then add the view with addContentView and ask
 * TellalinAds.Banner to load the named screen into it. loadBanner gives the view a fixed 320x50 dp
 * size and anchors it with a numeric position code mapped to a gravity. loadBannerWithRect takes a
 * pixel width, height and x/y from the JSON instead. Any exception inside a load is logged and
 * swallowed.
 */
package com.tellalin.plugin.common;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.tellalin.TellalinAds;
import com.tellalin.sdk.banners.TellalinBannerView;
import com.tellalin.sdk.debugging.Logger;

import org.json.JSONObject;

class TellalinBannerAdapter {

    /**
     * Fixed banner size in dp, converted to pixels for the current display; e.g. 320x50 dp becomes
     * 640x100 px at density 2.
     */
    private static final int BANNER_WIDTH = 320;
    private static final int BANNER_HEIGHT = 50;

    /**
     * Holds the banner container shared by both load methods; each load destroys whatever is
     * stored here before storing its new view.
     */
    private static TellalinBannerView bannerContainer = null;

    public static void loadBanner(final String jsonString,
                                  final Activity activity) {
        // All the work, JSON parsing included, runs inside the helper callback that is given the
        // activity; view creation and addContentView both need that activity.
        TellalinAdsAdapter.runOnUiHelper(new TellalinAdsAdapter.IUIHelperFunction() {
            @Override
            public void execute() {
                try {
                    Logger.d("loadBanner method called");
                    JSONObject jsonObject = new JSONObject(jsonString);
                    final String screenName = jsonObject.optString("screenName");
                    // optString returns an empty string for a missing key, so a missing or
                    // non-numeric bannerPosition throws NumberFormatException here, before the old
                    // banner is touched; the catch logs it and the current banner stays.
                    final int bannerPosition = Integer.parseInt(jsonObject.optString("bannerPosition"));

                    if (bannerContainer != null) {
                        TellalinAds.Banner.destroyContainer(bannerContainer);
                        bannerContainer = null;
                    }

                    bannerContainer = new TellalinBannerView(activity);
                    // The banner keeps its fixed size and is anchored inside the content frame by
                    // the gravity chosen from the position code.
                    FrameLayout.LayoutParams params = getLayoutParams(bannerPosition, activity);
                    activity.addContentView(bannerContainer, params);

                    // Loading starts only after the container is attached to the activity's
                    // content.
                    TellalinAds.Banner.loadBanner(screenName, bannerContainer);
                } catch (Exception e) {
                    // Every failure, from bad JSON to a failed attach, ends here, and nothing is
                    // reported back to the caller.
                    Logger.printStackTrace(e);
                }
            }
        }, activity);
    }

    public static void loadBannerWithRect(final String jsonString,
                                          final Activity activity) {
        TellalinAdsAdapter.runOnUiHelper(new TellalinAdsAdapter.IUIHelperFunction() {
            @Override
            public void execute() {
                try {
                    Logger.d("loadBannerRect method called");
                    JSONObject jsonObject = new JSONObject(jsonString);
                    final String screenName = jsonObject.optString("screenName");
                    // Width and height are used as raw pixels with no dp conversion, unlike
                    // loadBanner.
                    final int width = Integer.parseInt(jsonObject.optString("width"));
                    final int height = Integer.parseInt(jsonObject.optString("height"));

                    if (bannerContainer != null) {
                        TellalinAds.Banner.destroyContainer(bannerContainer);
                        bannerContainer = null;
                    }

                    bannerContainer = new TellalinBannerView(activity);
                    // x and y are parsed after the previous banner is destroyed, so a missing or
                    // bad value throws with no banner on screen and the new view never attached.
                    bannerContainer.setX(Float.parseFloat(jsonObject.optString("x")));
                    bannerContainer.setY(Float.parseFloat(jsonObject.optString("y")));

                    // Only the size is set here; position comes from setX and setY, measured from
                    // the top-left of the parent.
                    RelativeLayout.LayoutParams params =
                            new RelativeLayout.LayoutParams(width, height);

                    activity.addContentView(bannerContainer, params);

                    TellalinAds.Banner.loadBanner(screenName, bannerContainer);
                } catch (Exception e) {
                    Logger.printStackTrace(e);
                }
            }
        }, activity);
    }

    public static void destroyBanner() {
        // The field keeps its reference after this call, so a later load passes this same
        // container to destroyContainer again before replacing it.
        if (null != bannerContainer)
            TellalinAds.Banner.destroyContainer(bannerContainer);
    }

    public static void shouldAutoRefresh(final boolean shouldAutoRefresh) {
        // Forwards the flag to the SDK without touching the stored container.
        TellalinAds.Banner.shouldAutoRefresh(shouldAutoRefresh);
    }

    /**
     * Builds FrameLayout params sized from BANNER_WIDTH and BANNER_HEIGHT in pixels and picks a
     * gravity from the position code; e.g. code 9 gives BOTTOM | RIGHT.
     */
    private static FrameLayout.LayoutParams getLayoutParams(int bannerPosition, Activity activity) {

        FrameLayout.LayoutParams rlParams = new FrameLayout.LayoutParams(
                dpToPx(activity, BANNER_WIDTH), dpToPx(activity, BANNER_HEIGHT));

        switch (bannerPosition) {
            case BannerPosition.TOP_LEFT:
                Logger.d("[TELLALIN-JAVA]: BannerPosition.TOP_LEFT");
                rlParams.gravity = Gravity.LEFT | Gravity.TOP;
                break;

            case BannerPosition.TOP_CENTER:
                Logger.d("[TELLALIN-JAVA]: BannerPosition.TOP_CENTER");
                rlParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;

            case BannerPosition.TOP_RIGHT:
                Logger.d("[TELLALIN-JAVA]: BannerPosition.TOP_RIGHT");
                rlParams.gravity = Gravity.RIGHT | Gravity.TOP;
                break;

            case BannerPosition.MIDDLE_LEFT:
                Logger.d("[TELLALIN-JAVA]: BannerPosition.MIDDLE_LEFT");
                rlParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                break;

            case BannerPosition.MIDDLE_CENTER:
                Logger.d("[TELLALIN-JAVA]: BannerPosition.MIDDLE_CENTER");
                rlParams.gravity = Gravity.CENTER;
                break;

            case BannerPosition.MIDDLE_RIGHT:
                Logger.d("[TELLALIN-JAVA]: BannerPosition.MIDDLE_RIGHT");
                rlParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                break;

            case BannerPosition.BOTTOM_LEFT:
                Logger.d("[TELLALIN-JAVA]: BannerPosition.BOTTOM_LEFT");
                rlParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                break;

            case BannerPosition.BOTTOM_CENTER:
                Logger.d("[TELLALIN-JAVA]: BannerPosition.BOTTOM_CENTER");
                rlParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                break;

            case BannerPosition.BOTTOM_RIGHT:
                Logger.d("[TELLALIN-JAVA]: BannerPosition.BOTTOM_RIGHT");
                rlParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                break;

            // Codes outside 1 to 9, such as 0, fall back to the gravity set on the next line.
            default:
                Logger.d("[TELLALIN-JAVA]: Did not find any matching request for banner position so setting to TOP_CENTER");
                rlParams.gravity = Gravity.TOP | Gravity.LEFT;
                break;
        }

        return rlParams;
    }

    /**
     * Numeric codes that callers put in the bannerPosition field; 1 to 9 run row by row from
     * top-left to bottom-right.
     */
    static class BannerPosition {
        static final int TOP_LEFT = 1;
        static final int TOP_CENTER = 2;
        static final int TOP_RIGHT = 3;
        static final int MIDDLE_LEFT = 4;
        static final int MIDDLE_CENTER = 5;
        static final int MIDDLE_RIGHT = 6;
        static final int BOTTOM_LEFT = 7;
        static final int BOTTOM_CENTER = 8;
        static final int BOTTOM_RIGHT = 9;
    }

    /**
     * Scales dp by the display density through applyDimension, raises anything under 1 to 1, then
     * truncates; e.g. 50 dp at density 1.5 gives 75 px, and 0 dp gives 1 px.
     */
    private static int dpToPx(DisplayMetrics dm, int dp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, dm);
        if (px < 1) {
            px = 1;
        }
        return (int) px;
    }

    /**
     * Takes metrics from the default display through the window manager, not from the context's
     * resources, then delegates to the DisplayMetrics overload.
     */
    private static int dpToPx(Context context, int dp) {

        DisplayMetrics dm = new DisplayMetrics();

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        display.getMetrics(dm);

        return dpToPx(dm, dp);
    }
}
