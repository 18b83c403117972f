package com.tellalin.sdk.net;

import android.content.Context;
import android.os.AsyncTask;

import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.http.HttpHelper;
import com.tellalin.sdk.models.UserFeedback;

/** POSTs the user's skip feedback to {server}/api/feedback (form encoded). */
public class FeedbackTask extends AsyncTask<Void, Void, Void> {

    private final Context context;
    private final UserFeedback feedback;

    public FeedbackTask(Context context, UserFeedback feedback) {
        this.context = context;
        this.feedback = feedback;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        StringBuilder data = new StringBuilder();
        HttpHelper.appendParam(data, "reason=", feedback.getReason());
        HttpHelper.appendParam(data, "&correct_reason=", feedback.getCorrectReason());
        HttpHelper.appendParam(data, "&feedback=", feedback.getFeedback());
        HttpHelper.appendParam(data, "&offer_id=", feedback.getOfferId());
        HttpHelper.appendParam(data, "&play_time=", feedback.getPlayTime());
        HttpHelper.appendParam(data, "&device_id=", feedback.getDeviceId());
        HttpHelper.appendParam(data, "&appId=", feedback.getApplicationId());
        try {
            String response = HttpHelper.httpPost(AdManager.getServerUrl() + "/api/feedback", data.toString(),
                    RequestMethodType.POST, context);
            Logger.d("feedback sent: " + response);
        } catch (Exception e) {
            Logger.printStackTrace("feedback failed", e);
        }
        return null;
    }
}
