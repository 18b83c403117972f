package com.tellalin.sdk.net;

import android.content.Context;
import android.os.AsyncTask;

import com.tellalin.app.pokktsdk.util.TellalinStorage;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.http.HttpHelper;
import com.tellalin.sdk.session.SessionManager;

/**
 * Fires one click tracker (with the session id); a tracker that fails is reported to the server's failed-tracker
 * endpoint with the offer id, as ExtraActionTrackerTask does. Empty or non-http URLs are ignored.
 */
public class ClickTrackTask extends AsyncTask<Void, Void, Void> {

    private final Context context;
    private final String url;
    private final String offerId;

    public ClickTrackTask(Context context, String url, String offerId) {
        this.context = context;
        this.url = url;
        this.offerId = offerId;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        if (!HttpHelper.isHttpUrl(url)) {
            Logger.i("ClickTrackTask: no tracker url " + url);
            return null;
        }
        StringBuilder request = new StringBuilder(url.trim());
        if (SessionManager.getSessionId() != null)
            HttpHelper.appendIfNotEmpty(request, "&sessionId=", SessionManager.getSessionId().toString());
        try {
            Logger.logTracker("ClickTrackTask " + request);
            HttpHelper.httpGet(request.toString(), context);
        } catch (Exception e) {
            Logger.e("ClickTrackTask failed: " + e.getMessage());
            StringBuilder failed = new StringBuilder(AdManager.getServerUrl() + "/api/urlTracker/track?");
            HttpHelper.appendParam(failed, "url=", request.toString());
            HttpHelper.appendParam(failed, "&offer_id=", offerId);
            HttpHelper.appendParam(failed, "&appId=", AdManager.getInstance().getApplicationId());
            HttpHelper.appendParam(failed, "&key=", TellalinStorage.getStore(context).getAccessKey());
            try {
                HttpHelper.httpGet(failed.toString(), context);
            } catch (Exception e2) {
                Logger.printStackTrace("ClickTrackTask failed tracker report failed", e2);
            }
        }
        return null;
    }
}
