package com.tellalin.app.pokktsdk.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.tellalin.app.pokktsdk.tasks.ExtraActionTrackerTask;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.models.ExtraAction;
import com.tellalin.sdk.models.adcampaign.AdCampaign;

import java.io.File;

public class StringUtils {

    public static boolean isNotEmpty(String text) {
        return text != null && text.length() > 0;
    }

    public static boolean hasText(String text) {
        return text != null && text.trim().length() > 0;
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /** Fires the extra action's click trackers. */
    public static void handleExtraAction(Context context, ExtraAction extraAction) {
        new ExtraActionTrackerTask(context, null).execute(extraAction);
    }

    /** A played video of another network stays on disk only while another cached campaign plays it. */
    public static boolean shouldKeepVideoFile(AdCampaign campaign, AdNetworkInfo networkInfo) {
        return CampaignStore.isVideoShared(campaign);
    }

    /** A campaign that failed to play is forgotten, with its cached offer and files. */
    public static void reportFailedCampaign(final Context context, final AdCampaign campaign, final String offerId,
                                            final AdNetworkInfo networkInfo) {
        Logger.e("Campaign failed to play: " + offerId);
        CampaignStore.removeOffer(offerId);
        new Thread(new Runnable() {
            @Override
            public void run() {
                deleteOffer(context, campaign, offerId, networkInfo);
            }
        }).start();
    }

    /** Deletes the offer's row in tbl_offer and the video and image files recorded in it. */
    public static void deleteOffer(Context context, AdCampaign campaign, String offerId, AdNetworkInfo networkInfo) {
        DbAdapter dbAdapter = new DbAdapter(context);
        Cursor cursor = null;
        try {
            dbAdapter.open();
            cursor = dbAdapter.query("tbl_offer", 1, "offer_id=?", new String[]{offerId}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                for (String column : new String[]{"video_file_name", "image_file_name"}) {
                    String path = cursor.getString(cursor.getColumnIndex(column));
                    if (isNotEmpty(path)) {
                        FileUtils.deleteFile(new File(path));
                    }
                }
            }
            dbAdapter.delete("tbl_offer", "offer_id=?", new String[]{offerId});
        } catch (Exception e) {
            Logger.printStackTrace("failed to delete offer " + offerId, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbAdapter.close();
        }
    }

    /** URLs the VPAID web view hands to the SDK instead of loading them itself. */
    public static boolean shouldHandleUrl(String url) {
        String scheme = isNotEmpty(url) ? Uri.parse(url).getScheme() : null;
        return scheme != null && scheme.toLowerCase().matches("tel|sms|smsto|mailto|intent");
    }
}
