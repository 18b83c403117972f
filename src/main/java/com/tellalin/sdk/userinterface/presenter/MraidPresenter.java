/*
 * Wraps an AdView running an MRAID creative and connects it to device features and to a single
 * MraidListener. initView loads the creative with the four listed native features, builds the
 * feature provider and registers a connectivity receiver; fetchCreative downloads the creative
 * first and then takes the same path. AdView callbacks drive the lifecycle: on load the view is
 * shown, the listener told, and shake, tilt and location sensing started; on show, touches are
 * reported; on hide, release undoes the sensor, location and receiver setup and the listener hears
 * onHidden. Sensor, location and connectivity updates are pushed back into the AdView, and native
 * feature requests go to the feature provider.
 */
package com.tellalin.sdk.userinterface.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.location.Location;
import android.view.MotionEvent;
import android.view.View;

import com.tellalin.org.nexage.sourcekit.mraid.MRAIDNativeFeatureListener;
import com.tellalin.org.nexage.sourcekit.mraid.internal.MRAIDNativeFeatureManager;
import com.tellalin.org.nexage.sourcekit.mraid.nativefeature.MRAIDNativeFeatureProvider;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.http.DeviceInfo;
import com.tellalin.sdk.net.CreativeFetcher;
import com.tellalin.sdk.userinterface.view.AdView;
import com.tellalin.sdk.userinterface.view.AdViewListener;

import java.util.Arrays;

public class MraidPresenter implements MRAIDNativeFeatureListener, MRAIDExtensionCallback, AdViewListener {

    private Context context;
    /**
     * Set to null once the ad is hidden, which keeps onHidden from being sent twice.
     */
    private AdView adView;
    private MraidListener listener;

    /**
     * Created only in initView, so native feature callbacks and openIntent rely on initView having
     * run.
     */
    private MRAIDNativeFeatureProvider featureProvider;
    /**
     * The same list is given to the AdView and to the feature manager, so both work from the same
     * feature set.
     */
    private String nativeFeatures[] = {"calendar", "sms", "storePicture", "tel"};
    private ConnectionReceiver connectionReceiver;

    public MraidPresenter(Context context, boolean fullscreen) {
        this.context = context;
        adView = new AdView(context, fullscreen);
    }

    /**
     * Adds a close-button flag and an offer id, both handed to the AdView; the card presenters use
     * this form in card mode.
     */
    public MraidPresenter(Context context, boolean fullscreen, boolean showCloseButton, String offerId) {
        this.context = context;
        adView = new AdView(context, fullscreen, showCloseButton, offerId);
    }

    /**
     * The current orientation is pushed to the creative as soon as the accelerometer listener
     * starts. When location permission is granted, this presenter becomes the static location
     * callback, and the last known fix, if there is one, is sent before any update arrives.
     */
    private void startSensors() {

        if (ShakeTiltDetector.getInstance().isAccelerometerAvailable(context.getApplicationContext())) {
            ShakeTiltDetector.getInstance().startListening(context.getApplicationContext(), this);
            adView.updateOrientation(ShakeTiltDetector.getInstance().orientation[0]);
        }
        if (DeviceInfo.hasLocationPermission(context.getApplicationContext())) {
            DeviceInfo.locationCallback = this;
            DeviceInfo.startLocationUpdates(context.getApplicationContext());
            Location location = DeviceInfo.getLastKnownLocation(this.context.getApplicationContext());
            if (location != null && adView != null) {
                adView.updateLocation(location.getLatitude(), location.getLongitude(), location.getAccuracy());
            }
        }
    }

    public View getView() {
        return adView.getView();
    }

    public void setListener(MraidListener l) {
        listener = l;
    }

    @Override
    public void onAdLoaded(AdView adView) {
        Logger.d("mraidInterstitialLoaded");
        this.adView.show();
        if (listener != null) {
            listener.onLoaded();
        }
        startSensors();
    }

    @SuppressLint("JavascriptInterface")
    void addJsInterface(final Object bridge ,String name){
        adView.getMraidView().getWebView().addJavascriptInterface(bridge, name);
    }

    /**
     * Runs asynchronously. On success the downloaded creative is loaded against baseUrl; on error
     * the ad is hidden through onHidden, which the card presenter turns into close.
     */
    public void fetchCreative(String url, final String baseUrl) {
        CreativeFetcher fetcher = new CreativeFetcher(context.getApplicationContext(), url, new CreativeFetcher.Callback<String>() {

            @Override
            public void onSuccess(String creative) {
                initView(creative, baseUrl);
            }

            @Override
            public void onError(String error) {
                Logger.i(error);
                if (listener != null) {
                    listener.onHidden();
                }
            }
        });
        fetcher.execute();
    }

    /**
     * Closing the MRAID view leads to onAdHidden, which releases resources and tells the listener.
     */
    public void close() {
        if (adView != null && adView.getMraidView() != null) {
            adView.getMraidView().close();
        }
    }

    /**
     * A receiver registration failure is only logged. Once the ad has been hidden the AdView is
     * gone, so this instead releases and reports onHidden at once, and that path needs a listener
     * to have been set.
     */
    public void initView(String creative, String baseUrl) {
        if (adView != null) {
            adView.load(baseUrl, creative, nativeFeatures, this, this);

            featureProvider = new MRAIDNativeFeatureProvider(context, new MRAIDNativeFeatureManager(context.getApplicationContext(), Arrays.asList(nativeFeatures)));
            connectionReceiver = new ConnectionReceiver(this);
            try {
                context.getApplicationContext().registerReceiver(connectionReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
            } catch (Throwable e) {
                Logger.e("Local Broadcast not available");
            }
        } else {
            release();
            listener.onHidden();
        }
    }

    /**
     * Each step checks its own state before undoing it. The receiver reference is cleared in
     * finally even when unregistering throws, so a later call does not try again.
     */
    public void release() {
        if (ShakeTiltDetector.getInstance().isListening()) {
            ShakeTiltDetector.getInstance().stopListening();
        }
        if (DeviceInfo.hasLocationPermission(context.getApplicationContext()) && DeviceInfo.isLocationTrackingEnabled()) {
            DeviceInfo.stopLocationUpdates(context.getApplicationContext());
        }
        try {
            if (connectionReceiver != null) {
                context.getApplicationContext().unregisterReceiver(connectionReceiver);
            }
        } catch (Throwable e) {
            Logger.e("Local Broadcast not available");
        } finally {
            connectionReceiver = null;
        }
    }

    @Override
    public void onAdShown(AdView adView) {
        Logger.d("mraidInterstitialShow");
        if (listener != null) {
            listener.onShown();
        }
        adView.getMraidView().getWebView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    if (listener != null) {
                        listener.onTouched();
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onAdHidden(AdView adView) {
        Logger.d("mraidInterstitialHide");
        release();
        if (null != this.adView && listener != null) {
            this.adView = null;
            listener.onHidden();
        }
    }

    /*
     * MRAID Native feature callbacks
     */
    void openIntent(String uri, String url) {
        // Called back from the listener's openIntent; url is the card's click URL, or null from
        // the interstitial presenter.
        featureProvider.openIntent(uri, url);
    }
    @Override
    public void mraidNativeFeatureCallTel(String url) {
        Logger.d("mraidNativeFeatureCallTel " + url);
        featureProvider.callTel(url);
    }

    @Override
    public void mraidNativeFeatureCreateCalendarEvent(String eventJSON) {
        Logger.d("mraidNativeFeatureCreateCalendarEvent " + eventJSON);
        featureProvider.createCalendarEvent(eventJSON);
    }

    @Override
    public void mraidNativeFeatureOpenBrowser(String url) {
        Logger.d("mraidNativeFeatureOpenBrowser " + url);
        featureProvider.openBrowser(url);
    }

    @Override
    public void mraidNativeFeatureOpenCamera() {
        Logger.d("mraidNativeFeatureOpenCamera");
        featureProvider.openCamera();
    }

    @Override
    public void mraidNativeFeatureOpenIntent(String url) {
        Logger.d("mraidNativeFeatureOpenIntent " + url);
        if (listener != null) {
            listener.openIntent(url);
        }
    }

    @Override
    public void mraidNativeFeaturePlayAudio(String url) {
        Logger.d("mraidNativeFeaturePlayAudio");
        featureProvider.playAudio(url);
    }

    @Override
    public void mraidNativeFeaturePlayVideo(String url) {
        Logger.d("mraidNativeFeaturePlayVideo " + url);
        featureProvider.playVideo(url);
    }

    @Override
    public void mraidNativeFeatureSendMail(String url) {
        Logger.d("mraidNativeFeatureSendMail " + url);
        featureProvider.sendMail(url);
    }

    @Override
    public void mraidNativeFeatureSendSms(String url) {
        Logger.d("mraidNativeFeatureSendSms " + url);
        featureProvider.sendSms(url);
    }


    @Override
    public void mraidNativeFeatureSetHeadingProperties(double interval, double sensibility) {
        try {
            if (ShakeTiltDetector.getInstance().isListening()) {
                ShakeTiltDetector.getInstance().setHeadingIntervalMs((int) interval);
            }
        } catch (Exception e) {
            Logger.printStackTrace("setHeadingProperties Failed", e);
        }
    }

    @Override
    public void mraidNativeFeatureSetLocationProperties(double interval, double distance) {

        try {
            if (DeviceInfo.isLocationTrackingEnabled()) {
                DeviceInfo.locationMinDistance = (int) distance;
                DeviceInfo.locationMinTime = (int) interval;
            }
        } catch (Exception e) {
            Logger.printStackTrace("setHeadingProperties Failed", e);
        }
    }

    @Override
    public void mraidNativeFeatureSetShakeProperties(double intensity, double interval) {
        try {
            if (ShakeTiltDetector.getInstance().isListening()) {
                ShakeTiltDetector.getInstance().setShakeConfig((int) intensity, (int) interval);
            }
        } catch (Exception e) {
            Logger.printStackTrace("setShakeProperties Failed", e);
        }
    }

    @Override
    public void mraidNativeFeatureSetTiltProperties(double interval, double sensibility) {
        try {
            if (ShakeTiltDetector.getInstance().isListening()) {
                ShakeTiltDetector.getInstance().setTiltIntervalMs((int) interval);
            }
        } catch (Exception e) {
            Logger.printStackTrace("setTiltProperties Failed", e);
        }

    }

    @Override
    public void mraidNativeFeatureStorePicture(String url) {
        Logger.d("mraidNativeFeatureStorePicture " + url);
        featureProvider.storePicture(url);
    }

    /*
     *
     * Generic MRAID Callbacks
     */
    @Override
    public void onConnectionChange() {
        String connectionType = DeviceInfo.getConnectionType(context.getApplicationContext());
        adView.updateConnection(connectionType);
    }

    @Override
    public void onHeadingChange(float headingCurrent) {
        if (ShakeTiltDetector.getInstance().isMagnetometerAvailable(context.getApplicationContext())) {
            if (ShakeTiltDetector.getInstance().isListening()) {
                adView.updateHeading(headingCurrent);
            }
        }
    }

    @Override
    public void onLocationChange(Location location) {
        if (null != location && DeviceInfo.isLocationTrackingEnabled()) {
            adView.updateLocation(location.getLatitude(), location.getLongitude(), location.getAccuracy());
        }
    }

    @Override
    public void onShake(float intensity) {
        if (ShakeTiltDetector.getInstance().isListening()) {
            Logger.d("shake detected" + intensity);
            adView.triggerShake();
        }
    }

    @Override
    public void tilt(String position, float tiltX, float tiltY, float tiltZ) {
        if (ShakeTiltDetector.getInstance().isListening()) {
            Logger.d("tilt detected x: " + tiltX + " y: " + tiltY + "z: " + tiltZ);
            adView.updateTilt(tiltX, tiltY, tiltZ);
        }
    }


    /**
     * Implemented by MraidCardPresenter. onLoaded, onShown, onTouched and onHidden follow the
     * AdView lifecycle, and openIntent receives native intent requests from the creative.
     */
    public interface MraidListener {
        void onTouched();

        void openIntent(String target);

        void onLoaded();

        void onShown();

        void onHidden();
    }
}
