/*
 * Handles LINE login for Unity and caches the logged-in user's access token and profile in static
 * fields. setup stores the target game object and channel, builds the API client, registers a
 * handler for login results on request code 1002 and then checks for a stored token. A token close
 * to expiry is refreshed first, then the profile is fetched. Every setup path ends by sending
 * OnLineSetupCompleted. Network calls run in AsyncTask background work, and their results are
 * applied in onPostExecute. Login and logout report to the same game object with a status string.
 */
package dml;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.unity3d.player.UnityPlayer;

public class LINE {
    private static String accessToken;
    private static String channelId;
    private static LineApiClient apiClient;
    private static String gameObjectName;
    private static String userId;
    private static String displayName;
    private static String pictureUrl;
    private static String statusMessage;

    public static boolean isSupport() {
        // True on ICE_CREAM_SANDWICH_MR1 or later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
    }

    public static void setup(String gameObjName, String channelId) {
        gameObjectName = gameObjName;
        LINE.channelId = channelId;
        // Clearing first means that a repeated setup does not keep the profile of an earlier user.
        clearUserData();

        Context appContext = UnityPlayer.currentActivity.getApplicationContext();
        apiClient = new LineApiClientBuilder(appContext, channelId).build();
        OverrideActivity activity = (OverrideActivity)UnityPlayer.currentActivity;
        if (activity != null) {
            activity.registerActivityResultListener(1002, new OverrideActivity.ActivityResultListener() {
                @Override
                public void handleActivityResult(int requestCode, int resultCode, Intent data) {
                    LineLoginResult loginResult = LineLoginApi.getLoginResultFromIntent(data);
                    // Stays as the result when a success has no credential or profile, or when the
                    // response code is not one of the listed cases.
                    String ret = "undefine-error";
                    switch (loginResult.getResponseCode()) {
                    case SUCCESS:
                        LineCredential credential = loginResult.getLineCredential();
                        LineProfile profile = loginResult.getLineProfile();
                        if (credential != null && profile != null) {
                            accessToken = credential.getAccessToken().getAccessToken();
                            applyProfile(profile);
                            ret = "ok";
                        }
                        break;
                    case CANCEL:
                        ret = "cancel";
                        break;
                    case SERVER_ERROR:
                        ret = "server-error";
                        break;
                    case NETWORK_ERROR:
                        ret = "network-error";
                        break;
                    case INTERNAL_ERROR:
                        ret = "internal-error";
                        break;
                    }
                    UnityPlayer.UnitySendMessage(gameObjectName, "OnLineLoginCompleted", ret);
                }
            });
        }

        // Runs on the calling thread. Failure means there is no stored token, and setup finishes
        // without a user.
        LineApiResponse<LineAccessToken> res = apiClient.getCurrentAccessToken();
        if (!res.isSuccess()) {
            notifySetupCompleted();
        } else {
            LineAccessToken token = res.getResponseData();
            long expires = token.getEstimatedExpirationTimeMillis();
            // Refresh the token when it expires within a week
            if (expires - System.currentTimeMillis() < 1000 * 60 * 60 * 24 * 7) {
                new AsyncTask<Void, Void, LineApiResponse<LineAccessToken>>() {
                    @Override
                    protected LineApiResponse<LineAccessToken> doInBackground(Void[] voids) {
                        return apiClient.refreshAccessToken();
                    }

                    @Override
                    protected void onPostExecute(LineApiResponse<LineAccessToken> result) {
                        if (!result.isSuccess()) {
                            notifySetupCompleted();
                        } else {
                            accessToken = result.getResponseData().getAccessToken();
                            // Setup is reported only after the profile request finishes.
                            fetchProfile();
                        }
                    }
                }.execute();
            } else {
                accessToken = token.getAccessToken();
                fetchProfile();
            }
        }
    }

    public static boolean isLogin() {
        // Depends on userId, which only applyProfile sets, so a stored access token alone does not
        // count as logged in.
        return userId != null;
    }

    public static void login() {
        Activity activity = UnityPlayer.currentActivity;
        // Requires setup first, for channelId and for the handler that receives result 1002.
        Intent intent = LineLoginApi.getLoginIntent(activity, channelId);
        activity.startActivityForResult(intent, 1002);
    }

    public static void logout() {
        new AsyncTask<Void, Void, LineApiResponse>() {
            @Override
            protected LineApiResponse doInBackground(Void[] voids) {
                return apiClient.logout();
            }

            @Override
            protected void onPostExecute(LineApiResponse result) {
                String ret = "error";
                if (result.isSuccess()) {
                    ret = "ok";
                    // User data is cleared only on success, so a failed logout keeps the cached
                    // profile.
                    clearUserData();
                } else if (result.isNetworkError()) {
                    ret = "network";
                } else if (result.isServerError()) {
                    ret = "server";
                }
                UnityPlayer.UnitySendMessage(gameObjectName, "OnLineLogoutCompleted", ret);
            }
        }.execute();
    }

    public static String getAccessToken() {
        return accessToken;
    }

    public static String getUserId() {
        return userId;
    }

    public static String getDisplayName() {
        return displayName;
    }

    public static String getPictureUrl() {
        return pictureUrl;
    }

    public static String getStatusMessage() {
        return statusMessage;
    }

    private static void notifySetupCompleted() {
        UnityPlayer.UnitySendMessage(gameObjectName, "OnLineSetupCompleted", "");
    }

    private static void clearUserData() {
        accessToken = null;
        userId = null;
        displayName = null;
        statusMessage = null;
        pictureUrl = null;
    }

    private static void applyProfile(LineProfile profile) {
        userId = profile.getUserId();
        displayName = profile.getDisplayName();
        statusMessage = profile.getStatusMessage();
        Uri uri = profile.getPictureUrl();
        // A profile without a picture URL leaves pictureUrl unchanged, and it is null after
        // clearUserData.
        if (uri != null) pictureUrl = uri.toString();
    }

    private static void fetchProfile() {
        new AsyncTask<Void, Void, LineApiResponse<LineProfile>>() {
            @Override
            protected LineApiResponse<LineProfile> doInBackground(Void[] voids) {
                return apiClient.getProfile();
            }

            @Override
            protected void onPostExecute(LineApiResponse<LineProfile> result) {
                if (!result.isSuccess()) {
                    // A failed profile fetch also drops the access token, so isLogin is false and
                    // getAccessToken returns null.
                    clearUserData();
                    notifySetupCompleted();
                } else {
                    applyProfile(result.getResponseData());
                    notifySetupCompleted();
                }
            }
        }.execute();
    }
}
