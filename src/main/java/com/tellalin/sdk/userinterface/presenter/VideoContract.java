/*
 * Declares the contract between a video card view and its presenter. The view side covers
 * playback, volume, text and visibility set by tag, hotspots, creative loading and card
 * notifications; the presenter side adds nothing beyond BasePresenter.
 */
package com.tellalin.sdk.userinterface.presenter;

import android.net.Uri;
import android.view.View;

import com.tellalin.sdk.userinterface.card.ImageCardData;

import java.io.IOException;

public interface VideoContract {
    /**
     * The view is typed by its presenter through CardLifecycle.
     */
    interface VideoContractView extends CardLifecycle<VideoContractPresenter> {
        void setVolume(int leftVolume, int rightVolume);
        /**
         * Callers must handle the IOException this may throw for the given video URI.
         */
        void loadVideo(Uri videoUri) throws IOException;
        void attachView(View view);
        void addHotspot(ImageCardData hotspot);
        void setIdleText(String text);
        void setText(String tag, String text);
        void setVisibility(String tag, int visibility);
        void setCreativeWithBase(String creativeUrl, String baseUrl);
        void showMuteState(boolean muted);
        void setPlaybackAllowed(boolean allowed);
        void start();
        void pause();
        boolean isPlaying();
        boolean isReady();
        boolean isInfoPopupShown();
        int getDuration();
        int getCurrentPosition();
        boolean hasExtraActions();
        boolean isLoaded();
        void close(boolean dismiss);
        void finish();
        void notifyCardStarted();
        void notifyCardCompleted();
        void notifyCardFailed();
        void notifyCardClicked();
    }
    interface VideoContractPresenter extends BasePresenter{}
}
