// Stand-in for the MOAT ad measurement service: only the calls
// com.tellalin.sdk.analytics.tracking.AnalyticsTracker makes. It keeps the tracked ad and the events it is handed.
package com.moat.analytics.mobile;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MoatVideoTracker {
    private final String partnerCode;
    private Map<String, String> adIds;
    private MediaPlayer player;
    private View view;
    private final List<Map<String, Object>> events = new ArrayList<Map<String, Object>>();

    public MoatVideoTracker(String partnerCode) {
        this.partnerCode = partnerCode;
    }

    public boolean trackVideoAd(Map<String, String> adIds, MediaPlayer player, View view) {
        this.adIds = adIds;
        this.player = player;
        this.view = view;
        Log.i("MOAT", partnerCode + " track " + adIds);
        return player != null && view != null;
    }

    public void dispatchEvent(Map<String, Object> event) {
        if (player == null) {
            return; // no ad tracked yet
        }
        events.add(event);
        Log.i("MOAT", partnerCode + " " + event);
    }
}
