/*
 * Shows a single interstitial creative from the campaign inside an MRAID web view, reusing the
 * card presenter's MRAID wiring but with no card, so trackers come from the campaign as a whole.
 * createView must run before loadContent, which loads the creative HTML and injects a JavaScript
 * bridge named Android. Load, touch and close callbacks from the MRAID presenter become tracking
 * events. Close requests, the card close path and hide reports all end in finish, which reports
 * the close, fires the close tracker and releases sensors and receivers.
 */
package com.tellalin.sdk.userinterface.presenter;

import android.content.Context;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.enums.TellalinEvents;
import com.tellalin.sdk.http.Validator;
import com.tellalin.sdk.userinterface.presenter.activity.TellalinAdActivity;

public class InterstitialPresenter extends MraidCardPresenter {

    /**
     * Uses the constructor that loads no card, so card stays null and the campaign-wide trackers
     * become the event URLs that fireEvent reads.
     */
    public InterstitialPresenter(Context context, CardPresenter.CardViewCallbacks listener) {
        super(context, listener);
        eventUrls=campaign.getTrackers();
    }
    @Override
    public void openIntent(String target) {
        mraid.openIntent(target, null);
    }
    /**
     * The close report, close tracker and visibility change are posted to the UI thread, while
     * mraid.release runs at once on the calling thread, so the release can happen before the
     * posted work.
     */
    public void finish(final boolean clicked) {
        ((TellalinAdActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance().adClosed(adConfig, networkInfo);
                fireEvent(TellalinEvents.VIDEO_EVENT_CLOSE);
                listener.setVisible(clicked);
            }
        });
        mraid.release();
    }
    @Override
    public void onCloseRequested() {
        finish(true);
    }
    @Override
    public View createView() {

        if (context instanceof TellalinAdActivity && ((TellalinAdActivity) context).isCardMode()) {
            // The card suffix is fixed at 1 here, so the offer id is the campaign offer id
            // followed by "_1".
            String offerId = campaign.getOfferId() + "_" + 1;
            mraid = new MraidPresenter(context, true, true, offerId);
        } else {
            mraid = new MraidPresenter(context, true);
        }
        mraid.setListener(this);
        return mraid.getView();
    }

    @Override
    public void loadContent() {
        String html = campaign.getInterstitialCreative();
        mraid.initView(html, campaign.getInterstitialBaseUrl());
        mraid.addJsInterface(new InterstitialBridge(context), "Android");
    }
    @Override
    public void close() {
        finish(false);
    }

    @Override
    public void onLoaded() {
        fireEvent(TellalinEvents.VIDEO_EVENT_CREATIVE_VIEW);
    }

    @Override
    public void onTouched() {
        fireEvent(TellalinEvents.VIDEO_EVENT_VIEW_CLICK);
    }

    class InterstitialBridge {

        Context context;

        InterstitialBridge(Context c) {
            this.context = c;
        }

        @JavascriptInterface
        public void closeInterstitial() {
            Logger.i(" TellalinInterstitialActivity Closed");
            // Closing the MRAID view leads to onHidden, which in the base class calls close, and
            // close here means finish(false).
            mraid.close();
        }

        @JavascriptInterface
        public void gratifyInterstitial() {
            Logger.i(" TellalinInterstitialActivity gratify");
            // Gratification needs both a rewarded ad config and a gratification tracker on the
            // campaign; in every case the view is closed afterwards.
            if (adConfig.isRewarded) {
                Logger.i("Interstitial is incentivised!");
                if (Validator.hasTracker(TellalinEvents.VIDEO_EVENT_GRATIFICATION, campaign)) {
                    Logger.i("finally, Interstitial vc is " + campaign.getVc() + "! notify user...");
                    fireEvent(TellalinEvents.VIDEO_EVENT_GRATIFICATION);
                    listener.onGratified();
                } else {
                    Logger.i("Not gratifying to user as there is no tracker. vc is " + campaign.getVc());
                }
            } else {
                Logger.i("Interstitial is not incentivised!");
            }
            mraid.close();
        }
    }
}
