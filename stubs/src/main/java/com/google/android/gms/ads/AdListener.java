// Stand-in for AdMob's com.google.android.gms.ads.AdListener (ad service, not served by any registry).
// The ad callbacks; each does nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
