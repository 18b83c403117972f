package com.tellalin.sdk.userinterface.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.tellalin.org.nexage.sourcekit.mraid.MRAIDNativeFeatureListener;
import com.tellalin.org.nexage.sourcekit.mraid.MRAIDView;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.userinterface.view.layout.TellalinMRAIDViewLayout;

/**
 * Wraps the MRAID view in a TellalinMRAIDViewLayout and pushes device updates to the creative
 */

public class AdView {

    private TellalinMRAIDViewLayout layout;
    private MRAIDView mraidView;
    private AdViewListener listener;
    private String offerId;

    public AdView(Context context, boolean fullscreen) {
        this(context, fullscreen, false, null);
    }

    public AdView(Context context, boolean fullscreen, boolean showCloseButton, String offerId) {
        this.offerId = offerId;
        layout = new TellalinMRAIDViewLayout(context);
        layout.setVisibility(View.INVISIBLE);
        mraidView = new MRAIDView(context, fullscreen);
        layout.addView(mraidView.getWebView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (showCloseButton) {
            ImageButton closeButton = new ImageButton(context);
            closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            closeButton.setBackgroundColor(Color.TRANSPARENT);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mraidView.close();
                }
            });
            layout.addView(closeButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
    }

    public View getView() {
        return layout;
    }

    public MRAIDView getMraidView() {
        return mraidView;
    }

    public void load(String baseUrl, String creative, String[] nativeFeatures, final AdViewListener listener,
                     MRAIDNativeFeatureListener featureListener) {
        Logger.d("load MRAID creative" + (offerId != null ? " of " + offerId : ""));
        this.listener = listener;
        mraidView.load(baseUrl, creative, nativeFeatures, new MRAIDView.Listener() {
            @Override
            public void mraidViewLoaded(MRAIDView view) {
                listener.onAdLoaded(AdView.this);
            }

            @Override
            public void mraidViewClose(MRAIDView view) {
                listener.onAdHidden(AdView.this);
            }
        }, featureListener);
    }

    public void show() {
        layout.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onAdShown(this);
        }
    }

    private void fireEvent(String event, Object... args) {
        StringBuilder js = new StringBuilder("mraid.fireEvent('").append(event).append('\'');
        for (Object arg : args) {
            js.append(arg instanceof String ? ",'" + arg + "'" : "," + arg);
        }
        mraidView.injectJavaScript(js.append(");").toString());
    }

    public void updateOrientation(float azimuth) {
        fireEvent("orientationChange", azimuth);
    }

    public void updateLocation(double latitude, double longitude, float accuracy) {
        fireEvent("locationChange", latitude, longitude, accuracy);
    }

    public void updateConnection(String connectionType) {
        fireEvent("networkChange", connectionType);
    }

    public void updateHeading(float heading) {
        fireEvent("headingChange", heading);
    }

    public void triggerShake() {
        fireEvent("shake");
    }

    public void updateTilt(float x, float y, float z) {
        fireEvent("tiltChange", x, y, z);
    }
}
