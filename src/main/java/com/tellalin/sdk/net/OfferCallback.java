package com.tellalin.sdk.net;

import android.content.Context;

import com.tellalin.app.pokktsdk.exceptions.TellalinException;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.http.HttpHelper;
import com.tellalin.vast.UrlFetcher;

/** Fetches VAST documents and wrapper targets for VastParser (synchronously: call off the UI thread). */
public class OfferCallback implements UrlFetcher {

    private final Context context;

    public OfferCallback(Context context) {
        this.context = context;
    }

    @Override
    public String fetch(String url) {
        try {
            return HttpHelper.httpGet(url.trim(), context);
        } catch (TellalinException e) {
            Logger.e("VAST fetch failed: " + url + " " + e.getMessage());
            return null;
        }
    }
}
