// Stand-in for AdMob's com.google.android.gms.ads.AdView (ad service, not served by any registry).
// A plain View of the banner's size (the smart banner: full width, 32/50/90 dp high by screen height);
// loading, pausing and resuming are logged with tag AdMob.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;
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

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adSize == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float screenHeightDp = metrics.heightPixels / metrics.density;
        int width = adSize.width > 0 ? (int) (adSize.width * metrics.density) : MeasureSpec.getSize(widthMeasureSpec);
        int heightDp = adSize.height > 0 ? adSize.height : screenHeightDp <= 400 ? 32 : screenHeightDp <= 720 ? 50 : 90;
        setMeasuredDimension(width, (int) (heightDp * metrics.density));
    }
}
