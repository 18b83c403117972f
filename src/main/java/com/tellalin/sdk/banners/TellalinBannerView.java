package com.tellalin.sdk.banners;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.userinterface.presenter.MraidPresenter;

/** The game's banner container: shows a banner campaign's creative and refreshes it at the campaign's rate. */
public class TellalinBannerView extends FrameLayout {
    private MraidPresenter presenter;
    private boolean destroyed;
    private String screenName;
    private int refreshRate;

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            if (AdManager.getInstance().isBannerAutoRefresh()) {
                AdManager.getInstance().loadBanner(screenName, TellalinBannerView.this);
            } else {
                postDelayed(this, refreshRate);
            }
        }
    };

    public TellalinBannerView(Context context) {
        super(context);
    }

    /** Shows the campaign's creative and schedules the next refresh; false once the view is destroyed. */
    public boolean show(String screenName, AdCampaign campaign) {
        if (destroyed) {
            return false;
        }
        release();
        this.screenName = screenName;
        presenter = new MraidPresenter(getContext(), false);
        addView(presenter.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        presenter.initView(campaign.getInterstitialCreative(), campaign.getInterstitialBaseUrl());
        refreshRate = campaign.getBannerRefreshRate();
        if (refreshRate > 0) {
            postDelayed(refresh, refreshRate);
        }
        return true;
    }

    /** Stops refreshing, releases the creative and leaves the parent; may be called more than once. */
    public void destroy() {
        destroyed = true;
        release();
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    private void release() {
        removeCallbacks(refresh);
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
        removeAllViews();
    }
}
