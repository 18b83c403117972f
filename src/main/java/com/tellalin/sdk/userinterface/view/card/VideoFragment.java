/*
 * Plays a fullscreen video ad inside a fragment and acts as the view half of VideoAdPresenter. The
 * presenter drives it through contract calls such as loadVideo, start, pause, setVisibility and
 * setText, and player events and taps are passed back to the presenter. onCreateView builds the
 * presenter and layout, and onViewCreated registers a surface callback. Once the fragment is
 * resumed, a newly created surface gets a MediaPlayer, its listeners and a startPlayback request;
 * onPrepared then marks the player prepared and attachPlayer reports onVideoPrepared. The shared
 * flags prepared, playbackAllowed, resumed and savedPosition gate start, and card outcomes are
 * reported to the hosting TellalinAdActivity.
 */
package com.tellalin.sdk.userinterface.view.card;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.tellalin.sdk.analytics.tracking.AnalyticsTracker;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.userinterface.card.ImageCardData;
import com.tellalin.sdk.userinterface.presenter.CardLifecycle;
import com.tellalin.sdk.userinterface.presenter.MraidPresenter;
import com.tellalin.sdk.userinterface.presenter.VideoAdPresenter;
import com.tellalin.sdk.userinterface.presenter.VideoContract;
import com.tellalin.sdk.userinterface.presenter.activity.TellalinAdActivity;
import com.tellalin.sdk.userinterface.view.layout.InfoPopupView;
import com.tellalin.sdk.userinterface.view.layout.TellalinVideoLayout;
import com.tellalin.sdk.userinterface.view.progress.CircleProgressDrawable;

import java.io.IOException;

/**
 * Fragment that plays a video ad and implements the video view contract for its presenter.
 */
public class VideoFragment extends Fragment implements VideoContract.VideoContractView {
    protected TellalinVideoLayout layout;
    protected MediaPlayer player;
    protected VideoAdPresenter presenter;
    Animation outAnimation;
    Animation inAnimation;
    /**
     * Set true only in onPrepared and cleared in releasePlayer; it gates start, getDuration, tap
     * forwarding and the MRAID pause requests.
     */
    private boolean prepared = false;
    /**
     * Cleared while the info popup is visible or after an MRAID touch or intent; isReady returns
     * it and start refuses to play while it is false.
     */
    private boolean playbackAllowed = true;
    /**
     * Last known playback offset in milliseconds, saved by pause and releasePlayer, restored with
     * seekTo in start, and reset to 0 by close.
     */
    private int savedPosition;
    /**
     * True between onResume and onStop; surfaceCreated builds a player only while it is set, and
     * isLoaded reports it.
     */
    private boolean resumed = false;
    /**
     * Both listeners are built in setupListeners but only one is attached to the player, chosen by
     * API level in attachPlayer.
     */
    private MediaPlayer.OnBufferingUpdateListener bufferingListener;
    private MediaPlayer.OnInfoListener infoListener;
    /**
     * Context passed to setDataSource; assigned in onAttach and again from getActivity in
     * onCreateView.
     */
    private Context context;
    /**
     * Set by the MRAID onShown callback; after that setCreativeWithBase ignores further creatives.
     */
    private boolean mraidShown = false;

    /**
     * Creates the player first because setupListeners dereferences it, then adds a listener that
     * resizes the video view to the screen.
     */
    private void initPlayer() {
        if (player == null) {
            player = new MediaPlayer();
        }
        setupListeners();
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                // Bails out without a display or with a zero dimension, which would otherwise
                // divide by zero in the scaling below.
                if ((getActivity() == null) || (getActivity().getWindowManager() == null) || (getActivity().getWindowManager().getDefaultDisplay() == null) || (width == 0) || (height == 0)) {
                    return;
                }
                Integer screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
                Integer screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
                ViewGroup.LayoutParams layoutParams = null;
                if (layout.getTellalinVideoView() != null)
                    layoutParams = layout.getTellalinVideoView().getLayoutParams();
                if (layoutParams != null) {
                    // Landscape video fills the screen width, and portrait video fills the height.
                    // For example, on a 1080x1920 screen a 1280x720 video becomes 1080 by
                    // 1080*720/1280 = 607, and a 720x1280 video becomes 1920*720/1280 = 1080 by
                    // 1920.
                    if (width > height) {
                        layoutParams.width = screenWidth;
                        layoutParams.height = (screenWidth * height) / width;
                    } else {
                        layoutParams.width = (screenHeight * width) / height;
                        layoutParams.height = screenHeight;
                    }
                }
                if (layout.getTellalinVideoView() != null && layoutParams != null)
                    layout.getTellalinVideoView().setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Reads the position before release, because getCurrentPosition needs a live player; clearing
     * prepared makes start refuse until a new player is prepared again.
     */
    private void releasePlayer() {
        if (player != null) {
            if (player.isPlaying())
                player.stop();
            savedPosition = getCurrentPosition();
            player.release();
            prepared = false;
            player = null;
        }
    }

    @Override
    public void notifyCardStarted() {
        if (getActivity() != null)
            ((TellalinAdActivity) getActivity()).onCardStarted(CardLifecycle.CardType.AD_TYPE_TELLALIN);
    }

    @Override
    public void setVolume(int leftVolume, int rightVolume) {
        if (player != null) {
            player.setVolume(leftVolume, rightVolume);
        }
    }

    /**
     * This method is used to attach player to the Video view after it is prepared.
     */
    @SuppressWarnings("deprecation")
    public void attachPlayer(MediaPlayer player) {
        // Below API 17 buffering is reported as a percentage; from API 17 on, info events carry
        // the buffering state instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
            player.setOnBufferingUpdateListener(bufferingListener);
        else
            player.setOnInfoListener(infoListener);
        this.player = player;

        //attach the analytics trackers to the player and the video view
        AnalyticsTracker.getInstance().getPlaybackTracker().startTracking(player, layout.getTellalinVideoView());
        AnalyticsTracker.getInstance().getViewabilityTracker().startTracking(player, layout.getTellalinVideoView());

        // Called last, after this.player is assigned, so presenter calls to start or getDuration
        // see the prepared player.
        presenter.onVideoPrepared();
    }

    /**
     * This method sets the player's video URI and prepares it asynchronously.
     *
     * @see VideoContract.VideoContractView#loadVideo(Uri)
     */
    @Override
    public void loadVideo(Uri videoUri) throws IOException {
        // Does nothing without a player. An IOException from setDataSource reaches the caller, and
        // prepareAsync returns at once, with completion arriving later through onPrepared.
        if (player != null) {
            player.setDataSource(this.context, videoUri);
            player.prepareAsync();
        }
    }

    /**
     * Called for touches on the player during playback; subclasses may override it.
     */
    protected void onVideoTouch(MotionEvent event) {

    }

    /**
     * This method is used to add action views to {@link TellalinVideoLayout#getTellalinVideoAction()}.
     *
     * @see VideoContract.VideoContractView#attachView(View)
     */
    @Override
    public void attachView(View actionView) {
        layout.getTellalinVideoAction().addView(actionView);
    }

    /**
     * Not needed in this case
     */
    @Override
    public void addHotspot(ImageCardData cardData) {

    }

    /**
     * The obtained string is set on the {@link TellalinVideoLayout#getTellalinIdleText()} attribute of the layout.
     */
    @Override
    public void setIdleText(String text) {
        layout.getTellalinIdleText().setText(text);
    }

    @Override
    public void setVisibility(String tag, int visibility) {
        // Routes a visibility change to the view named by the tag; unknown tags and the three tags
        // at the end change nothing.
        switch (tag) {
            case "tellalin_tag_extra_actions":
                layout.getTellalinVideoAction().setVisibility(visibility);
                break;
            case "tellalin_tag_info_pop_up":
                // A visible popup tints its trigger button opaque white and blocks playback. GONE
                // restores a translucent white tint and allows playback again, and INVISIBLE
                // changes nothing here.
                if (visibility == View.VISIBLE) {
                    int filter = Color.parseColor("#ffffff");
                    layout.getImgBtnTriggerInfoPopUp().setColorFilter(filter);
                    layout.getTellalinInfoPopupView().setVisibility(visibility);
                    setPlaybackAllowed(false);
                } else if (visibility == View.GONE) {
                    int filter = Color.parseColor("#50ffffff");
                    layout.getImgBtnTriggerInfoPopUp().setColorFilter(filter);
                    layout.getTellalinInfoPopupView().setVisibility(visibility);
                    setPlaybackAllowed(true);
                }
                break;
            case "tellalin_tag_trigger_info_button":
                layout.getImgBtnTriggerInfoPopUp().setVisibility(visibility);
                break;
            case "tellalin_tag_skip_button":
                layout.getTellalinSkipButton().setVisibility(visibility);
                break;
            case "tellalin_tag_skip_text":
                layout.getTellalinSkipText().setVisibility(visibility);
                break;
            case "tellalin_tag_mute_button":
                layout.getTellalinMuteButton().setVisibility(visibility);
                break;
            case "tellalin_tag_video_progress_bar":
                layout.getTellalinVideoProgressBar().setVisibility(View.INVISIBLE);
                break;
            case "tellalin_tag_buffer_progress_bar":
                layout.getTellalinVideoBufferProgress().setVisibility(visibility);
                break;
            case "tellalin_tag_device_idle":
                layout.getTellalinIdleText().setVisibility(visibility);
                break;
            case "tellalin_tag_branding_text":
                layout.getTellalinBrandingText().setVisibility(visibility);
                break;
            case "tellalin_tag_tv_total_duration":
            case "tellalin_tag_player_container_ad":
            case "tellalin_tag_incent_text":
                break;
        }
    }

    /**
     * Updates the progress bar of the CircleProgressDrawable, used to set timer text as well.
     */
    @Override
    public void setText(String tag, String info) {
        // The progress case parses info as a float, so non-numeric text throws
        // NumberFormatException. The progress and incentive cases also make their view visible
        // before updating it.
        switch (tag) {
            case "tellalin_tag_video_progress_bar":
                layout.getTellalinVideoProgressBar().setVisibility(View.VISIBLE);
                ((CircleProgressDrawable) layout.getTellalinProgressDrawable()).setProgress(Float.parseFloat(info));
                break;
            case "tellalin_tag_incent_text":
                layout.getTellalinIncentText().setVisibility(View.VISIBLE);
                layout.getTellalinIncentText().setText(info);
                break;
            case "tellalin_tag_tv_total_duration":
                layout.getTellalinDurationText().setText(info);
                break;
            case "tellalin_tag_skip_text":
                layout.getTellalinSkipText().setText(info);
                break;
        }
    }


    /**
     * Pauses and releases the MRAID creative, then releases the player. Zeroing savedPosition
     * after releasePlayer stores it means a later start begins from the beginning; the dismiss
     * flag goes to the activity unchanged.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void close(boolean dismiss) {
        if (layout.getTellalinMRAID() != null) {
            layout.getTellalinMRAID().pauseCreative();
            layout.getTellalinMRAID().releaseCreative();
        }
        releasePlayer();
        savedPosition = 0;
        if (getActivity() != null)
            ((TellalinAdActivity) getActivity()).onCardClosed(CardLifecycle.CardType.AD_TYPE_TELLALIN, dismiss);
    }

    /**
     * Releases the player directly rather than through releasePlayer, so savedPosition keeps its
     * last value.
     */
    @Override
    public void notifyCardCompleted() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (getActivity() != null)
            ((TellalinAdActivity) getActivity()).onCardCompleted(CardLifecycle.CardType.AD_TYPE_TELLALIN);
    }

    @Override
    public void setCreativeWithBase(String creative, String base) {
        // Once an MRAID creative has been shown, later creatives are dropped so the visible one is
        // not replaced.
        if (mraidShown) {
            return;
        }

        if (layout.getTellalinMRAID() != null) {
            layout.getTellalinMRAID().loadCreative(creative, base);
            layout.showMraidView();
        }
    }

    /**
     * Sets the mute button's image based on the boolean
     *
     * @see VideoContract.VideoContractView#showMuteState(boolean)
     */
    @Override
    public void showMuteState(boolean muted) {
        if (muted)
            layout.getTellalinMuteButton().setImageResource(android.R.drawable.ic_lock_silent_mode);
        else
            layout.getTellalinMuteButton().setImageResource(android.R.drawable.ic_lock_silent_mode_off);
    }

    @Override
    public void notifyCardClicked() {
        if (getActivity() != null)
            ((TellalinAdActivity) getActivity()).onCardClicked(CardLifecycle.CardType.AD_TYPE_TELLALIN);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setPlaybackAllowed(boolean allowed) {
        playbackAllowed = allowed;
    }

    @Override
    public void notifyCardFailed() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (getActivity() != null)
            ((TellalinAdActivity) getActivity()).onCardFailed(CardLifecycle.CardType.AD_TYPE_TELLALIN);
    }

    @Override
    public void finish() {
        if (getActivity() != null)
            ((TellalinAdActivity) getActivity()).onCardSkipped(CardLifecycle.CardType.AD_TYPE_TELLALIN);
    }

    @Override
    public void start() {
        // Needs a player, playback allowed and a finished prepare. The timer gets the remaining
        // time; for example, a duration of 30000 and a position of 12000 start it at 18000.
        // Seeking happens before start so playback resumes at the saved offset.
        if (player != null && isReady() && prepared) {
            presenter.startTimer(getDuration() - getCurrentPosition());
            if (savedPosition > 0) {
                player.seekTo(savedPosition);
            }
            player.start();
        }
    }

    @Override
    public void pause() {
        // The timer is stopped and the position saved even when the player is not playing, so a
        // later start computes the remaining time from this point.
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
            }
            presenter.stopTimer();
            savedPosition = getCurrentPosition();
        }
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    public boolean isReady() {
        return playbackAllowed;
    }

    @Override
    public boolean isInfoPopupShown() {
        // A missing popup view counts as shown, which stops the container tap handler from
        // forwarding clicks.
        return layout.getTellalinInfoPopupView() == null || layout.getTellalinInfoPopupView().getVisibility() == View.VISIBLE;
    }

    @Override
    public int getDuration() {
        // Returns 0 until prepare finishes, since the player's duration is not available before
        // that.
        return player != null && prepared ? player.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        // Returns the larger of the saved and live positions, or 0 with no player. For example, a
        // saved 12000 and a live 500 after a fresh prepare give 12000.
        return player != null ? savedPosition > player.getCurrentPosition() ? savedPosition : player.getCurrentPosition() : 0;
    }

    @Override
    public boolean hasExtraActions() {
        return layout.getTellalinVideoAction().getChildCount() > 0;
    }

    @Override
    public boolean isLoaded() {
        return resumed;
    }

    public void addSurfaceCallback() {
        // Playback is bound to the surface: surfaceCreated builds and wires a player only while
        // resumed, and surfaceDestroyed releases it, saving the position, so a recreated surface
        // starts over with a new player.
        layout.getTellalinSurfaceholder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format,
                                       int width, int height) {
                Logger.d("surface changed");
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (resumed) {
                    if (player == null)
                        player = new MediaPlayer();
                    if (player != null) {
                        // The display is set before initPlayer and startPlayback so that the
                        // prepared video renders into this surface.
                        player.setDisplay(holder);
                        initPlayer();
                        presenter.startPlayback();
                    }
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                releasePlayer();
                Logger.d("surface destroyed");
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (layout != null) layout.onOrientationChanged(newConfig.orientation);
    }

    /**
     * Creates the presenter and its video layout and switches the window to fullscreen.
     *
     * @see android.app.Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The presenter is created first because the layout comes from
        // presenter.createVideoLayout.
        this.context = getActivity();
        presenter = new VideoAdPresenter(this.context, this);
        layout = (TellalinVideoLayout) presenter.createVideoLayout();
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.releaseListeners();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            // Pausing first stops the timer and saves the position before the presenter handles
            // the pause.
            pause();
            presenter.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) presenter.onResume();
        resumed = true;
        // The surface is opaque while resumed and made transparent again in onStop.
        layout.getTellalinSurfaceholder().setFormat(PixelFormat.OPAQUE);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (presenter != null) presenter.onStop();
        resumed = false;
        layout.getTellalinSurfaceholder().setFormat(PixelFormat.TRANSPARENT);
        Logger.d("MediaPlayer onStop");
    }

    /**
     * Sets the in and out animations for {@link TellalinVideoLayout#getTellalinInfoPopupView()} and the MRAID listener.
     *
     * @see android.app.Fragment#onViewCreated (View , Bundle)
     */
    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // The popup slides in from one own height below its place and slides out the same way,
        // each over 300 ms.
        inAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        inAnimation.setDuration(300);

        outAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        outAnimation.setDuration(300);

        if (layout.getTellalinInfoPopupView() != null) {
            layout.getTellalinInfoPopupView().setInAnimation(inAnimation);
            layout.getTellalinInfoPopupView().setOutAnimation(outAnimation);
        }

        if (layout.getTellalinMRAID() != null) {
            layout.getTellalinMRAID().setMraidListener(new MraidPresenter.MraidListener() {
                @Override
                public void onLoaded() {

                }

                @Override
                public void onTouched() {
                    // MRAID touches and intent openings block playback only once the video is
                    // prepared.
                    if (prepared)
                        setPlaybackAllowed(false);
                }

                @Override
                public void onShown() {
                    mraidShown = true;
                }

                @Override
                public void onHidden() {

                }

                @Override
                public void openIntent(String target) {
                    if (prepared)
                        setPlaybackAllowed(false);
                }
            });
        }

        layout.getTellalinBrandingText().setText(presenter.getBrandingText());
        // Registered last, after the layout is configured, because surfaceCreated may start
        // playback at once.
        addSurfaceCallback();
    }

    /**
     * Requires a non-null player, which initPlayer provides. The buffering and info listeners are
     * only stored here and attached later by attachPlayer.
     */
    protected void setupListeners() {
        bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                presenter.onBufferingUpdate(percent);
            }
        };

        infoListener = new MediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Returning true marks every info event as handled.
                presenter.onBufferingChanged(what);
                return true;
            }
        };

        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                attachPlayer(mp);
            }
        });

        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // On completion the player is stopped, released and dropped, and the timer is
                // stopped before the presenter is told the video completed.
                if (mp != null) {
                    if (bufferingListener != null) {
                        mp.setOnBufferingUpdateListener(null);
                    }
                    mp.stop();
                    mp.release();
                    player = null;
                    presenter.stopTimer();
                    presenter.onVideoCompleted();
                }
            }
        });

        layout.getTellalinPlayerContainer().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, MotionEvent motionEvent) {
                // Taps are ignored until prepare finishes. Subclasses see every event through
                // onVideoTouch, but only ACTION_UP with the popup hidden becomes a presenter
                // click, posted 100 ms later on a Handler of the current thread. Returning true
                // consumes all touches.
                if (prepared) {
                    onVideoTouch(motionEvent);
                    Logger.e("tap detected during video play, checking for url to open...");
                    if (!isInfoPopupShown() && motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                presenter.onViewClick(view);
                            }
                        }, 100);
                    }
                }
                return true;
            }
        });

        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Logger.e("Media Player Error. what : " + what + " extra : " + extra);
                Logger.e("error playing video media, try again later!");
                if (mp != null) {
                    // Reset and release free the player. Returning true marks the error handled,
                    // so MediaPlayer does not go on to call the completion listener; the timer
                    // stops and the presenter gets onPlayError.
                    mp.reset();
                    mp.release();
                    player = null;
                }
                presenter.stopTimer();
                presenter.onPlayError();
                return true;
            }
        });

        if (layout.getImgBtnTriggerInfoPopUp() != null) {
            layout.getImgBtnTriggerInfoPopUp().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    presenter.onViewClick(view);
                }
            });
        }

        if (layout.getTellalinInfoPopupView() != null) {
            layout.getTellalinInfoPopupView().setOnReportSubmitListener(new InfoPopupView.ReportSubmitListener() {
                @Override
                public void onSubmit(String reason, String correctReason, String feedback) {
                    presenter.submitFeedback(reason, correctReason, feedback);
                }

                @Override
                public void onCancel() {
                    // Cancelling the report restores the translucent tint, allows playback, sends
                    // the presenter a click on the popup trigger, and then asks it to resume
                    // playback.
                    int filter = Color.parseColor("#50ffffff");
                    layout.getImgBtnTriggerInfoPopUp().setColorFilter(filter);
                    setPlaybackAllowed(true);
                    presenter.onViewClick(layout.getImgBtnTriggerInfoPopUp());
                    presenter.resumePlayback();
                }
            });
        }

        layout.getTellalinSkipButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.e("video skip requested! confirming...");
                presenter.onViewClick(v);
            }
        });

        layout.getTellalinMuteButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onViewClick(v);
            }
        });
    }

    /**
     * The back key is passed on as a close request; the presenter decides whether to close.
     */
    public void onBackPressed() {
        if (presenter != null)
            presenter.onCloseRequested();
    }

    /**
     * Lets the host signal readiness to the presenter; does nothing before onCreateView has
     * created one.
     */
    public void hostResume() {
        if (presenter != null)
            presenter.onReady();
    }

    @Override
    public void onGratified() {
        // Gratification is passed straight to the hosting activity as a card event.
        if (getActivity() != null)
            ((TellalinAdActivity) getActivity()).onCardGratified(CardLifecycle.CardType.AD_TYPE_TELLALIN);
    }

    /**
     * These contract callbacks need no action in this fragment and are left empty.
     */
    @Override
    public void onCardShown() {
    }

    @Override
    public void setVisible(boolean visible) {
    }

    @Override
    public void dismissCard() {
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onCardLoaded() {
    }


}
