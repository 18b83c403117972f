/*
 * Calls every HTTP tracker URL of an ExtraAction with a GET, adding the current session id when
 * one exists. A GET that throws makes sendFailedTracker report the failed URL to the server's
 * URL-tracker endpoint; non-HTTP entries are only logged. Errors are logged and swallowed, and the
 * result passed to the callback is always success.
 */
package com.tellalin.app.pokktsdk.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.tellalin.app.pokktsdk.callbacks.TaskCallback;
import com.tellalin.app.pokktsdk.enums.TaskResultType;
import com.tellalin.app.pokktsdk.model.TaskResult;
import com.tellalin.app.pokktsdk.util.TellalinStorage;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.http.HttpHelper;
import com.tellalin.sdk.models.ExtraAction;
import com.tellalin.sdk.session.SessionManager;

import java.net.URLEncoder;
import java.util.List;

public class ExtraActionTrackerTask extends BaseTask<ExtraAction> {
    public ExtraActionTrackerTask(Context context, TaskCallback callback) {
        super(context, callback);
    }

    /**
     * Builds, for example, <server>/api/urlTracker/track?url=<encoded
     * url>&offer_id=<id>&appId=<app id>&key=<encoded access key>; only url and key are
     * URL-encoded. The response is just logged and any exception is caught here, so reporting
     * never stops the caller's loop.
     */
    private void sendFailedTracker(ExtraAction extraAction, String url) {
        StringBuilder failedTrackerURL = new StringBuilder();
        failedTrackerURL.append(AdManager.getServerUrl() + "/api/urlTracker/track");
        try {

            failedTrackerURL.append("?url=").append(URLEncoder.encode(url, "UTF-8"));
            failedTrackerURL.append("&offer_id=").append(extraAction.getOfferId());
            failedTrackerURL.append("&appId=").append(AdManager.getInstance().getApplicationId());
            failedTrackerURL.append("&key=")
                    .append(URLEncoder.encode(
                            TellalinStorage.getStore(context).getAccessKey(), "UTF-8"));

            if (!TextUtils.isEmpty(failedTrackerURL.toString())) {
                Logger.logTracker("Calling SendTrackerTask Failed with url " + failedTrackerURL.toString());

                String failedTrackerResponse = HttpHelper.httpGet(failedTrackerURL.toString(), context);
                Logger.e("SendExtraActionTrackerTask Failed ! Exception = failedTrackerURL = " + failedTrackerURL.toString() + "\nfailedTrackerResponse = " + failedTrackerResponse);

            }
        } catch (Exception e) {
            Logger.printStackTrace("SendExtraActionTrackerTask Failed Tracker send  Failed !", e);
        }
    }

    @Override
    protected TaskResult runInBackground(ExtraAction... taskParams) {

        // Needs at least one parameter; only the first ExtraAction is handled.
        ExtraAction extraAction = taskParams[0];
        List<String> trackers = extraAction.getTrackers();

        try {
            // A null tracker list throws here and lands in the outer catch, which still reports
            // success.
            for (String requestString : trackers) {


                    if (HttpHelper.isHttpUrl(requestString)) {
                        StringBuilder requestToSend = new StringBuilder(requestString);
                        // The session id is appended only when a session exists, so the same
                        // tracker may be sent with or without it.
                        if (SessionManager.getSessionId() != null)
                            HttpHelper.appendIfNotEmpty(requestToSend, "&sessionId=", SessionManager.getSessionId().toString());
                        String url = requestToSend.toString();
                        Logger.e("Calling SendExtraActionTrackerTask request type  with url " + url);
                        Logger.logTracker("Calling SendExtraActionTrackerTask request type  with url " + url);

                        try {
                            String response = HttpHelper.httpGet(url,
                                    context);
                            Logger.e("SendExtraActionTrackerTask response :" + response);

                            Logger.logTracker("SendExtraActionTrackerTask response type  with url " + url + " response " + response);
                        } catch (Exception exception) {
                            // Reports the URL as it was sent, session id included, then moves on
                            // to the next tracker.
                            sendFailedTracker(extraAction, url);
                            Logger.e("SendExtraActionTrackerTask Failed ! Exception = " + exception);
                        }

                    } else {
                        Logger.i("SendExtraActionTrackerTask url " + requestString);
                    }

            }
        } catch (Exception e) {
            Logger.printStackTrace("SendExtraActionTrackerTask Failed !", e);
        }
        // Success is returned even when trackers failed, so the callback's onSuccess cannot tell
        // whether any GET worked.
        return new TaskResult(TaskResultType.TASK_RESULT_SUCCESS,
                new String[]{"SendExtraActionTrackerTask Complete"});
    }
}
