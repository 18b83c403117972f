package com.tellalin.sdk.userinterface.view;

/**
 * Events of an AdView: creative loaded, ad shown, ad closed
 */

public interface AdViewListener {

    void onAdLoaded(AdView adView);

    void onAdShown(AdView adView);

    void onAdHidden(AdView adView);
}
