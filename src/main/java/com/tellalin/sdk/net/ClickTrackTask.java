package com.tellalin.sdk.net;

import android.content.Context;

import com.tellalin.app.pokktsdk.tasks.ExtraActionTrackerTask;
import com.tellalin.sdk.models.ExtraAction;

/**
 * Fires one click tracker: ExtraActionTrackerTask's job (session id added, a failure reported with the offer id)
 * for a single URL.
 */
public class ClickTrackTask {

    private final Context context;
    private final ExtraAction tracker = new ExtraAction();

    public ClickTrackTask(Context context, String url, String offerId) {
        this.context = context;
        tracker.setOfferId(offerId);
        tracker.getClickTrackers().add(url);
    }

    public void execute(Void... params) {
        new ExtraActionTrackerTask(context, null).execute(tracker);
    }
}
