/*
 * Presenter for a start or end image card: it picks campaign card 1 or 2, shows its image from the
 * local cache or by download, then starts the countdown and fires view tracking. A click on the
 * image adds a calendar event or follows the click URL; the close button, a timeout, a load
 * failure and a calendar add all go through closeCard, which stops the timer, fires the close
 * event and hides the view. Tracking URLs are looked up by event description in the card's map,
 * and card type 1 selects start-card events, any other type end-card events. The context must be
 * the TellalinAdActivity holding the campaign.
 */
package com.tellalin.sdk.userinterface.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.tellalin.app.pokktsdk.util.FileUtils;
import com.tellalin.app.pokktsdk.util.StringUtils;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.enums.TellalinEvents;
import com.tellalin.sdk.http.HttpHelper;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.models.adcampaign.CampaignCard;
import com.tellalin.sdk.net.ImageDownloadTask;
import com.tellalin.sdk.userinterface.presenter.CardContracts.ImageCardView;
import com.tellalin.sdk.userinterface.presenter.activity.TellalinAdActivity;
import com.tellalin.sdk.userinterface.view.layout.TellalinImageLayout;

import java.io.File;
import java.util.List;

/**
 * Image card presenter class
 */

public class ImageCardPresenter extends AdCardPresenter {

    private CampaignCard card;
    private ImageCardView view;

    public ImageCardPresenter(Context context, boolean isStartCard, ImageCardView view) {

        super(context);
        this.view = view;
        // Needs the campaign already set on the activity; a missing card leaves card and eventUrls
        // null, and loadImageCard then fails and closes the card.
        selectCard(isStartCard);

    }

    /**
     * Returns the cached path only when that file exists; otherwise, or on any error, an empty
     * string, which loadImageCard treats as a cache miss.
     */
    private String getCachedImagePath() {
        String suffix = FileUtils.encodeName(AdManager.getInstance().getApplicationId());
        try {

            String imagePath = card.getCachedPath(context.getApplicationContext(), suffix, ((TellalinAdActivity) context).getAdConfig());
            if (new File(imagePath).exists()) {
                return imagePath;
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }

        return "";
    }

    private void handleCalendar() {
        try {
            // The card closes right after the add, so a calendar click fires the calendar event,
            // then the close event, then the click event in onClick.
            performAction(CardLifecycle.CardAction.ACTION_ADD_CALENDAR, "", getCardType());
            if (1 == card.getType()) {
                fireEvent(TellalinEvents.VIDEO_EVENT_START_CARD_CALENDAR_ADDED);
            } else {
                fireEvent(TellalinEvents.VIDEO_EVENT_END_CARD_CALENDAR_ADDED);
            }
            closeCard();
        } catch (Exception t) {
            Logger.printStackTrace(t.getMessage(), t);
        }
    }

    private void downloadImage(String url) {
        new ImageDownloadTask(context.getApplicationContext(), url, new ImageDownloadTask.Callback() {

            @Override
            public void onFailure(String error) {
                Logger.e(error);
                // A failed download closes the card instead of leaving the progress indicator up.
                closeCard();
            }

            @Override
            public void onSuccess(Object o) {
                onBitmapLoaded((Bitmap) o);
            }

            public void onBitmapLoaded(Bitmap bitmap) {
                view.setProgressVisible(false);
                view.showImage(bitmap);
                onImageReady();
            }
        }).execute();
    }

    private void selectCard(boolean startCard) {
        AdCampaign campaign = ((TellalinAdActivity) context).getCampaign();
        if (startCard) {
            card = campaign.getCard(1);
        } else {
            card = campaign.getCard(2);
        }
        if (card != null) {
            this.eventUrls = card.getEventUrls();
        }
    }

    private void onImageReady() {
        view.setProgressVisible(false);
        // A zero or negative duration shows the card with no timeout. Example: a duration of 5
        // gives 5000 ms, ticking every 100 ms until onCardTimeout closes the card.
        if (card.getDuration() > 0) {
            // read card duration config
            remainingMillis = card.getDuration() * 1000; // in milliseconds
            startTimer(remainingMillis);
        }

        if (1 == card.getType()) {
            fireEvent(TellalinEvents.VIDEO_EVENT_START_CARD_VIEW);
        } else {
            fireEvent(TellalinEvents.VIDEO_EVENT_END_CARD_VIEW);
        }
        view.onCardShown();
    }

    @Override
    public void onPause() {

        // Only a countdown that has ticked is stopped; onResume then restarts it from the last
        // remaining time.
        if (timerRunning) {
            stopTimer();
        }

    }

    public void onClick(View v) {

        // Dispatch is by view tag, so every view routed here needs a String tag; a null tag makes
        // the switch throw.
        switch ((String) v.getTag()) {

            case "tellalin_tag_img_view_ad":
                try {
                    if (card.getCalendarEvent() != null) {
                        handleCalendar();
                    } else {
                        handleClick(card.getClickUrl(), getCardType());
                    }

                    if (1 == card.getType()) {
                        fireEvent(TellalinEvents.VIDEO_EVENT_START_CARD_CLICK);
                    } else {
                        fireEvent(TellalinEvents.VIDEO_EVENT_END_CARD_CLICK);
                    }

                } catch (Throwable throwable) {
                    Logger.printStackTrace(throwable.getMessage(), throwable);
                }
                break;

            case "tellalin_tag_img_btn_close":
                closeCard();
                break;

            case "tellalin_tag_progress_bar":

                break;

            default:
                break;

        }

    }


    @Override
    public void onResume() {
        if (timerRunning) {
            // Restarts from remainingMillis; startTimer ignores this if a countdown is still
            // active.
            startTimer(remainingMillis);
        }
    }

    @Override
    protected void onTimerTick(long millis) {

    }

    @Override
    public void onCloseRequested() {
        closeCard();
    }

    @Override
    protected void onCardTimeout() {
        closeCard();
    }

    public View createView() {
        return new TellalinImageLayout(context);
    }

    public void loadImageCard() {
        try {

            String imageUrl = card.getImageUrl();
            // Only non-empty http URLs are accepted; anything else closes the card.
            boolean isValidUrl = StringUtils.isNotEmpty(imageUrl) && HttpHelper.isHttpUrl(imageUrl);
            if (isValidUrl) {
                String filePath = getCachedImagePath();
                if (StringUtils.isNotEmpty(filePath)) {
                    // A cached file skips the download and shows the image at once.
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                    view.showImage(bitmap);
                    onImageReady();
                } else {
                    downloadImage(imageUrl);
                    // Progress is shown after the download starts; the success callback hides it
                    // again.
                    view.setProgressVisible(true);
                }
            } else {
                Logger.e("no image card is available!");
                closeCard();
            }
        } catch (Throwable t) {
            Logger.printStackTrace(t.getMessage(), t);
            closeCard();
        }

    }

    public void closeCard() {
        stopTimer();
        // A null card fires the end-card close event.
        if (card != null && 1 == card.getType()) {
            fireEvent(TellalinEvents.VIDEO_EVENT_START_CARD_CLOSE);
        } else {
            fireEvent(TellalinEvents.VIDEO_EVENT_END_CARD_CLOSE);
        }
        view.setVisible(false);
    }

    public CardLifecycle.CardType getCardType() {
        // Any type other than 1 counts as an end card.
        if (card.getType() == 1) {
            return CardLifecycle.CardType.AD_TYPE_START_CARD;
        } else {
            return CardLifecycle.CardType.AD_TYPE_END_CARD;
        }
    }

    private void fireEvent(TellalinEvents event) {
        // A missing key yields null, which fireTrackingUrls ignores.
        if (eventUrls != null) {
            List<String> urls = eventUrls.get(event.getDescription());
            fireTrackingUrls(urls);
        }
    }


}
