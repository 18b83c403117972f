package com.tellalin.sdk.userinterface.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tellalin.sdk.userinterface.view.progress.CircleProgressDrawable;

/**
 * Video player screen built in code: the video surface and the controls VideoFragment drives,
 * tagged with the names VideoAdPresenter.onViewClick switches on.
 */
public class TellalinVideoLayout extends FrameLayout {

    private final double overlayRatio;
    private SurfaceView videoView;
    private FrameLayout playerContainer;
    private LinearLayout videoAction;
    private TextView idleText;
    private ImageButton infoButton;
    private InfoPopupView infoPopupView;
    private Button skipButton;
    private TextView skipText;
    private ImageButton muteButton;
    private FrameLayout videoProgressBar;
    private CircleProgressDrawable progressDrawable;
    private TextView durationText;
    private ProgressBar bufferProgress;
    private TextView brandingText;
    private TextView incentText;
    private TellalinMRAIDOverlay mraidOverlay;
    protected ImageView imgIcon360;

    public TellalinVideoLayout(Context context, double overlayRatio) {
        super(context);
        this.overlayRatio = overlayRatio;
        setBackgroundColor(Color.BLACK);

        playerContainer = new FrameLayout(context);
        playerContainer.setTag("tellalin_tag_player_container_ad");
        addView(playerContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoView = createVideoView(context);
        playerContainer.addView(videoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        if (overlayRatio > 0) {
            mraidOverlay = new TellalinMRAIDOverlay(context);
            mraidOverlay.setVisibility(View.GONE);
            addView(mraidOverlay, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
        }

        videoAction = new LinearLayout(context);
        videoAction.setOrientation(LinearLayout.VERTICAL);
        videoAction.setTag("tellalin_tag_extra_actions");
        addView(videoAction, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));

        idleText = text(context, "tellalin_tag_device_idle", 18);
        idleText.setVisibility(View.GONE);
        addView(idleText, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        bufferProgress = new ProgressBar(context);
        bufferProgress.setTag("tellalin_tag_buffer_progress_bar");
        bufferProgress.setVisibility(View.GONE);
        addView(bufferProgress, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        infoButton = button(context, "tellalin_tag_trigger_info_button", android.R.drawable.ic_dialog_info);
        infoButton.setVisibility(View.GONE);
        addView(infoButton, new LayoutParams(dp(48), dp(48), Gravity.TOP | Gravity.START));

        incentText = text(context, "tellalin_tag_incent_text", 14);
        incentText.setVisibility(View.GONE);
        addView(incentText, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));

        skipText = text(context, "tellalin_tag_skip_text", 14);
        skipText.setVisibility(View.GONE);
        addView(skipText, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        skipButton = new Button(context);
        skipButton.setText("Skip");
        skipButton.setTag("tellalin_tag_skip_button");
        skipButton.setVisibility(View.GONE);
        addView(skipButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        muteButton = button(context, "tellalin_tag_mute_button", android.R.drawable.ic_lock_silent_mode_off);
        addView(muteButton, new LayoutParams(dp(48), dp(48), Gravity.BOTTOM | Gravity.START));

        videoProgressBar = new FrameLayout(context);
        videoProgressBar.setTag("tellalin_tag_video_progress_bar");
        videoProgressBar.setVisibility(View.INVISIBLE);
        progressDrawable = new CircleProgressDrawable.Builder().setStrokeWidth(dp(3))
                .setRingColor(Color.GRAY).setProgressColor(Color.WHITE).setFillColor(Color.TRANSPARENT).build();
        ImageView progressImage = new ImageView(context);
        progressImage.setImageDrawable(progressDrawable);
        videoProgressBar.addView(progressImage, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        durationText = text(context, "tellalin_tag_tv_total_duration", 12);
        videoProgressBar.addView(durationText, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(videoProgressBar, new LayoutParams(dp(40), dp(40), Gravity.BOTTOM | Gravity.END));

        brandingText = text(context, "tellalin_tag_branding_text", 12);
        addView(brandingText, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        infoPopupView = new InfoPopupView(context);
        infoPopupView.setTag("tellalin_tag_info_pop_up");
        infoPopupView.setVisibility(View.GONE);
        addView(infoPopupView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /** The surface the video is drawn on. */
    protected SurfaceView createVideoView(Context context) {
        return new SurfaceView(context);
    }

    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    private TextView text(Context context, String tag, int sp) {
        TextView view = new TextView(context);
        view.setTag(tag);
        view.setTextColor(Color.WHITE);
        view.setTextSize(sp);
        return view;
    }

    private ImageButton button(Context context, String tag, int image) {
        ImageButton view = new ImageButton(context);
        view.setTag(tag);
        view.setImageResource(image);
        view.setBackgroundColor(Color.TRANSPARENT);
        return view;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        sizeOverlay(w, h);
    }

    // the overlay takes the full height at the right, as wide as its aspect ratio (width/height) asks
    private void sizeOverlay(int w, int h) {
        if (mraidOverlay != null && w > 0) {
            mraidOverlay.getLayoutParams().width = (int) Math.min(w, h * overlayRatio);
            mraidOverlay.requestLayout();
        }
    }

    public void onOrientationChanged(int orientation) {
        sizeOverlay(getWidth(), getHeight());
        requestLayout();
    }

    public void showMraidView() {
        if (mraidOverlay != null) {
            mraidOverlay.setVisibility(View.VISIBLE);
        }
    }

    public SurfaceView getTellalinVideoView() {
        return videoView;
    }

    public SurfaceHolder getTellalinSurfaceholder() {
        return videoView.getHolder();
    }

    public View getTellalinPlayerContainer() {
        return playerContainer;
    }

    public LinearLayout getTellalinVideoAction() {
        return videoAction;
    }

    public TextView getTellalinIdleText() {
        return idleText;
    }

    public ImageButton getImgBtnTriggerInfoPopUp() {
        return infoButton;
    }

    public InfoPopupView getTellalinInfoPopupView() {
        return infoPopupView;
    }

    public View getTellalinSkipButton() {
        return skipButton;
    }

    public TextView getTellalinSkipText() {
        return skipText;
    }

    public ImageButton getTellalinMuteButton() {
        return muteButton;
    }

    public View getTellalinVideoProgressBar() {
        return videoProgressBar;
    }

    public Drawable getTellalinProgressDrawable() {
        return progressDrawable;
    }

    public ProgressBar getTellalinVideoBufferProgress() {
        return bufferProgress;
    }

    public TextView getTellalinBrandingText() {
        return brandingText;
    }

    public TextView getTellalinIncentText() {
        return incentText;
    }

    public TextView getTellalinDurationText() {
        return durationText;
    }

    public TellalinMRAIDOverlay getTellalinMRAID() {
        return mraidOverlay;
    }

    public View getImgIcon360() {
        return imgIcon360;
    }
}
