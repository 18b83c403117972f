// Stand-in for AdMob's com.google.android.gms.ads.AdView (ad service, not served by any registry).
// A plain View; loading, pausing and resuming are logged with tag AdMob.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest request) {
        Log.i("AdMob", "AdView load " + adUnitId + " " + adSize + " test devices " + request.testDevices);
    }

    public void pause() {
        Log.i("AdMob", "AdView pause " + adUnitId);
    }

    public void resume() {
        Log.i("AdMob", "AdView resume " + adUnitId);
    }
}
