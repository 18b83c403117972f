/*
 * Loads a fixed set of in-game ad assets and reports the outcome to AdManager. loadAssets clears
 * earlier results, then walks the network list until it finds an initialised network that supports
 * the config. For that network, every slot gets its own cloned config carrying the slot's type and
 * size. Each slot then fetches a campaign and downloads the campaign image, plus its icon when
 * there is one. Each finished slot, successful or not, raises completedCount; when the count
 * reaches the slot count, the loader reports either the assets as JSON or a failure. The asset map
 * persists after loading so trackClick can fire a slot's click trackers.
 */
package com.tellalin.sdk.iga;

import android.content.Context;
import android.os.AsyncTask;

import com.tellalin.app.pokktsdk.util.FileUtils;
import com.tellalin.app.pokktsdk.util.StringUtils;
import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.Callbacks;
import com.tellalin.sdk.adnetworks.AdFormat;
import com.tellalin.sdk.adnetworks.AdNetwork;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.net.AssetDownloadTask;
import com.tellalin.sdk.net.CampaignFetchTask;
import com.tellalin.sdk.net.ClickTrackTask;

import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class for loading IGA assets
 */

public class IgaAssetLoader {

    /**
     * Slot key to asset record; filled once in the constructor and reused across loads, with
     * per-load results overwritten in place.
     */
    private Map<String, IgaAsset> assets = null;
    /**
     * Slots whose work has ended, in success or failure; reportAssetsState compares it with the
     * slot count, and resetAssets sets it back to zero.
     */
    private int completedCount = 0;

    //------------------------------------------------------------------------

    public IgaAssetLoader () {
        assets = new HashMap<>();
        // Each slot's width and height become the requested sWidth and sHeight and name the
        // downloaded files; e.g. BANNER is fetched as 512x256.
        assets.put("FU", IgaAsset.create("FU", 1, 1, 1));
        assets.put("BANNER", IgaAsset.create("BANNER", 512, 256, 2));
        assets.put("HOARDING", IgaAsset.create("HOARDING", 512, 512, 2));
        assets.put("COLLECTIBLE", IgaAsset.create("COLLECTIBLE", 64, 64, 2));
    }

    //------------------------------------------------------------------------ Assets

    private void resetAssets () {
        // Empties every per-load field but keeps size and type, so the isNotEmpty checks later see
        // only results from this load.
        for (String key : assets.keySet()) {
            IgaAsset asset = assets.get(key);
            if (asset != null) {
                asset.offerId = "";
                asset.path = "";
                asset.iconPath = "";
                asset.clickUrl = "";
                asset.clickTracker1 = "";
                asset.clickTracker2 = "";
                asset.errorMessage = "";
            }
        }
        completedCount = 0;
    }

    //------------------------------------------------------------------------ Campaigns

    private void fetchCampaignAssets (
        final Context context,
        final IgaAsset asset,
        final AdNetwork network,
        final AdConfig config) {

        // Every outcome of fetchCampaign, errors included, arrives through onSuccess, so a slot
        // counts as completed however it ends.
        final Callbacks.WithOnlySuccess<String> callback = new Callbacks.WithOnlySuccess<String>() {

            @Override
            public void onSuccess (String s) {
                completedCount++;
                reportAssetsState(config);
            }

        };

        fetchCampaign(context, asset, network, config, callback);
    }

    private void fetchCampaign (
        final Context context,
        final IgaAsset asset,
        final AdNetwork network,
        final AdConfig config,
        final Callbacks.WithOnlySuccess<String> callback) {

        CampaignFetchTask.Listener<AdCampaign> listener = new CampaignFetchTask.Listener<AdCampaign>() {

            @Override
            public void onSuccess (final AdCampaign campaign) {
                asset.offerId = campaign.getOfferId();
                asset.clickUrl = campaign.igaFUClickUrl;
                asset.clickTracker1 = campaign.igaFUClickTracker1;
                asset.clickTracker2 = campaign.igaFUClickTracker2;

                // The main image's extension is reused for the icon file name.
                String ext = FileUtils.getExtension(campaign.imageUrl);

                //icon
                String iconFname = "icon" + config.sWidth + "x" + config.sHeight + ext;
                // The icon prefix keeps the icon from overwriting the image saved under the same
                // size, e.g. icon512x256 next to 512x256, each followed by the image extension.
                if (StringUtils.isNotEmpty(campaign.iconUrl)) {
                    // Icon and image are queued separately, and whichever finishes last reports
                    // the slot. The icon handlers report only once asset.path is set, and the
                    // image success handler waits for the icon unless there is no icon URL. So in
                    // any finishing order the callback fires once per slot, as long as each
                    // download reports once.
                    downloadAsset(context, campaign.iconUrl, iconFname, ".Tellalin/IGA", new Callbacks.WithSuccessAndFailure<String, String>() {
                        @Override
                        public void onSuccess (String path) {
                            asset.iconPath = path;
                            if (StringUtils.isNotEmpty(asset.path))
                                callback.onSuccess(path);
                        }
                        @Override
                        public void onFailure (String error) {
                            // Clearing iconUrl lets a later image success report without waiting
                            // for the icon.
                            campaign.iconUrl = "";  // the asset is complete without its icon
                            if (StringUtils.isNotEmpty(asset.path))
                                callback.onSuccess(error);
                        }
                    });
                }

                //asset
                String fname = config.sWidth + "x" + config.sHeight + ext;
                downloadAsset(context, campaign.imageUrl, fname, ".Tellalin/IGA", new Callbacks.WithSuccessAndFailure<String, String>() {
                    @Override
                    public void onSuccess (String path) {
                        asset.path = path;
                        // Reports now if there is no icon URL (none given, or cleared after the
                        // icon failed) or the icon path is already stored; otherwise the icon
                        // handler reports when it finishes.
                        if (!StringUtils.isNotEmpty(campaign.iconUrl) || (StringUtils.isNotEmpty(campaign.iconUrl) &&
                                StringUtils.isNotEmpty(asset.iconPath)))
                            callback.onSuccess(path);
                    }
                    @Override
                    public void onFailure (String error) {
                        // An image failure completes the slot at once with its error; the path
                        // stays empty, so countDownloaded skips this slot and a later icon result
                        // does not report again.
                        asset.errorMessage = error;
                        callback.onSuccess(error);
                    }
                });
            }

            @Override
            public void onFailure (String error) {
                // A failed campaign fetch still completes the slot, leaving all of its result
                // fields empty.
                Logger.d("failed to receive campaign for " + config.sWidth + "x" + config.sHeight +
                        ": " + error);
                callback.onSuccess(error);
            }

        };

        // The campaign fetch uses the task's default execute, while the downloads below go to the
        // serial executor.
        new CampaignFetchTask(context, network, config, listener).execute(new Void[0]);
    }

    private void downloadAsset (
        Context context,
        final String url,
        final String fname,
        final String subPath,
        final Callbacks.WithSuccessAndFailure<String, String> callback) {

        AssetDownloadTask.Listener<String> listener = new AssetDownloadTask.Listener<String>() {

            @Override
            public void onProgress (double progress) {}

            @Override
            public void onSuccess (String path) {
                Logger.d("successfully downloaded asset: " + path);
                callback.onSuccess(path);
            }

            @Override
            public void onFailure (String error) {
                Logger.d("failed to download asset " + url + ", error: " + error);
                if (callback != null) callback.onFailure(error);
            }

        };

        // SERIAL_EXECUTOR runs downloads one at a time in submission order, across all slots.
        new AssetDownloadTask(context, url, fname, subPath, listener)
                .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
    }

    //------------------------------------------------------------------------ Events

    private void reportAssetsState (final AdConfig config) {

        int totalCount = assets.size();
        int downloadedCount = countDownloaded();

        // Acts only when every slot has completed; with four slots, the first three calls return
        // silently and the fourth reports.
        if (completedCount >= totalCount) {
            Logger.d("all IGA assets are ready!");

            // Readiness needs at least one slot with a downloaded image; with none, the whole load
            // is reported as failed.
            if (downloadedCount < 1) {
                AdManager.getInstance().igaAssetsFailed(config,
                        "assets are not downloaded!");
            }
            else {
                JSONObject json = new JSONObject();
                // Every slot goes into the JSON under its key, downloaded or not; failed ones
                // carry an empty path and any errorMessage.
                for (String key : assets.keySet()) {
                    JSONObject ajson = new JSONObject();
                    try {
                        IgaAsset asset = assets.get(key);
                        ajson.put("offerId", asset.offerId);
                        ajson.put("path", asset.path);
                        ajson.put("iconPath", asset.iconPath);
                        ajson.put("width", asset.width);
                        ajson.put("height", asset.height);
                        ajson.put("igaType", asset.igaType);
                        ajson.put("igaContainerType", asset.containerType);
                        ajson.put("igaFUClickUrl", asset.clickUrl);
                        ajson.put("errorMessage", asset.errorMessage);
                        json.put(key, ajson);
                    }
                    catch (JSONException e) {
                        Logger.printStackTrace(e);
                    }
                }
                AdManager.getInstance().igaAssetsReady(config,
                        json.toString());
            }
        }

    }

    //------------------------------------------------------------------------ Executors

    /**
     * Fetches all assets from the first initialised network that supports the config,
     * or reports a failure when no such network is left.
     */

    private void tryNextNetwork (
        final AdConfig config,
        final ListIterator<AdNetwork> networkIterator,
        final Context context) {

        // Recursion steps past networks that are not initialised or do not support the config;
        // reaching the end, or a null iterator, reports failure.
        if (networkIterator != null && networkIterator.hasNext()) {
            AdNetwork network = networkIterator.next();
            if (network.isInitialised() && network.supportsAdConfig(config)) {
                // Only this first matching network is used; later networks are not tried even if
                // its campaigns fail.
                for (String key : assets.keySet()) {
                    IgaAsset asset = assets.get(key);
                    if (asset != null) {
                        // A clone per slot, so setting igaType and size does not change the config
                        // other slots use; reportAssetsState later receives the clone of whichever
                        // slot finishes last.
                        AdConfig assetConfig = config.cloneConfig();
                        assetConfig.igaType = asset.igaType;
                        assetConfig.sWidth = asset.width;
                        assetConfig.sHeight = asset.height;
                        fetchCampaignAssets(context, asset, network, assetConfig);
                    }
                }
            }
            else {
                tryNextNetwork(config, networkIterator, context);
            }
        } else {
            AdManager.getInstance().igaAssetsFailed(config,
                    "invalid or no IGA supporting ad-networks!");
        }
    }

    //------------------------------------------------------------------------ Utils

    private int countDownloaded () {
        // Counts slots with a non-empty path, that is, an image downloaded in the current load.
        int count = 0;
        for (String key : assets.keySet()) {
            IgaAsset asset = assets.get(key);
            if (asset != null && StringUtils.isNotEmpty(asset.path)) ++count;
        }
        return count;
    }

    public void trackClick (Context context, int type, String key) {
        IgaAsset asset = assets.get(key);
        if (asset != null) {
            // Type 1 picks the first tracker; any other value picks the second.
            String url = (type == 1) ? asset.clickTracker1 : asset.clickTracker2;
            new ClickTrackTask(context, url, asset.offerId).execute(new Void[0]);
        }
    }

    //------------------------------------------------------------------------ Iga

    /**
     * Called to load IGA Assets
     */
    public void loadAssets (
        Context context,
        List<AdNetwork> networkList,
        String igaJson) {

        // Must run first so paths and counts from an earlier load do not carry into this one.
        resetAssets();

        AdConfig config = AdConfig.createWith(igaJson, false, AdFormat.BRANDING);

        // Starts the network search at the head of the list; networkList must be non-null because
        // listIterator is called on it.
        tryNextNetwork(config, networkList.listIterator(), context);
    }

}
