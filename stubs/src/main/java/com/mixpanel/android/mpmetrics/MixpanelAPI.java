// Stand-in for the MixPanel analytics service (its Android library is an AAR, which this jar build does not unpack): only the calls
// com.tellalin.sdk.analytics.tracking.AnalyticsTracker makes. It keeps and logs the events it is handed.
package com.mixpanel.android.mpmetrics;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MixpanelAPI {
    private static final Map<String, MixpanelAPI> instances = new HashMap<String, MixpanelAPI>();
    private final String token;
    private final List<String> events = new ArrayList<String>();

    private MixpanelAPI(String token) {
        this.token = token;
    }

    public static synchronized MixpanelAPI getInstance(Context context, String token) {
        MixpanelAPI api = instances.get(token);
        if (api == null) {
            api = new MixpanelAPI(token);
            instances.put(token, api);
        }
        return api;
    }

    public void track(String eventName, JSONObject properties) {
        String event = eventName + " " + properties;
        events.add(event);
        Log.i("MixPanel", token + " " + event);
    }
}
