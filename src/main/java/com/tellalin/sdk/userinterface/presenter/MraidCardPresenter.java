/*
 * Presents one campaign card as an MRAID web view inside the ad activity and turns its lifecycle
 * into tracking events and listener calls. The card index picks the card and its event URLs;
 * createView builds the MraidPresenter with this class as its listener, and loadContent then feeds
 * it a creative taken from the activity, fetched from the card URL, or empty when offline in card
 * mode. A finished load adds the bridge, starts the optional timeout and fires the view tracker,
 * and touches fire click trackers. Timeout, close requests, hide reports and the bridge's close
 * all funnel into close, which runs its teardown once.
 */
package com.tellalin.sdk.userinterface.presenter;

import android.content.Context;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.tellalin.app.pokktsdk.util.StringUtils;
import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.enums.TellalinEvents;
import com.tellalin.sdk.http.DeviceInfo;
import com.tellalin.sdk.http.Validator;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.models.adcampaign.CampaignCard;
import com.tellalin.sdk.userinterface.presenter.activity.TellalinAdActivity;

public class MraidCardPresenter extends AdCardPresenter implements CardPresenter.CardPresenterActions, MraidPresenter.MraidListener {
    protected CardPresenter.CardViewCallbacks listener;
    private int cardIndex;
    protected AdCampaign campaign;
    protected AdConfig adConfig;
    protected MraidPresenter mraid;
    protected AdNetworkInfo networkInfo;
    private CampaignCard card;
    /**
     * Set on the first close so that re-entry through onHidden does nothing.
     */
    private boolean closed;

    /**
     * Loads the card at index right away, so event URLs come from that card when it exists.
     */
    public MraidCardPresenter(Context context, int index, CardPresenter.CardViewCallbacks listener) {
        super(context);
        this.listener = listener;
        cardIndex = index;
        campaign = ((TellalinAdActivity) context).getCampaign();
        adConfig = ((TellalinAdActivity) context).getAdConfig();
        networkInfo = ((TellalinAdActivity) context).getNetworkInfo();
        loadCard();
    }

    /**
     * Leaves cardIndex at 0 and card null; loadContent later loads card 0 if card is still null.
     */
    public MraidCardPresenter(Context context, CardPresenter.CardViewCallbacks listener) {
        super(context);
        this.listener = listener;
        campaign = ((TellalinAdActivity) context).getCampaign();
        adConfig = ((TellalinAdActivity) context).getAdConfig();
        networkInfo = ((TellalinAdActivity) context).getNetworkInfo();
    }

    /**
     * If the campaign has no card at that index, eventUrls keeps whatever value it already had.
     */
    private void loadCard() {
        campaign = ((TellalinAdActivity) context).getCampaign();
        adConfig = ((TellalinAdActivity) context).getAdConfig();
        card = campaign.getCard(cardIndex);
        if (card != null) {
            eventUrls = card.getEventUrls();
        }
    }

    /**
     * The timeout is given in seconds: 5 becomes 5000 ms, stored in remainingMillis so onResume
     * can restart from it. Placement 1 marks a start card; any other value is treated as an end
     * card.
     */
    private void onCardShown() {
        if (card.getTimeoutSeconds() > 0) {
            remainingMillis = card.getTimeoutSeconds() * 1000;
            startTimer(remainingMillis);
        }
        if (1 == card.getPlacement()) {
            fireEvent(TellalinEvents.VIDEO_EVENT_START_CARD_VIEW);
        } else {
            fireEvent(TellalinEvents.VIDEO_EVENT_END_CARD_VIEW);
        }
        listener.onCardShown();
    }

    private void onCardClicked() {
        if (1 == card.getPlacement()) {
            fireEvent(TellalinEvents.VIDEO_EVENT_START_CARD_CLICK);
        } else {
            fireEvent(TellalinEvents.VIDEO_EVENT_END_CARD_CLICK);
        }
    }

    @Override
    public void onPause() {
        if (timerRunning) {
            stopTimer();
        }
    }

    /**
     * Looks up the URL list keyed by the event's description; with no event URLs nothing is fired.
     */
    protected void fireEvent(TellalinEvents event) {
        if (eventUrls != null) {
            fireTrackingUrls(eventUrls.get(event.getDescription()));
        }
    }

    @Override
    public void openIntent(String uri) {
        mraid.openIntent(uri, card.getClickUrl());
    }

    /**
     * Restarts the timer from remainingMillis rather than from the full card timeout.
     */
    @Override
    public void onResume() {
        if (timerRunning) {
            startTimer(remainingMillis);
        }
    }

    @Override
    protected void onTimerTick(long millis) {

    }

    @Override
    public void onCloseRequested() {
        close();
    }

    @Override
    protected void onCardTimeout() {
        close();
    }

    @Override
    public View createView() {

        if (context instanceof TellalinAdActivity && ((TellalinAdActivity) context).isCardMode()) {
            String offerId = campaign.getOfferId() + "_" + cardIndex;
            mraid = new MraidPresenter(context, true, true, offerId);
        } else {
            mraid = new MraidPresenter(context, true);
        }
        mraid.setListener(this);
        return mraid.getView();
    }

    @Override
    public void loadContent() {
        // The two-argument constructor loads no card, so it is loaded here before any card URL is
        // read.
        if (null == card) {
            loadCard();
        }
        // A creative preloaded by the activity is used first. Otherwise it is fetched from the
        // card's creative URL, except in card mode with no connection, where an empty creative is
        // loaded.
        try {
            String creativeContents = ((TellalinAdActivity) context).getCreativeContent();
            if (Validator.isNotEmpty(creativeContents)) {
                mraid.initView(creativeContents, campaign.getInterstitialBaseUrl());
                fireEvent(TellalinEvents.VIDEO_EVENT_END_CARD_FETCH);
            } else {
                if (((TellalinAdActivity) context).isCardMode()) {
                    // Without a connection, load an empty creative
                    if (DeviceInfo.isConnected(context)) {
                        mraid.fetchCreative(card.getCreativeUrl(), campaign.getInterstitialBaseUrl());
                    } else {
                        mraid.initView("", campaign.getInterstitialBaseUrl());
                    }
                } else {
                    mraid.fetchCreative(card.getCreativeUrl(), campaign.getInterstitialBaseUrl());
                }
            }
        } catch (Exception e) {
            // Any failure while loading closes the card along with its MRAID view.
            Logger.printStackTrace(e.getMessage(), e);
            close();
        }
    }

    public void close() {
        if (closed) {
            return; // closing the MRAID view below calls onHidden, which comes back here
        }
        closed = true;
        stopTimer();
        // A missing card counts as an end card here, so the end-card close tracker fires.
        if (card != null && 1 == card.getPlacement()) {
            fireEvent(TellalinEvents.VIDEO_EVENT_START_CARD_CLOSE);
        } else {
            fireEvent(TellalinEvents.VIDEO_EVENT_END_CARD_CLOSE);
        }
        // The close tracker fires before mraid.close, whose hide callback re-enters close and is
        // stopped by the flag. Sensors and receivers are then released, and the listener is hidden
        // last.
        mraid.close();
        mraid.release();
        listener.setVisible(false);
    }

    @Override
    public void onLoaded() {
        // The bridge is added only once the page has loaded, and the card counts as shown at the
        // same moment.
        mraid.addJsInterface(new CardBridge(context), "Android");
        onCardShown();
    }

    @Override
    public void onShown() {
        AdManager.getInstance().adDisplayed(adConfig, networkInfo);
    }

    @Override
    public void onTouched() {
        onCardClicked();
    }

    @Override
    public void onHidden() {
        close();
    }

    class CardBridge {

        Context context;

        CardBridge(Context c) {
            this.context = c;
        }

        @JavascriptInterface
        public void closeVideoActivity() {
            Logger.i("ImageCardViewer Closed");
            // JavaScript bridge calls arrive off the main thread, so close is posted to it.
            StringUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    close();
                }
            });
        }
    }

}
