// Stand-in for the LINE SDK (com.linecorp.linesdk, not served by any registry): the client of one channel.
// It keeps the token and profile of the signed-in user in SharedPreferences; the calls that would reach
// the LINE server fail with NETWORK_ERROR when the device has no network.
package com.linecorp.linesdk.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

import java.util.UUID;

public class LineApiClient {
    private final Context context;
    private final SharedPreferences prefs;

    public LineApiClient(Context context, String channelId) {
        this.context = context;
        prefs = context.getSharedPreferences("com.linecorp.linesdk." + channelId, Context.MODE_PRIVATE);
    }

    public LineApiResponse<LineAccessToken> getCurrentAccessToken() {
        LineAccessToken token = storedToken();
        return new LineApiResponse<>(token == null ? LineApiResponseCode.INTERNAL_ERROR : LineApiResponseCode.SUCCESS, token);
    }

    // Issues a new token with the stored token's lifetime, from now.
    public LineApiResponse<LineAccessToken> refreshAccessToken() {
        LineApiResponseCode code = check();
        if (code != LineApiResponseCode.SUCCESS) return new LineApiResponse<>(code, null);
        LineAccessToken old = storedToken();
        LineAccessToken token = new LineAccessToken(UUID.randomUUID().toString(), old.getExpiresInMillis(), System.currentTimeMillis());
        prefs.edit().putString("access_token", token.getAccessToken()).putLong("issued_at", token.getIssuedClientTimeMillis()).apply();
        return new LineApiResponse<>(code, token);
    }

    public LineApiResponse<LineProfile> getProfile() {
        LineApiResponseCode code = check();
        if (code != LineApiResponseCode.SUCCESS) return new LineApiResponse<>(code, null);
        String picture = prefs.getString("picture_url", null);
        return new LineApiResponse<>(code, new LineProfile(prefs.getString("user_id", null),
                prefs.getString("display_name", null), prefs.getString("status_message", null),
                picture == null ? null : Uri.parse(picture)));
    }

    public LineApiResponse<?> logout() {
        LineApiResponseCode code = check();
        if (code == LineApiResponseCode.SUCCESS) prefs.edit().clear().apply();
        return new LineApiResponse<>(code, null);
    }

    // Stores what a successful login gives (called by the login screen's answer, LineLoginResult.toResultIntent).
    public void store(LineCredential credential, LineProfile profile) {
        LineAccessToken token = credential.getAccessToken();
        Uri picture = profile.getPictureUrl();
        prefs.edit().putString("access_token", token.getAccessToken())
                .putLong("expires_in", token.getExpiresInMillis())
                .putLong("issued_at", token.getIssuedClientTimeMillis())
                .putString("user_id", profile.getUserId())
                .putString("display_name", profile.getDisplayName())
                .putString("status_message", profile.getStatusMessage())
                .putString("picture_url", picture == null ? null : picture.toString()).apply();
    }

    private LineAccessToken storedToken() {
        String token = prefs.getString("access_token", null);
        if (token == null) return null;
        return new LineAccessToken(token, prefs.getLong("expires_in", 0), prefs.getLong("issued_at", 0));
    }

    // A call to the LINE server: needs a network and a signed-in user.
    private LineApiResponseCode check() {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) return LineApiResponseCode.NETWORK_ERROR;
        return storedToken() == null ? LineApiResponseCode.INTERNAL_ERROR : LineApiResponseCode.SUCCESS;
    }
}
