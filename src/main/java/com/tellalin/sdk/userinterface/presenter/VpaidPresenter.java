/*
 * Drives a VPAID interstitial. createView builds the VPAID layout and injects a JavaScript bridge
 * named Android, and loadCreative hands the campaign creative to the view. The bridge's close and
 * gratify calls come back as view callbacks and tracking events, with trackers taken from the
 * campaign-wide map keyed by event description. Every close path goes through notifyClosed on the
 * UI thread.
 */
package com.tellalin.sdk.userinterface.presenter;

import android.content.Context;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.tellalin.app.pokktsdk.exceptions.TellalinException;
import com.tellalin.app.pokktsdk.util.StringUtils;
import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.enums.TellalinEvents;
import com.tellalin.sdk.http.Validator;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.userinterface.presenter.activity.TellalinAdActivity;
import com.tellalin.sdk.userinterface.view.layout.TellalinVPAIDLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VpaidPresenter extends AdCardPresenter implements VpaidContract.VpaidContractPresenter {

    private VpaidContract.VpaidContractView view;
    private AdCampaign campaign;
    private AdConfig adConfig;
    private AdNetworkInfo networkInfo;

    /**
     * The constructor replaces this map with whatever the campaign returns, so fireEvent checks it
     * for null.
     */
    private Map<String, List<String>> trackers = new HashMap<>();


    public VpaidPresenter(Context c, VpaidContract.VpaidContractView view) {
        super(c);
        this.view = view;
        campaign = ((TellalinAdActivity) c).getCampaign();
        adConfig = ((TellalinAdActivity) c).getAdConfig();
        networkInfo = ((TellalinAdActivity) c).getNetworkInfo();
        trackers = campaign.getTrackers();
    }

    private void fireEvent(TellalinEvents event) {
        if (trackers != null) {
            fireTrackingUrls(trackers.get(event.getDescription()));
        }
    }

    /**
     * Visibility is set before the close tracker fires and before the view finishes. All of it
     * runs on the UI thread because bridge calls arrive on a background thread.
     */
    private void notifyClosed(final boolean clicked) {
        ((TellalinAdActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.setVisible(clicked);
                fireEvent(TellalinEvents.VIDEO_EVENT_CLOSE);
                view.finishView();
            }
        });
    }

    public View createView(Context context) {


        TellalinVPAIDLayout vpaidView = new TellalinVPAIDLayout(context);
        // The bridge is added when the layout is built, before any creative is loaded, so script
        // in the creative can reach it from the start.
        vpaidView.getWebViewVPAID().addJavascriptInterface(new VpaidBridge(context), "Android");
        return vpaidView;
    }

    @Override
    public void onPause() {

    }

    /**
     * Delegates to the base click handling as a Tellalin-type ad; failures surface as
     * TellalinException.
     */
    public void handleUrl(String target) throws TellalinException {
        handleClick(target, CardLifecycle.CardType.AD_TYPE_TELLALIN);
    }

    /**
     * The clicked flag goes straight to view.setVisible: true from a close request, false from the
     * creative's own close call.
     */
    public void close(boolean clicked) {
        notifyClosed(clicked);
    }

    @Override
    public void onResume() {

    }

    @Override
    protected void onTimerTick(long millis) {
    }

    @Override
    public void onCloseRequested() {
        close(true);
    }

    @Override
    protected void onCardTimeout() {

    }

    public void loadCreative() {
        // A non-empty base URL selects the base-URL variant. The card is reported as shown right
        // after the load call returns.
        if (StringUtils.isNotEmpty(campaign.getInterstitialBaseUrl())) {
            view.loadCreativeWithBase(campaign.getInterstitialBaseUrl(), campaign.getInterstitialCreative(context));
        } else {
            view.loadCreative(campaign.getInterstitialCreative(context));
        }
        view.onCardShown();
    }

    class VpaidBridge {

        Context context;

        VpaidBridge(Context c) {
            this.context = c;
        }

        @JavascriptInterface
        public void closeInterstitial() {
            Logger.i(" VPAIDActivity Closed");
            close(false);
        }

        @JavascriptInterface
        public void gratifyInterstitial() {
            Logger.i(" VPAIDActivity gratify");
            if (adConfig.isRewarded) {
                Logger.i("Interstitial is incentivised!");
                if (Validator.hasTracker(TellalinEvents.VIDEO_EVENT_GRATIFICATION, campaign)) {
                    Logger.i("finally, Interstitial vc is " + campaign.getVc() + "! notify user...");

                    view.onGratified();
                    fireEvent(TellalinEvents.VIDEO_EVENT_GRATIFICATION);
                } else {
                    Logger.i("Not gratifying to user as there is no tracker. vc is " + campaign.getVc());
                }
            } else {
                Logger.i("Interstitial is not incentivised!");
            }
        }
    }
}
