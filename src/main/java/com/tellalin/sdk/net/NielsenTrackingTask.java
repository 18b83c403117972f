package com.tellalin.sdk.net;

import android.content.Context;
import android.os.AsyncTask;

import com.tellalin.sdk.analytics.providers.NielsenData;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.http.HttpHelper;

/** Fires the Nielsen impression beacon: the campaign's Nielsen url with its ci, ca, key, creative and placement ids. */
public class NielsenTrackingTask extends AsyncTask<Void, Void, Void> {

    private final Context context;
    private final NielsenData data;

    public NielsenTrackingTask(Context context, NielsenData data) {
        this.context = context;
        this.data = data;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        StringBuilder url = new StringBuilder(data.getUrl().trim()).append(data.getUrl().contains("?") ? "&" : "?");
        HttpHelper.appendParam(url, "ci=", data.getCi());
        HttpHelper.appendParam(url, "&ca=", data.getCa());
        HttpHelper.appendParam(url, "&key=", data.getKey());
        HttpHelper.appendParam(url, "&creative_id=", data.getCreativeId());
        HttpHelper.appendParam(url, "&placement_id=", data.getPlacementId());
        try {
            Logger.logTracker("Nielsen " + url);
            HttpHelper.httpGet(url.toString(), context);
        } catch (Exception e) {
            Logger.e("Nielsen beacon failed: " + e.getMessage());
        }
        return null;
    }
}
