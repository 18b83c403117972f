package com.tellalin.sdk.net;

import android.content.Context;
import android.os.AsyncTask;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.adnetworks.AdNetwork;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.http.HttpHelper;
import com.tellalin.sdk.http.RequestParams;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.parser.CampaignParser;

/**
 * Gets one campaign from a network for a config: GET the network's request URL (macros filled by
 * RequestParams.replaceMacros; Tellalin networks, type 1, add RequestParams.buildSignedParams), then parse the answer
 * as a JSON offer (type 1) or VAST (type 2). The listener is called on the UI thread.
 */
public class CampaignFetchTask extends AsyncTask<Void, Void, AdCampaign> {

    public interface Listener<T> {
        void onSuccess(T t);
        void onFailure(String error);
    }

    private final Context context;
    private final AdNetwork network;
    private final AdConfig config;
    private final Listener<AdCampaign> listener;
    private String error = "no campaign available";

    public CampaignFetchTask(Context context, AdNetwork network, AdConfig config, Listener<AdCampaign> listener) {
        this.context = context;
        this.network = network;
        this.config = config;
        this.listener = listener;
    }

    @Override
    protected AdCampaign doInBackground(Void... voids) {
        try {
            AdNetworkInfo info = network.getAdNetworkInfo();
            String url = RequestParams.replaceMacros(context, info.getRequestUrl(), config);
            if (info.getNetworkType() == 1) {
                url = url + RequestParams.buildSignedParams(context, url, false);
            }
            Logger.d("fetching campaign: " + url);
            String response = HttpHelper.httpGet(url, context);
            return info.getNetworkType() == 1
                    ? CampaignParser.parseCampaignResponse(response, context, info, config)
                    : CampaignParser.loadCampaign(response, context, info, config);
        } catch (Exception e) {
            Logger.printStackTrace("campaign fetch failed", e);
            error = String.valueOf(e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(AdCampaign campaign) {
        if (campaign != null) {
            listener.onSuccess(campaign);
        } else {
            listener.onFailure(error);
        }
    }
}
