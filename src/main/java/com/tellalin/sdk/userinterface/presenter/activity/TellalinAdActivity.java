package com.tellalin.sdk.userinterface.presenter.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.tellalin.app.pokktsdk.util.StringUtils;
import com.tellalin.app.pokktsdk.util.TellalinStorage;
import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.models.adcampaign.CampaignCard;
import com.tellalin.sdk.models.adcampaign.RewardedCampaign;
import com.tellalin.sdk.orientation.DevicePosition;
import com.tellalin.sdk.userinterface.FragmentHelper;
import com.tellalin.sdk.userinterface.presenter.CardLifecycle.CardType;
import com.tellalin.sdk.userinterface.view.card.ImageCardFragment;
import com.tellalin.sdk.userinterface.view.card.MraidCardFragment;
import com.tellalin.sdk.userinterface.view.card.Video360Fragment;
import com.tellalin.sdk.userinterface.view.card.VideoFragment;
import com.tellalin.sdk.userinterface.view.card.VpaidCardFragment;

/**
 * Full screen host of an ad that AdManager.showAd started: the start card, the ad and the end card in turn.
 * Reports Displayed, Completed, Skipped, Gratified and Closed to AdManager.
 */
public class TellalinAdActivity extends Activity {

    public static final int REQUEST_ACTION = 100;

    private AdCampaign campaign;
    private AdConfig adConfig;
    private AdNetworkInfo networkInfo;
    private int containerId;
    private CardType current;
    private boolean closed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdManager manager = AdManager.getInstance();
        campaign = manager.getShownCampaign();
        adConfig = manager.getShownConfig();
        networkInfo = manager.getShownNetworkInfo();

        FrameLayout container = new FrameLayout(this);
        containerId = View.generateViewId();
        container.setId(containerId);
        setContentView(container);
        if (campaign == null || adConfig == null) {
            finish();
            return;
        }
        DevicePosition.getInstance().start(getApplicationContext());
        show(CardType.AD_TYPE_START_CARD);
    }

    private void show(CardType type) {
        current = type;
        switch (type) {
            case AD_TYPE_START_CARD:
                if (campaign.getCard(1) != null) {
                    showCard(campaign.getCard(1), true);
                } else {
                    show(CardType.AD_TYPE_TELLALIN);
                }
                break;
            case AD_TYPE_TELLALIN:
                showAd();
                break;
            default:
                if (campaign.getCard(2) != null) {
                    showCard(campaign.getCard(2), false);
                } else {
                    close();
                }
                break;
        }
    }

    private void showCard(CampaignCard card, boolean startCard) {
        Bundle args = new Bundle();
        args.putBoolean("is_card_type_start", startCard);
        Fragment fragment;
        if ("html".equalsIgnoreCase(card.getCreativeType())) {
            args.putBoolean("is_mraid_ad_type_card", true);
            fragment = new MraidCardFragment();
        } else {
            fragment = new ImageCardFragment();
        }
        fragment.setArguments(args);
        FragmentHelper.replaceFragment(this, containerId, fragment);
    }

    private void showAd() {
        Fragment fragment;
        if (campaign instanceof RewardedCampaign) {
            fragment = new VpaidCardFragment();
            onCardStarted(CardType.AD_TYPE_TELLALIN);
        } else if (StringUtils.isNotEmpty(campaign.getInterstitialCreative())) {
            Bundle args = new Bundle();
            args.putBoolean("is_card_type_start", false);
            args.putBoolean("is_mraid_ad_type_card", false);
            fragment = new MraidCardFragment();
            fragment.setArguments(args);
        } else if (campaign.is360()) {
            fragment = new Video360Fragment();
        } else {
            fragment = new VideoFragment();
        }
        FragmentHelper.replaceFragment(this, containerId, fragment);
    }

    /** The shown part of type ended: show what comes next. */
    private void next(CardType type) {
        if (closed || type != current) {
            return;
        }
        if (type == CardType.AD_TYPE_START_CARD) {
            show(CardType.AD_TYPE_TELLALIN);
        } else if (type == CardType.AD_TYPE_TELLALIN) {
            show(CardType.AD_TYPE_END_CARD);
        } else {
            close();
        }
    }

    private void close() {
        if (!closed) {
            closed = true;
            AdManager.getInstance().adClosed(adConfig, networkInfo);
            finish();
        }
    }

    public AdCampaign getCampaign() {
        return campaign;
    }

    public AdConfig getAdConfig() {
        return adConfig;
    }

    public AdNetworkInfo getNetworkInfo() {
        return networkInfo;
    }

    /** True while a start or end card is shown. */
    public boolean isCardMode() {
        return current == CardType.AD_TYPE_START_CARD || current == CardType.AD_TYPE_END_CARD;
    }

    /** Pre-fetched card creative: none is fetched ahead, so the card presenters fetch it themselves. */
    public String getCreativeContent() {
        return "";
    }

    public void onProgressUpdate(int percent) {
        // the video layout shows the progress itself; the host needs nothing from it
    }

    public void setCardVisible(CardType type, boolean visible) {
        next(type);
    }

    public void onCardClosed(CardType type, boolean dismiss) {
        next(type);
    }

    public void dismissCard(CardType type) {
        next(type);
    }

    /** The user earned the reward. */
    public void onCardGratified(CardType type) {
        AdManager.getInstance().adGratified(adConfig, networkInfo);
    }

    public void onCardStarted(CardType type) {
        if (type == CardType.AD_TYPE_TELLALIN) {
            AdManager.getInstance().adDisplayed(adConfig, networkInfo);
        }
    }

    public void onCardCompleted(CardType type) {
        AdManager.getInstance().adCompleted(adConfig, networkInfo);
    }

    public void onCardClicked(CardType type) {
        Logger.d("ad clicked: " + type);
    }

    public void onCardFailed(CardType type) {
        close();
    }

    public void onCardSkipped(CardType type) {
        AdManager.getInstance().adSkipped(adConfig, networkInfo);
    }

    @Override
    public void onBackPressed() {
        if (isBackDisabled()) {
            return;
        }
        Fragment fragment = FragmentHelper.findFragment(this, containerId);
        if (fragment instanceof VideoFragment) {
            ((VideoFragment) fragment).onBackPressed();
        } else if (fragment instanceof ImageCardFragment) {
            ((ImageCardFragment) fragment).releasePresenter();
        } else if (fragment instanceof MraidCardFragment) {
            ((MraidCardFragment) fragment).reloadPresenter();
        } else if (fragment instanceof VpaidCardFragment) {
            ((VpaidCardFragment) fragment).reloadPresenter();
        } else {
            close();
        }
    }

    private boolean isBackDisabled() {
        switch (TellalinStorage.getStore(getApplicationContext()).getBackDisableFlag()) {
        case -1:
            return false;
        case 1:
            return true;
        default:
            return AdManager.getInstance().getAdPlayerViewConfig().isBackButtonDisabled();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = FragmentHelper.findFragment(this, containerId);
        if (requestCode == REQUEST_ACTION && fragment instanceof VideoFragment) {
            ((VideoFragment) fragment).hostResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adConfig != null && campaign != null) {
            close();
            DevicePosition.getInstance().onClose();
        }
    }
}
