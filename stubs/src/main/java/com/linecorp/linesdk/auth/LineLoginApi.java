// Stand-in for the LINE SDK (com.linecorp.linesdk, not served by any registry): the login Intent and its result.
// Whoever plays the LINE login screen answers the login Intent with LineLoginResult.toResultIntent.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

public class LineLoginApi {
    private static final String ACTION_LOGIN = "com.linecorp.linesdk.auth.LOGIN";

    public static Intent getLoginIntent(Context context, String channelId) {
        return new Intent(ACTION_LOGIN).putExtra("channel_id", channelId);
    }

    // Never null: a missing answer is an INTERNAL_ERROR.
    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        if (data == null || !data.hasExtra("response_code")) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, null);
        }
        LineApiResponseCode code = LineApiResponseCode.valueOf(data.getStringExtra("response_code"));
        LineCredential credential = null;
        LineProfile profile = null;
        if (data.hasExtra("access_token")) {
            credential = new LineCredential(new LineAccessToken(data.getStringExtra("access_token"),
                    data.getLongExtra("expires_in", 0), data.getLongExtra("issued_at", 0)));
        }
        if (data.hasExtra("user_id")) {
            String picture = data.getStringExtra("picture_url");
            profile = new LineProfile(data.getStringExtra("user_id"), data.getStringExtra("display_name"),
                    data.getStringExtra("status_message"), picture == null ? null : Uri.parse(picture));
        }
        return new LineLoginResult(code, profile, credential);
    }
}
