package com.tellalin.sdk.models.adcampaign;

import android.content.Context;

import com.tellalin.app.pokktsdk.util.TellalinStorage;
import com.tellalin.vast.VastParser;

/** A VAST JS-VPAID campaign, shown as the HTML player its VastParser builds. */
public class RewardedCampaign extends AdCampaign {

    private VastParser vastParser;
    private boolean rewarded;
    private boolean videoEnabled;

    public void setVastParser(VastParser vp) {
        this.vastParser = vp;
        StandardCampaign.fromVast(this, vp);
    }

    public void setRewarded(boolean rewarded) { this.rewarded = rewarded; }
    public void setVideoEnabled(boolean videoEnabled) { this.videoEnabled = videoEnabled; }

    @Override
    public String getInterstitialCreative(Context context) {
        String background = TellalinStorage.getStore(context).getVpaidBackgroundImage();
        return vastParser.buildHtml(true, true, background == null || background.isEmpty() ? null : background);
    }
}
