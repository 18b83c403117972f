package com.tellalin.sdk.http;

import android.net.Uri;

import com.tellalin.app.pokktsdk.util.StringUtils;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.enums.TellalinEvents;
import com.tellalin.sdk.models.adcampaign.AdCampaign;

import java.util.List;

public class Validator {

    public static boolean isValid(String text) {
        return StringUtils.hasText(text);
    }

    public static boolean isNotEmpty(String text) {
        return StringUtils.isNotEmpty(text);
    }

    /** The SDK is configured: it has an application id and a security key. */
    public static boolean isConfigValid() {
        return StringUtils.hasText(AdManager.getInstance().getApplicationId())
                && StringUtils.hasText(AdManager.getInstance().getSecurityKey());
    }

    /** A link the card click handling can open: http(s) with a host, or a tel, sms, smsto, mailto or intent link. */
    public static boolean isValidUrl(String url) {
        if (!StringUtils.hasText(url)) {
            return false;
        }
        Uri uri = Uri.parse(url.trim());
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        if (scheme.equals("http") || scheme.equals("https")) {
            return StringUtils.hasText(uri.getHost());
        }
        return scheme.matches("tel|sms|smsto|mailto|intent") && StringUtils.hasText(uri.getSchemeSpecificPart());
    }

    public static boolean hasTracker(TellalinEvents event, AdCampaign campaign) {
        List<String> urls = campaign.getTrackers().get(event.getDescription());
        return urls != null && !urls.isEmpty();
    }
}
