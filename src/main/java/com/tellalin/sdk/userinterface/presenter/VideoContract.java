package com.tellalin.sdk.userinterface.presenter;

import android.net.Uri;
import android.view.View;

import com.tellalin.sdk.userinterface.card.ImageCardData;

import java.io.IOException;

public interface VideoContract {
    interface VideoContractView extends CardLifecycle<VideoContractPresenter> {
        void setSize(int width, int height);
        void loadVideo(Uri videoUri) throws IOException;
        void attachView(View view);
        void setController(ImageCardData controller);
        void setDataUrl(String trim);
        void setMediaUrl(String videoUrl, String mimeType);
        void setDataUrlAt(String dataUrl, int position);
        void setCreativeWithBase(String baseUrl, String creative);
        void setMuted(boolean b);
        void setFullscreen(boolean fullscreen);
        void start();
        void pause();
        boolean isPlaying();
        boolean isReady();
        boolean isEnded();
        int getDuration();
        int getPosition();
        boolean isPaused();
        boolean isLoaded();
    }
    interface VideoContractPresenter extends BasePresenter{}
}
