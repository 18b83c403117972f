// Stand-in for the LINE SDK (com.linecorp.linesdk, not served by any registry): the signed-in user's profile.
package com.linecorp.linesdk;

import android.net.Uri;

public class LineProfile {
    private final String userId;
    private final String displayName;
    private final String statusMessage;
    private final Uri pictureUrl;

    public LineProfile(String userId, String displayName, String statusMessage, Uri pictureUrl) {
        this.userId = userId;
        this.displayName = displayName;
        this.statusMessage = statusMessage;
        this.pictureUrl = pictureUrl;
    }

    public String getUserId() {
        return userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public Uri getPictureUrl() {
        return pictureUrl;
    }
}
