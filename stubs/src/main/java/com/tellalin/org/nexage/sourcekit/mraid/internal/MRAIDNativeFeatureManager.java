// Stands in for the MRAID library (com.tellalin.org.nexage.sourcekit.mraid, not served by any registry):
// says which of the listed native features may be used (listed, and its permission granted).
package com.tellalin.org.nexage.sourcekit.mraid.internal;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class MRAIDNativeFeatureManager {

    private final Context context;
    private final List<String> features;

    public MRAIDNativeFeatureManager(Context context, List<String> features) {
        this.context = context;
        this.features = features;
    }

    private boolean isSupported(String feature, String permission) {
        return features.contains(feature) && (permission == null
                || context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
    }

    public boolean isCalendarSupported() {
        return isSupported("calendar", Manifest.permission.WRITE_CALENDAR);
    }

    public boolean isSmsSupported() {
        return isSupported("sms", Manifest.permission.SEND_SMS);
    }

    public boolean isTelSupported() {
        return isSupported("tel", Manifest.permission.CALL_PHONE);
    }

    public boolean isStorePictureSupported() {
        return isSupported("storePicture", null);
    }

    public List<String> getSupportedNativeFeatures() {
        List<String> supported = new ArrayList<>();
        if (isCalendarSupported()) supported.add("calendar");
        if (isSmsSupported()) supported.add("sms");
        if (isTelSupported()) supported.add("tel");
        if (isStorePictureSupported()) supported.add("storePicture");
        return supported;
    }
}
