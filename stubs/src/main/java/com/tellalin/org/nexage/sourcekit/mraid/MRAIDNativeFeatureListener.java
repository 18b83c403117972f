// Stands in for the MRAID library (com.tellalin.org.nexage.sourcekit.mraid, not served by any registry):
// the listener that MRAIDView calls when the creative asks for a native feature.
package com.tellalin.org.nexage.sourcekit.mraid;

public interface MRAIDNativeFeatureListener {

    void mraidNativeFeatureCallTel(String url);

    void mraidNativeFeatureCreateCalendarEvent(String eventJSON);

    void mraidNativeFeatureOpenBrowser(String url);

    void mraidNativeFeatureOpenCamera();

    void mraidNativeFeatureOpenIntent(String url);

    void mraidNativeFeaturePlayAudio(String url);

    void mraidNativeFeaturePlayVideo(String url);

    void mraidNativeFeatureSendMail(String url);

    void mraidNativeFeatureSendSms(String url);

    void mraidNativeFeatureSetHeadingProperties(double interval, double sensibility);

    void mraidNativeFeatureSetLocationProperties(double interval, double distance);

    void mraidNativeFeatureSetShakeProperties(double intensity, double interval);

    void mraidNativeFeatureSetTiltProperties(double interval, double sensibility);

    void mraidNativeFeatureStorePicture(String url);
}
