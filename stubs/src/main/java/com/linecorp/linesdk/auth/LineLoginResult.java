// Stand-in for the LINE SDK (com.linecorp.linesdk, not served by any registry): the outcome of a login.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.api.LineApiClientBuilder;

public class LineLoginResult {
    private final LineApiResponseCode responseCode;
    private final LineProfile lineProfile;
    private final LineCredential lineCredential;

    public LineLoginResult(LineApiResponseCode responseCode, LineProfile lineProfile, LineCredential lineCredential) {
        this.responseCode = responseCode;
        this.lineProfile = lineProfile;
        this.lineCredential = lineCredential;
    }

    public LineApiResponseCode getResponseCode() {
        return responseCode;
    }

    public LineProfile getLineProfile() {
        return lineProfile;
    }

    public LineCredential getLineCredential() {
        return lineCredential;
    }

    // The login screen's answer to loginIntent: a successful login's token and profile are stored for its channel.
    public Intent toResultIntent(Context context, Intent loginIntent) {
        Intent data = new Intent().putExtra("response_code", responseCode.name());
        if (lineCredential != null) {
            LineAccessToken token = lineCredential.getAccessToken();
            data.putExtra("access_token", token.getAccessToken()).putExtra("expires_in", token.getExpiresInMillis())
                    .putExtra("issued_at", token.getIssuedClientTimeMillis());
        }
        if (lineProfile != null) {
            data.putExtra("user_id", lineProfile.getUserId()).putExtra("display_name", lineProfile.getDisplayName())
                    .putExtra("status_message", lineProfile.getStatusMessage());
            if (lineProfile.getPictureUrl() != null) data.putExtra("picture_url", lineProfile.getPictureUrl().toString());
        }
        if (responseCode == LineApiResponseCode.SUCCESS && lineCredential != null && lineProfile != null) {
            new LineApiClientBuilder(context, loginIntent.getStringExtra("channel_id")).build().store(lineCredential, lineProfile);
        }
        return data;
    }
}
