/*
 * Runs a video ad screen. It reads the campaign and network info from the hosting ad activity and
 * picks which player controls to show from stored flags and the player config. It then loads the
 * video from the local cache or a streaming URL and reacts to player callbacks. A timer in the
 * parent class calls onTimerTick, which refreshes progress and skip text and sends each quartile
 * tracker once. Tracking URLs live in the inherited eventUrls map, keyed by event description, and
 * one-shot events are removed once fired. Position callbacks pause or resume playback and build a
 * comma-separated status that is written into close tracking URLs when the video closes.
 */
package com.tellalin.sdk.userinterface.presenter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tellalin.app.pokktsdk.util.FileUtils;
import com.tellalin.app.pokktsdk.util.OfferIdStore;
import com.tellalin.app.pokktsdk.util.TellalinStorage;
import com.tellalin.app.pokktsdk.util.StringUtils;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.analytics.tracking.AnalyticsEvent;
import com.tellalin.sdk.analytics.tracking.AnalyticsTracker;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.enums.TellalinEvents;
import com.tellalin.sdk.http.DeviceInfo;
import com.tellalin.sdk.http.HttpHelper;
import com.tellalin.sdk.http.Validator;
import com.tellalin.sdk.models.ExtraAction;
import com.tellalin.sdk.models.TellalinAdPlayerViewConfig;
import com.tellalin.sdk.models.UserFeedback;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.net.FeedbackTask;
import com.tellalin.sdk.net.ImageDownloadTask;
import com.tellalin.sdk.net.NielsenTrackingTask;
import com.tellalin.sdk.orientation.DevicePosition;
import com.tellalin.sdk.orientation.PositionCallback;
import com.tellalin.sdk.userinterface.card.ImageCardData;
import com.tellalin.sdk.userinterface.presenter.activity.TellalinAdActivity;
import com.tellalin.sdk.userinterface.view.layout.TellalinVideo360Layout;
import com.tellalin.sdk.userinterface.view.layout.TellalinVideoLayout;
import com.tellalin.vast.video360.Hotspot;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Presenter for one video card. The context passed in must be the ad activity, because initAdState
 * and several other methods cast it to TellalinAdActivity.
 */
public class VideoAdPresenter extends AdCardPresenter implements
		PositionCallback,VideoContract.VideoContractPresenter {

	/**
	 * Also used as the ad activity, through casts, to read the campaign, the ad config and to
	 * report progress.
	 */
	protected Context activityContext;
	/**
	 * Set in initAdState. onPlayError sets it to null, after which closeVideo only closes the
	 * view.
	 */
	protected AdCampaign adCampaign;
	private TellalinAdPlayerViewConfig playerConfig;
	private AdNetworkInfo networkInfo;
	private PositionCallback positionCallback;
	private OrientationListener orientationListener;
	protected VideoContract.VideoContractView playerView;
	/**
	 * Mirrors both the player volume and the mute button state. It starts true when the music
	 * stream volume is 0 at control setup.
	 */
	private boolean muted = false;
	/**
	 * Music stream volume read at setup and by the volume observer. It is raised to at least 3 on
	 * unmute and written back to the system in closeVideo.
	 */
	private int savedVolume;
	private AudioManager audioManager;
	private VolumeObserver volumeObserver;
	/**
	 * Number of quartile events already sent, from 0 to 3. Each progress tick advances it by at
	 * most one.
	 */
	private byte quartileStage = 0;
	/**
	 * Non-null only while the skip confirmation is showing. The Yes, No and cancel handlers clear
	 * it so the dismiss listener can tell that the dialog was already answered.
	 */
	private Dialog skipDialog = null;
	/**
	 * Holds viewability entries such as "1,0,", each a single character followed by a comma.
	 */
	private StringBuilder playbackStatusBuilder = new StringBuilder();

	public VideoAdPresenter(Context context, VideoContract.VideoContractView playerView) {
		super(context);
		this.activityContext = context;
		this.playerView = playerView;
		// Must be read before initAdState, which uses the default skip time from this config.
		this.playerConfig = AdManager.getInstance().getAdPlayerViewConfig();
		initAdState();
		// The orientation listener is set up only for non-360 ads. For 360 ads positionCallback
		// stays null, so onVideoPrepared never registers with DevicePosition.
		if (!this.adCampaign.is360()) {
			initOrientationListener();
		}
	}

	/**
	 * True only for a positive skip time in seconds. initAdState turns -1 into 0, so such
	 * campaigns are never skippable.
	 */
	private boolean isSkippable() {
		if (adCampaign != null && adCampaign.getSkip() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Stored flag -1 forces no confirmation and 1 forces it. A value of 0, or any other value,
	 * defers to the player config.
	 */
	private boolean shouldConfirmSkip() {
		switch (TellalinStorage.getStore(activityContext.getApplicationContext())
				.getSkipConfirmShowDialog()) {
		case -1:
			return false;
		case 1:
			return true;
		case 0:
		default:
			return playerConfig.getShouldSkipConfirm();
		}
	}

	/**
	 * The info button can only show for network type 1. There, a stored flag of 1 shows it, 0
	 * defers to the config, and -1 or any other value hides it.
	 */
	private boolean shouldShowInfoButton() {
		boolean showInfo = false;
		if (networkInfo.getNetworkType() == 1) {
			switch (TellalinStorage.getStore(activityContext.getApplicationContext())
					.getCollectFeedback()) {
			case 1:
				showInfo = true;
				break;
			case 0:
				showInfo = playerConfig.getShouldCollectFeedback();
				break;
			case -1:
			default:
				break;
			}
		}

		return showInfo;
	}

	/**
	 * Returns early when there are no actions or the player already has them, so a repeated
	 * controls setup does not add duplicate icons.
	 */
	private void addExtraActionViews() {
		if (adCampaign.getVideoExtraActions() == null
				|| adCampaign.getVideoExtraActions().size() < 1
				|| playerView.hasExtraActions()) {
			return;
		}

		for (final ExtraAction extraAction : adCampaign.getVideoExtraActions()) {
			final ImageView view = new ImageView(activityContext);
			// Icons are 48dp square on phones and 72dp on every other device type.
			if (DeviceInfo.getDeviceType(activityContext.getApplicationContext())
					.equalsIgnoreCase("PHONE")) {
				view.setLayoutParams(new LinearLayout.LayoutParams(StringUtils
						.dpToPx(activityContext, 48), StringUtils.dpToPx(activityContext, 48)));
			} else {
				view.setLayoutParams(new LinearLayout.LayoutParams(StringUtils
						.dpToPx(activityContext, 72), StringUtils.dpToPx(activityContext, 72)));
			}
			// The view is attached to the player only once its image is available, either from
			// cache or after download.
			loadExtraAction(extraAction, view);
		}
	}

	private void setupPlayerControls() {

		// The buffering spinner starts visible only when the video will be streamed rather than
		// played from cache.
		if (!isVideoCached()) {
			playerView.setVisibility("tellalin_tag_buffer_progress_bar",
					View.VISIBLE);
		} else {
			playerView.setVisibility("tellalin_tag_buffer_progress_bar",
					View.GONE);
		}

		// Stored mute flag: 1 shows the button, 0 defers to the config, -1 hides it. Any other
		// value leaves its visibility unchanged, since there is no default case.
		switch (TellalinStorage.getStore(activityContext.getApplicationContext())
				.getShowMute()) {
		case 1:
			playerView.setVisibility("tellalin_tag_mute_button", View.VISIBLE);
			break;
		case 0:
			playerView.setVisibility("tellalin_tag_mute_button",
					playerConfig.getShouldAllowMute() ? View.VISIBLE
							: View.GONE);
			break;
		case -1:
			playerView.setVisibility("tellalin_tag_mute_button",
					View.GONE);
			break;

		}
		if (shouldShowInfoButton()) {
			playerView.setVisibility("tellalin_tag_trigger_info_button",
					View.VISIBLE);
		} else {
			playerView.setVisibility("tellalin_tag_trigger_info_button",
					View.GONE);
		}

		// The null check limits this to the first call, so savedVolume holds the volume from
		// before the ad changed anything. closeVideo restores that value.
		if (audioManager == null) {
			audioManager = (AudioManager) activityContext
					.getSystemService(Context.AUDIO_SERVICE);
			savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			// A silent music stream starts the ad muted, and onVideoPrepared then sets the player
			// volume to zero.
			if (savedVolume == 0) {
				muted = true;
				playerView.showMuteState(true);
			} else {
				muted = false;
				playerView.showMuteState(false);
			}
		}

		addExtraActionViews();
	}

	/**
	 * Three outcomes: not skippable logs only, confirmation shows a dialog, otherwise the skip is
	 * tracked and the video closes at once.
	 */
	private void showSkipConfirmation() {
		if (!isSkippable()) {
			Logger.d("Ad cannot be skipped");
		} else if (shouldConfirmSkip()) {
			// Pauses before the dialog so the video does not run behind it.
			playerView.pause();
			AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
			String skipConfirmMessage = TellalinStorage.getStore(
					activityContext.getApplicationContext()).getSkipConfirmMessage();

			// Each dialog text falls back from the stored value to the player config to a built-in
			// default. The labels below follow the same order.
			if (!StringUtils.hasText(skipConfirmMessage)) {
				skipConfirmMessage = playerConfig.getSkipConfirmMessage();
				if (!StringUtils.hasText(skipConfirmMessage)) {
					skipConfirmMessage = "Skipping this video will earn you NO rewards. Are you sure?";
				}
			}

			builder.setMessage(skipConfirmMessage);

			String yesLabel = TellalinStorage.getStore(
					activityContext.getApplicationContext()).getSkipConfirmYesLabel();
			if (!StringUtils.hasText(yesLabel)) {
				yesLabel = playerConfig.getSkipConfirmYesLabel();
				if (!StringUtils.hasText(yesLabel)) {
					yesLabel = "Yes";
				}
			}

			String noLabel = TellalinStorage.getStore(
					activityContext.getApplicationContext()).getSkipConfirmNoLabel();
			if (!StringUtils.hasText(noLabel)) {
				noLabel = playerConfig.getSkipConfirmNoLabel();
				if (!StringUtils.hasText(noLabel)) {
					noLabel = "No";
				}

			}

			builder.setPositiveButton(yesLabel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							Logger.d("video skip confirmed!");

							trackEvent(TellalinEvents.VIDEO_EVENT_SKIP);
							AnalyticsTracker.getInstance().getEventTracker().track(AnalyticsEvent.SKIP,
									playerView.getDuration(),networkInfo);
							// The field is cleared after dismissing, and the dismiss listener
							// returns early when it finds the field null.
							skipDialog.dismiss();
							skipDialog = null;
							// The view is finished before closeVideo runs its close tracking and
							// volume restore.
							playerView.finish();
							closeVideo(false);
						}
					});
			builder.setNegativeButton(noLabel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							Logger.d("video skip rejected! resuming video...");
							// Clearing the field first keeps the dismiss listener from resuming
							// playback a second time.
							skipDialog = null;
							VideoAdPresenter.this.playerView.setPlaybackAllowed(true);
							resumePlayback();

						}
					});

			// Back-button cancellation is treated the same as answering No.
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					Logger.d("video skip rejected! resuming video...");
					skipDialog = null;
					VideoAdPresenter.this.playerView.setPlaybackAllowed(true);
					resumePlayback();
				}
			});

			// Builder.setOnDismissListener needs API 17. On older devices, only the buttons and
			// cancel resume playback.
			if (DeviceInfo.getApiLevel() >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						if (skipDialog == null) {
							return; // answered by yes, no or back
						}
						Logger.d("video skip rejected! resuming video...");
						VideoAdPresenter.this.playerView.setPlaybackAllowed(true);
						resumePlayback();
					}
				});
			}

			skipDialog = builder.create();
			// Taps outside the dialog cannot dismiss it, so the user must answer.
			skipDialog.setCanceledOnTouchOutside(false);
			// Playback is blocked while the dialog shows, and each answer path allows it again
			// before resumePlayback.
			playerView.setPlaybackAllowed(false);
			skipDialog.show();

		} else {
			// No confirmation is needed, so the skip is recorded and the video closes at once.
			trackEvent(TellalinEvents.VIDEO_EVENT_SKIP);
			AnalyticsTracker.getInstance().getEventTracker().track(AnalyticsEvent.SKIP,
					playerView.getDuration(),networkInfo);
			playerView.finish();
			closeVideo(false);
		}
	}

	private void toggleMute() {
		try {
			if (muted) {
				Logger.d("UnMute The Player");
				trackEvent(TellalinEvents.VIDEO_EVENT_UNMUTE);
				playerView.setVolume(1, 1);
				// Unmuting from a very low system volume lifts the music stream to 3 so the ad is
				// audible. For example, a saved volume of 0 becomes 3, and closeVideo later
				// restores that 3.
				if (savedVolume < 3) {
					savedVolume = 3;
				}
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						savedVolume, 0);
				muted = false;
				playerView.showMuteState(muted);
				AnalyticsTracker.getInstance().getEventTracker().track(AnalyticsEvent.UNMUTE,
						playerView.getDuration(),networkInfo);

			} else {
				Logger.d("Mute The Player");
				// Muting only silences the player. The system stream volume is left as it is.
				trackEvent(TellalinEvents.VIDEO_EVENT_MUTE);
				playerView.setVolume(0, 0);
				muted = true;
				playerView.showMuteState(muted);
				AnalyticsTracker.getInstance().getEventTracker().track(AnalyticsEvent.MUTE,
						playerView.getDuration(),networkInfo);
			}
		} catch (Throwable t) {
			// Any throwable is logged and swallowed, so a mute tap cannot crash the screen. State
			// set before the failure stays as it is.
			Logger.e("Mute Failed");
		}
	}

	private void pauseIfPlaying() {
		// The pause tracker fires only when the player was actually playing.
		if (playerView.isPlaying()) {
			playerView.pause();
			trackEvent(TellalinEvents.VIDEO_EVENT_PAUSE);
		}
	}

	private void updateProgress() {
		try {
			// Percent played. For example, 15000 ms of 60000 gives 25.0, and the progress text
			// receives "0.25".
			float progress = (((float) playerView.getCurrentPosition() / (float) playerView
					.getDuration()) * 100);
			playerView.setText("tellalin_tag_video_progress_bar",
					String.valueOf(progress / 100));

			// Whole seconds left, truncated. For example, 60000 - 15500 = 44500 gives 44. A
			// position past the duration is clamped to 0.
			int timeLeft = (playerView.getDuration() - playerView.getCurrentPosition()) / 1000;
			if (timeLeft < 0) {
				timeLeft = 0;
			}
			playerView.setText("tellalin_tag_tv_total_duration",
					String.valueOf(timeLeft));

			if (isSkippable()) {
				if (adCampaign.getSkip() >= 0 && playerView.getCurrentPosition() > 0
						&& playerView.getDuration() > 0) {
					// The skip button replaces the countdown once the position reaches the skip
					// time. Before that, "##" is replaced with the seconds left; skip 5 at 2300 ms
					// gives (5000 - 2300) / 1000 = 2.
					if (playerView.getCurrentPosition() >= adCampaign.getSkip() * 1000) {
						playerView.setVisibility("tellalin_tag_skip_text",
								View.GONE);
						playerView.setVisibility("tellalin_tag_skip_button",
								View.VISIBLE);
						// Incentive text is set only for rewarded ads.
						if (((TellalinAdActivity) activityContext).getAdConfig().isRewarded) {
							playerView.setText("tellalin_tag_incent_text",
									getIncentiveText());
						}
					} else {
						playerView.setVisibility("tellalin_tag_skip_text",
								View.VISIBLE);
						int skipTime = (adCampaign.getSkip() * 1000 - playerView
								.getCurrentPosition()) / 1000;
						String skipText = getSkipMessage().replace("##",
								Integer.toString(skipTime));
						playerView.setText("tellalin_tag_skip_text",
								skipText);
						playerView.setVisibility("tellalin_tag_skip_button",
								View.GONE);
					}
				}
			}

			((TellalinAdActivity) activityContext).onProgressUpdate((int) progress);

			// The else-if chain sends at most one quartile per tick. For a 40000 ms video, the
			// first fires at 10000, the midpoint at 20000 and the third at 30000. If the position
			// jumps past several thresholds, the rest follow on later ticks.
			if (quartileStage == 0 && playerView.getDuration() > 0
					&& playerView.getCurrentPosition() >= playerView.getDuration() * .25) {
				int neededTime = (int) (playerView.getDuration() * .25);
				Logger.d("Sending first quartile current time "
						+ playerView.getCurrentPosition() + " needed time " + neededTime);
				quartileStage++;

				trackEvent(TellalinEvents.VIDEO_EVENT_FIRSTQUARTILE);
				AnalyticsTracker.getInstance().getEventTracker().track(AnalyticsEvent.FIRST_QUARTILE,
						playerView.getDuration(),networkInfo);
			} else if (quartileStage == 1 && playerView.getDuration() > 0
					&& playerView.getCurrentPosition() >= playerView.getDuration() * .50) {
				int neededTime = (int) (playerView.getDuration() * .50);
				Logger.d("Sending mid point current time " + playerView.getCurrentPosition()
						+ " needed time " + neededTime);
				quartileStage++;

				trackEvent(TellalinEvents.VIDEO_EVENT_MIDPOINT);
				AnalyticsTracker.getInstance().getEventTracker().track(AnalyticsEvent.MID_POINT,
						playerView.getDuration(),networkInfo);
			} else if (quartileStage == 2 && playerView.getDuration() > 0
					&& playerView.getCurrentPosition() >= playerView.getDuration() * .75) {
				int neededTime = (int) (playerView.getDuration() * .75);
				Logger.d("Sending third quartile current time "
						+ playerView.getCurrentPosition() + " needed time " + neededTime);
				quartileStage++;

				trackEvent(TellalinEvents.VIDEO_EVENT_THIRDQUARTILE);
				AnalyticsTracker.getInstance().getEventTracker().track(AnalyticsEvent.THIRD_QUARTILE,
						playerView.getDuration(),networkInfo);
			}
		} catch (Exception e) {
			// Any exception here, including a failed activity cast, is only logged, and the tick
			// is lost.
			Logger.printStackTrace(e);
		}
	}

	/**
	 * Writes the inherited remainingMillis field as well as returning it. The buffering handlers
	 * use the value to restart the timer.
	 */
	private long computeRemainingTime() {
		remainingMillis = playerView.getDuration() - playerView.getCurrentPosition();

		return remainingMillis;
	}

	private void trackEvent(TellalinEvents event) {
		// There is nothing to fire when the campaign has no tracker map or no URLs for this
		// event's description.
		if (eventUrls == null) {
			return;
		}

		List<String> urls = eventUrls.get(event.getDescription());

		if (urls == null || urls.isEmpty()) {
			return;
		}

		// Close URLs have the [VIDEO_PLAYBACK_STATUS] macro replaced in place with the raw builder
		// text, such as "1,0,". The rewritten URL stays in the list.
		if (event == TellalinEvents.VIDEO_EVENT_CLOSE) {
			for (int i = 0; i < urls.size(); i++) {
				String cUrl = urls.get(i);
				if (StringUtils.hasText(cUrl)) {
					cUrl = cUrl.trim();
					if (cUrl.contains("[VIDEO_PLAYBACK_STATUS]")) {
						urls.set(
								i,
								cUrl.replace("[VIDEO_PLAYBACK_STATUS]",
										playbackStatusBuilder));
					}
				}
			}
		}

		// One-shot events are removed from the map so later calls find nothing. This call still
		// fires them through the local urls reference.
		if (event == TellalinEvents.VIDEO_EVENT_PLAY_BUTTON_CLICK) {
			eventUrls.remove(TellalinEvents.VIDEO_EVENT_PLAY_BUTTON_CLICK
					.getDescription());
		}

		if (event == TellalinEvents.VIDEO_EVENT_IMPRESSION) {
			eventUrls.remove(TellalinEvents.VIDEO_EVENT_IMPRESSION
					.getDescription());
		}

		if (event == TellalinEvents.VIDEO_EVENT_START) {
			eventUrls.remove(TellalinEvents.VIDEO_EVENT_START.getDescription());
		}

		if (event == TellalinEvents.VIDEO_EVENT_CREATIVE_VIEW) {
			eventUrls.remove(TellalinEvents.VIDEO_EVENT_CREATIVE_VIEW
					.getDescription());
		}

		// Firing the URLs is left to the inherited fireTrackingUrls.
		fireTrackingUrls(urls);
	}

	/**
	 * Load an action image in the action container
	 * 
	 */

	private void loadExtraAction(final ExtraAction extraAction,
			final ImageView view) {
		// A cached image is preferred. A lookup failure leaves localUrl null, and the method falls
		// through to the download path.
		String localUrl = null;
		try {
			localUrl = extraAction.getLocalImagePath(activityContext.getApplicationContext(), FileUtils
					.getActionCacheDir(AdManager.getInstance().getApplicationId()),networkInfo.getName());
		} catch (Exception e1) {
			Logger.printStackTrace(e1);
		}

		if (Validator.isNotEmpty(localUrl)) {
			// A path whose file is missing also falls through to downloading.
			if (new File(localUrl).exists()) {
				view.setImageURI(Uri.parse(localUrl));
				playerView.attachView(view);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							StringUtils.handleExtraAction(activityContext.getApplicationContext(), extraAction);
							handleClick(extraAction.getActionUrl(),
									CardLifecycle.CardType.AD_TYPE_TELLALIN);

						} catch (Exception e) {
							Logger.printStackTrace("Could not open video action", e);
						}

					}
				});
				// Returns here so a cached action is not downloaded as well.
				return;
			}
		}

		String actionUri = extraAction.getImageUrl();
		// Only http URLs are downloaded. Otherwise the action gets no icon and no click handler.
		if (Validator.isNotEmpty(actionUri) && HttpHelper.isHttpUrl(actionUri)) {
			new ImageDownloadTask(activityContext.getApplicationContext(), actionUri,
					new ImageDownloadTask.Callback() {
						public void onBitmapLoaded(Bitmap bitmap) {
							// Attaching happens in the load callback, so action icons appear in
							// the order their downloads finish.
							playerView.attachView(view);
							view.setImageBitmap(bitmap);
							view.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									try {
										StringUtils.handleExtraAction(activityContext.getApplicationContext(),
												extraAction);
										handleClick(extraAction.getActionUrl(),
												CardLifecycle.CardType.AD_TYPE_TELLALIN);

									} catch (Exception e) {
										Logger.printStackTrace(
												"Could not open video action", e);
									}

								}
							});
						}

						@Override
						public void onFailure(String message) {
							// A failed download is only logged, and no view is attached.
							Logger.d(message);
						}

						@Override
						public void onSuccess(Object result) {
							// The generic success result is cast to a Bitmap and handled like a
							// direct bitmap load.
							onBitmapLoaded((Bitmap) result);
						}
					}).execute();
		}

	}

	private void appendPlaybackStatus(String state) {
		// Records only changes in state. It compares the new state with the character before the
		// trailing comma. For example, "1" then "1" gives "1,", and a following "0" gives "1,0,".
		// An empty builder always appends.
		if (playbackStatusBuilder.length() > 0
				&& playbackStatusBuilder.charAt(playbackStatusBuilder.length() - 1) == ',') {
			if (!state
					.equals(playbackStatusBuilder.substring(
							playbackStatusBuilder.length() - 2,
							playbackStatusBuilder.length() - 1))) {
				playbackStatusBuilder.append(state).append(",");
			}
		} else {
			playbackStatusBuilder.append(state).append(",");
		}

	}

	private void initOrientationListener() {
		// Registers this presenter as the position callback that onVideoPrepared hands to
		// DevicePosition.
		positionCallback = this;
		orientationListener = new OrientationListener(activityContext);
		orientationListener.enable();
	}

	private void initAdState() {
		// Both casts need the context to be the ad activity.
		this.adCampaign = ((TellalinAdActivity) activityContext).getCampaign();
		this.networkInfo = ((TellalinAdActivity) activityContext).getNetworkInfo();

		Logger.d("is360: " + adCampaign.is360());
		Logger.d("video skip time is: " + adCampaign.getSkip());

		// video skip time was not set but default skip time was
		if (adCampaign.getSkip() == 0 && playerConfig.getDefaultSkipTime() > 0) {
			adCampaign.setSkip(playerConfig.getDefaultSkipTime());
			Logger.d("video skip time is set to default skip time: "
					+ adCampaign.getSkip());
		}

		else if (adCampaign.getSkip() == -1) {
			// -1 means no skip and becomes 0, which isSkippable treats as not skippable, and no
			// default is applied. For example, skip 0 with default 5 becomes 5, while -1 becomes
			// 0.
			adCampaign.setSkip(0);
		}

		// The observer is only created here. onResume registers it and onPause unregisters it.
		this.volumeObserver = new VolumeObserver(new Handler());
		// The campaign's tracker map becomes the one that trackEvent reads and removes entries
		// from.
		eventUrls = adCampaign.getTrackers();

		// Analytics is initialised here, before any of this presenter's track calls.
		AnalyticsTracker.getInstance().init(activityContext.getApplicationContext(),
				adCampaign, networkInfo);
	}

	private boolean isVideoCached() {
		// Cache status is checked through FileUtils each time rather than stored.
		return FileUtils.isVideoCached(activityContext.getApplicationContext(), adCampaign, networkInfo);
	}

	@Override
	public void onPause() {
		// stop observing volume changes while paused
		activityContext.getContentResolver()
				.unregisterContentObserver(volumeObserver);
		// A PAUSE analytics event is sent on every activity pause.
		AnalyticsTracker.getInstance().getEventTracker().track(AnalyticsEvent.PAUSE,
				playerView.getDuration(),networkInfo);
	}

	/**
	 * Called to update the percentage buffered when streaming video from a
	 * remote URL. See also {@link MediaPlayer.OnBufferingUpdateListener}
	 * 
	 * @param percent percentage buffered
	 */
	public void onBufferingUpdate(int percent) {
		// Below 100 while not playing, it shows the spinner and stops the timer. At 100 it hides
		// the spinner and restarts the timer. Below 100 while playing, it does nothing.
		if (percent < 100 && !playerView.isPlaying()) {
			Logger.d("Buffering Started");
			playerView.setVisibility("tellalin_tag_buffer_progress_bar",
					View.VISIBLE);
			stopTimer();
		} else if (percent == 100) {
			Logger.d("Buffering End");
			playerView.setVisibility("tellalin_tag_buffer_progress_bar",
					View.GONE);
			playerView.setVisibility("tellalin_tag_video_progress_bar",
					View.VISIBLE);
			// The timer restarts with the playback time still remaining.
			startTimer(computeRemainingTime());
		}
	}

	/**
	 * Click handler for clicks on this view
	 * 
	 * @param view
	 *            View that registered the click
	 */
	public void onViewClick(View view) {
		// Dispatches on the view's string tag. A view with a null tag makes the switch throw a
		// NullPointerException.
		switch (((String) view.getTag())) {
		case "tellalin_tag_player_container_ad":
			// Container taps open the click URL only for non-360 ads.
			if (!adCampaign.is360()) {
				String url = adCampaign.getVideoClickUrl();
				if (StringUtils.hasText(url)) {
					try {
						Logger.d("url found, opening it...");
						if (!adCampaign.is360()) {
							// Pauses before opening the URL, then records the view click.
							playerView.pause();
							handleClick(url,
									CardLifecycle.CardType.AD_TYPE_TELLALIN);
							trackEvent(TellalinEvents.VIDEO_EVENT_VIEW_CLICK);
						}
					} catch (Throwable t) {
						Logger.printStackTrace(t.getMessage(), t);
					}
				}
			}
			break;
		case "tellalin_tag_mute_button":
			toggleMute();
			break;
		case "tellalin_tag_trigger_info_button":
			// The info button toggles the popup. Showing it hides the extra actions and pauses,
			// and hiding it restores them and resumes.
			if (!playerView.isInfoPopupShown()) {
				playerView.setVisibility("tellalin_tag_info_pop_up",
						View.VISIBLE);
				playerView.setVisibility("tellalin_tag_extra_actions",
						View.GONE);
				pauseIfPlaying();
			} else {
				playerView.setVisibility("tellalin_tag_info_pop_up",
						View.GONE);
				playerView.setVisibility("tellalin_tag_extra_actions",
						View.VISIBLE);
				resumePlayback();
			}

			break;
		case "tellalin_tag_skip_button":
			showSkipConfirmation();
			break;
		default:
			break;
		}
	}

	public void openClickUrl(String url) {
		if (StringUtils.hasText(url)) {
			try {
				Logger.d("url found, opening it...");
				// Unlike the container tap, this opens the URL before pausing and does not check
				// for 360 ads.
				handleClick(url, CardLifecycle.CardType.AD_TYPE_TELLALIN);
				playerView.pause();
				trackEvent(TellalinEvents.VIDEO_EVENT_VIEW_CLICK);
			} catch (Throwable t) {
				Logger.printStackTrace(t.getMessage(), t);
			}
		}
	}

	/**
	 * Records a skip and, when a device id is available, submits the user's
	 * feedback and closes the video.
	 */

	public void submitFeedback(String reason, String correctReason,
			String feedback) {
		// The skip is tracked before the device id is checked. With an empty id, the method
		// returns and leaves the video open.
		final String deviceId = DeviceInfo.getDeviceId(activityContext
				.getApplicationContext());
		trackEvent(TellalinEvents.VIDEO_EVENT_SKIP);
		AnalyticsTracker.getInstance().getEventTracker().track(AnalyticsEvent.SKIP, playerView.getDuration(),networkInfo);

		if (deviceId.length() == 0) {
			Logger.d("Unbale to get device_id,will not call submitFeedback api");
			return;
		} else {
			UserFeedback userFeedback = new UserFeedback();
			userFeedback.setCorrectReason(correctReason);
			userFeedback.setReason(reason);
			userFeedback.setFeedback(feedback);
			userFeedback.setOfferId(adCampaign.getOfferId());
			// Play time in seconds. For example, 12345 ms gives 12.345.
			float playTime = (float) (playerView.getCurrentPosition() * .001);
			userFeedback.setPlayTime(String.valueOf(playTime));
			userFeedback.setDeviceId(deviceId);
			userFeedback.setApplicationId(AdManager.getInstance().getApplicationId());

			// Feedback is sent by a task, and the video closes without waiting for its result.
			new FeedbackTask(
					activityContext.getApplicationContext(), userFeedback).execute();
			playerView.finish();
			closeVideo(false);
		}
	}

	public void closeVideo(boolean dismiss) {
		Logger.d("Video Closed");
		// After onPlayError has cleared the campaign, this only closes the view, with no tracking
		// or volume restore.
		if (this.adCampaign == null) {
			playerView.close(dismiss);
			return;
		}
		// For network types other than 1, the cached video file is deleted unless it should be
		// kept. For type 1, a user who has not yet been gratified may be rewarded for partial
		// viewing.
		if (networkInfo.getNetworkType() != 1) {
			try {
				if (!StringUtils.shouldKeepVideoFile(adCampaign, networkInfo)) {
					String localVideoUrl = this.adCampaign.getVideoUrl(activityContext,
							FileUtils.getVideoCacheDir(AdManager.getInstance()
									.getApplicationId()),networkInfo.getName());
					FileUtils.deleteFile(new File(localVideoUrl));
				}
			} catch (Exception e) {
				Logger.printStackTrace(e.getMessage(), e);
			}
		} else {
  			if (!this.adCampaign.isGratified()) {
				if (StringUtils.hasText(adCampaign.getGratificationMessage())) {
					// Compares whole seconds watched with the gratification time. For example,
					// 31500 ms gives 31, which meets a time of 30.
					if (playerView.getCurrentPosition() / 1000 >= this.adCampaign
							.getGratificationTime()) {
						Logger.d("Gratify user for watching only "
								+ this.adCampaign.getGratificationTime());
						gratifyUser();
					} else {
						Logger.d("Not Gratifying. User watched "
								+ playerView.getCurrentPosition()
								+ " seconds out of "
								+ this.adCampaign.getGratificationTime());
					}
				}
			}
		}
		// Stores the status without its trailing comma, so "1,0," becomes "1,0".
		if (playbackStatusBuilder.length() > 0) {
			String videoStatus = playbackStatusBuilder.toString().substring(0,
					playbackStatusBuilder.length() - 1);
			adCampaign.setVideoPlaybackStatus(videoStatus);
		}

		// Close tracking fires after the status is stored. Its URLs get the raw builder text.
		trackEvent(TellalinEvents.VIDEO_EVENT_CLOSE);

		// Restores the system music volume to savedVolume, which may have been raised to 3 by an
		// unmute or updated by the observer.
		if (audioManager != null) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume,
					0);
		}

		playerView.close(dismiss);

		// With dismiss set, the view is also finished after closing.
		if (dismiss) {
			playerView.finish();
		}

	}

	@Override
	public void onResume() {
		// Resumes, then watches Settings.System and its descendants. Any change there makes the
		// observer re-read the volume.
		resumePlayback();
		activityContext.getContentResolver().registerContentObserver(
				Settings.System.CONTENT_URI, true,
				volumeObserver);
	}

	public void onBufferingChanged(int what) {
		// Uses MediaPlayer info codes rather than a percentage, and handles them the same way as
		// onBufferingUpdate.
		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
			Logger.d("Buffering Started");
			playerView.setVisibility("tellalin_tag_buffer_progress_bar",
					View.VISIBLE);
			stopTimer();
		} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
			Logger.d("Buffering End");
			playerView.setVisibility("tellalin_tag_buffer_progress_bar",
					View.GONE);
			playerView.setVisibility("tellalin_tag_video_progress_bar",
					View.VISIBLE);
			startTimer(computeRemainingTime());
		}
	}

	@Override
	protected void onTimerTick(long millis) {
		// Progress updates only while the player is playing. Ticks during a pause or buffering do
		// nothing.
		if (playerView.isPlaying()) {
			computeRemainingTime();
			updateProgress();
		}
	}

	@Override
	public void onCloseRequested() {
		// A close request follows the skip rules, so a non-skippable ad only logs and stays open.
		showSkipConfirmation();
	}

	@Override
	protected void onCardTimeout() {

	}

	@Override
	public void onBeforeAction() {
		// Blocks playback while another action takes place. onReady allows it again.
		playerView.setPlaybackAllowed(false);
	}

	@Override
	public void onReady() {
		playerView.setPlaybackAllowed(true);
	}

	public View createVideoLayout() {
		// The layout type follows the campaign's 360 flag. Both layouts get the overlay dimension
		// ratio.
		return adCampaign.is360() ? new TellalinVideo360Layout(activityContext,
				adCampaign.getOverlayDimensionRatio())
				: new TellalinVideoLayout(activityContext, adCampaign.getOverlayDimensionRatio());
	}

	public void startPlayback() {
		// The play-button tracker fires once, then controls are set up, the overlay is loaded, and
		// finally the video.
		trackEvent(TellalinEvents.VIDEO_EVENT_PLAY_BUTTON_CLICK);
		setupPlayerControls();
		try {
			// The overlay is loaded only when a URL is present and the ratio is positive.
			if (StringUtils.hasText(adCampaign.getOverlayUrl())
					&& adCampaign.getOverlayDimensionRatio() > 0) {
				playerView.setCreativeWithBase(adCampaign.getOverlayUrl(), adCampaign.getInterstitialBaseUrl());
			}

			String localVideoUrl = null;
			Uri videoUri = null;
			if (!isVideoCached()) {
				// A video that is not cached is streamed from the campaign form URL.
				videoUri = Uri.parse(adCampaign.getCampaignFormUrl());
				playerView.loadVideo(videoUri);
			} else {
				localVideoUrl = adCampaign.getVideoUrl(
						activityContext.getApplicationContext(),
						FileUtils.getVideoCacheDir(AdManager.getInstance()
								.getApplicationId()),networkInfo.getName());

				Logger.d("videoUrl: " + localVideoUrl);

				boolean videoExists = new File(localVideoUrl).exists();

				if (videoExists) {
					videoUri = Uri.parse(localVideoUrl);
					playerView.loadVideo(videoUri);
				} else {
					// The cache check passed but the file is missing, so a file error is tracked
					// and the video closes.
					Logger.d("Video File does not exist");
					trackEvent(TellalinEvents.VIDEO_EVENT_FILE_ERROR);
					closeVideo(false);
				}
			}

			// For network type 1, the offer's use date is updated on the main thread.
			if (networkInfo.getNetworkType() == 1) {
				StringUtils.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						OfferIdStore.updateUseDate(activityContext, adCampaign);

					}
				});
			}
		} catch (IOException e) {
			// An IOException goes through onPlayError, which reports the failed campaign. Any
			// other exception only tracks a file error and closes.
			Logger.printStackTrace("Video Player Initialization Failed !", e);
			Logger.d("Cannot play this Ad");
			onPlayError();
		} catch (Exception ex) {
			Logger.printStackTrace("getVideoURL Failed !", ex);
			trackEvent(TellalinEvents.VIDEO_EVENT_FILE_ERROR);
			closeVideo(false);
		}
	}

	public void loadHotspots() {
		// One download runs per hotspot. Each is added when its image arrives, so the order is not
		// fixed, and failed downloads are silently skipped.
		final List<Hotspot> hotspotList = adCampaign.getHotspotList();
		final double videoHeight = adCampaign.getVideoHeight();
		final double videoWidth = adCampaign.getVideoWidth();
		for (final Hotspot hotspot : hotspotList) {
			String imageUrl = hotspot.getImageUrl();
			new ImageDownloadTask(activityContext.getApplicationContext(), imageUrl,
					new ImageDownloadTask.Callback() {
						public void onBitmapLoaded(Bitmap bitmap) {
							ImageCardData data = new ImageCardData();
							data.setText(hotspot.getText());
							data.setPositionX(hotspot.getPositionX());
							data.setPositionY(hotspot.getPositionY());
							data.setImage(bitmap);
							// Every hotspot carries the campaign's video height and width along
							// with its own position.
							data.setHeight(videoHeight);
							data.setWidth(videoWidth);
							playerView.addHotspot(data);
						}

						@Override
						public void onFailure(String message) {
						}

						@Override
						public void onSuccess(Object result) {
							onBitmapLoaded((Bitmap) result);
						}

					}).execute();
		}
	}

	public String getSkipMessage() {
		String skipTimerMessage = TellalinStorage.getStore(
				activityContext.getApplicationContext()).getSkipConfirmTimerMessage();
		// Falls back from the stored message to the config to a built-in default.
		if (!Validator.isNotEmpty(skipTimerMessage)) {
			skipTimerMessage = playerConfig.getSkipTimerMessage();
		}

		if (!Validator.isNotEmpty(skipTimerMessage)) {
			skipTimerMessage = "You can skip video in ##" + " seconds";
		}

		// the message needs a placeholder for the remaining seconds
		if (!skipTimerMessage.contains("##")) {
			// The default also replaces any message without "##", because updateProgress
			// substitutes the seconds left there.
			skipTimerMessage = "You can skip video in ##" + " seconds";
		}

		return skipTimerMessage;
	}

	public String getIncentiveText() {
		// Falls back from the campaign's message to the stored message to the config to a built-in
		// text.
		String gratificationMessage = adCampaign.getGratificationMessage();

		if (!Validator.isNotEmpty(gratificationMessage)) {
			gratificationMessage = TellalinStorage.getStore(
					activityContext.getApplicationContext()).getIncentMessage();
		}

		if (!Validator.isNotEmpty(gratificationMessage)) {
			gratificationMessage = playerConfig.getIncentiveMessage();
		}

		if (!Validator.isNotEmpty(gratificationMessage)) {
			gratificationMessage = " more seconds only for your reward !";
		}

		return gratificationMessage;
	}

	public String getBrandingText() {
		String brandingText = "";
		// Also sets the branding view's visibility. It shows only for network type 1 with
		// non-empty stored branding, and is otherwise hidden with an empty string returned.
		if (networkInfo.getNetworkType() == 1 && Validator.isNotEmpty(TellalinStorage.getStore(
				activityContext.getApplicationContext()).getBranding())) {
			playerView.setVisibility("tellalin_tag_branding_text",
					View.VISIBLE);
			brandingText = TellalinStorage.getStore(
					activityContext.getApplicationContext()).getBranding();
		} else {
			playerView.setVisibility("tellalin_tag_branding_text",
					View.GONE);
		}
		return brandingText;
	}

	public void onVideoPrepared() {
		// Starts the player, then registers for position callbacks when both the callback and
		// DevicePosition.sharedHandler exist.
		AnalyticsTracker.getInstance().getEventTracker().track(AnalyticsEvent.START,
				playerView.getDuration(),networkInfo);
		playerView.start();

		if (positionCallback != null
				&& DevicePosition.sharedHandler != null) {
			DevicePosition.sharedHandler.onAction(positionCallback);
		}
		// These three trackers are one-shot. trackEvent removes them, so a second prepare sends
		// nothing.
		trackEvent(TellalinEvents.VIDEO_EVENT_IMPRESSION);
		trackEvent(TellalinEvents.VIDEO_EVENT_START);
		trackEvent(TellalinEvents.VIDEO_EVENT_CREATIVE_VIEW);

		// For streamed video, the buffering spinner is replaced by the progress bar.
		if (!isVideoCached()) {
			Logger.d("Prepared. Hide Buffering Dialog.");
			playerView
					.setVisibility("tellalin_tag_buffer_progress_bar",
							View.GONE);
		}
		if (!isVideoCached()) {
			playerView.setVisibility("tellalin_tag_video_progress_bar",
					View.VISIBLE);
		}

		// Applies the mute state captured during controls setup or by the volume observer.
		if (muted == true)
			playerView.setVolume(0, 0);
		else
			playerView.setVolume(1, 1);

		if (adCampaign.getNielsenInfo() != null) {
			// Runs a separate tracking task when the campaign carries that tracking info.
			new NielsenTrackingTask(
					activityContext.getApplicationContext(), adCampaign.getNielsenInfo()).execute();
		}
		playerView.notifyCardStarted();
	}

	public void onVideoCompleted() {
		// Gratifies first. This sets isGratified, so the gratification branch in closeVideo does
		// not repeat.
		gratifyUser();
		trackEvent(TellalinEvents.VIDEO_EVENT_COMPLETE);
		playerView.notifyCardCompleted();

		Logger.d("Moat Video Player Completed Event");
		// The completion event is also dispatched to the analytics tracker's event dispatcher as a
		// type map.
		Map<String, Object> moatOptions = new HashMap<String, Object>();
		moatOptions.put("type", "AdVideoComplete");
		AnalyticsTracker.getInstance().getMoatTracker().dispatchEvent(moatOptions);
		AnalyticsTracker.getInstance().getEventTracker().track(AnalyticsEvent.COMPLETE,
				playerView.getDuration(),networkInfo);
		closeVideo(false);
	}

	public void onPlayError() {
		if (!isVideoCached()) {
			Logger.d("Error. Hide Buffering Dialog.");
			playerView
					.setVisibility("tellalin_tag_buffer_progress_bar",
							View.GONE);
		}

		if (adCampaign != null) {
			// The cleanup runs on the main thread. Clearing the campaign before closeVideo limits
			// that call to closing the view, while trackEvent still works from eventUrls.
			StringUtils.runOnMainThread(new Runnable() {

				@Override
				public void run() {
					StringUtils.reportFailedCampaign(activityContext.getApplicationContext(),
							adCampaign, adCampaign.getOfferId(),networkInfo);
					adCampaign = null;
					trackEvent(TellalinEvents.VIDEO_EVENT_PLAY_ERROR);
					closeVideo(false);
					playerView.notifyCardFailed();
				}
			});

		}
	}

	@Override
	public void onInPosition() {

		// Acts only once the player is ready. It then hides the idle overlay, and resumes only a
		// loaded, paused player with no info popup.
		if (playerView.isReady()) {
			playerView.setVisibility("tellalin_tag_device_idle",View.GONE);

			if (!playerView.isPlaying()
					&& !playerView.isInfoPopupShown()
					&& playerView.isLoaded()) {
				if (adCampaign == null) {
					return;
				}

				// Viewability action "0" only logs, "1" records "1", and "2" records it and
				// resumes. Any other value does nothing.
				if ("0".equals(adCampaign.getViewabilityAction())) {
					Logger.d("Started PlayBack No Recording No Action");
				} else if ("1".equals(adCampaign.getViewabilityAction())) {
					Logger.d("Started PlayBack Only Recording");
					appendPlaybackStatus("1");
				} else if ("2".equals(adCampaign.getViewabilityAction())) {
					Logger.d("Started PlayBack Recording and Tacking Action");
					appendPlaybackStatus("1");
					playerView.setVisibility("tellalin_tag_device_idle",View.GONE);
					resumePlayback();
				}
			}
		}
	}

	@Override
	public void onOutOfPosition() {
		if (playerView.isReady()) {
			// The idle text is set whenever the player is ready, but only action "2" shows the
			// idle overlay and pauses.
			String message = TellalinStorage.getStore(
					activityContext.getApplicationContext()).getViewabilityText();
			playerView.setIdleText(message);

			if (playerView.isLoaded()) {
				// "1" and "2" record "0". With the "1" recorded on return, this builds the status
				// that close tracking sends.
				if ("0".equals(adCampaign.getViewabilityAction())) {
					Logger.d("Stopped PlayBack No Recording No Action");
				} else if ("1".equals(adCampaign.getViewabilityAction())) {
					Logger.d("Stopped PlayBack Only Recording");
					appendPlaybackStatus("0");
				} else if ("2".equals(adCampaign.getViewabilityAction())) {
					Logger.d("Stopped PlayBack Recording and Taking Action");
					appendPlaybackStatus("0");
					playerView.setVisibility("tellalin_tag_device_idle",
							View.VISIBLE);
					playerView.pause();
				}
			}
		}
	}

	public void resumePlayback() {
		// Does nothing while the info popup is shown. Otherwise every call, including those from
		// onResume, sends a RESUME analytics event.
		if (!playerView.isInfoPopupShown()) {
			playerView.start();
			AnalyticsTracker.getInstance().getEventTracker().track(AnalyticsEvent.RESUME,
					playerView.getDuration(),networkInfo);
			 // For streamed video, the spinner is hidden only if playback actually started.
			 if (!isVideoCached() && playerView.isPlaying()) {
				playerView.setVisibility("tellalin_tag_buffer_progress_bar",
						View.GONE);
	         }
		}

	}

	public void checkVolumeState() {
		try {
			// Called by the volume observer. It mirrors the system music volume into the mute
			// state, muting at 0 and unmuting above 0.
			savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			Logger.i("Audio Current value " + savedVolume);
			if (savedVolume > 0) {
				Logger.d("UnMute The Player");
				playerView.setVolume(1, 1);
				muted = false;
				playerView.showMuteState(muted);
			} else if (savedVolume == 0) {
				Logger.d("Mute The Player");
				playerView.setVolume(0, 0);
				muted = true;
				playerView.showMuteState(muted);
			}
		} catch (Exception e) {
			Logger.printStackTrace("Setting observer failed", e);
		}
	}

	public void gratifyUser() {
		Logger.i("gratifying the user...");

		try {
			// Runs at most once per campaign. The gratified flag is set even when the ad is not
			// rewarded or has no gratification tracker.
			if (adCampaign != null && !adCampaign.isGratified()) {
				Logger.i("video playback completed but not yet gratified! checking if incentivised...");

				// if video is incentivised
				if (((TellalinAdActivity) activityContext).getAdConfig().isRewarded) {
					Logger.i("video is incentivised!");

					// check if we actually have vc
					if (Validator.hasTracker(TellalinEvents.VIDEO_EVENT_GRATIFICATION,
							adCampaign)) {
						// notify tracker that we are gratified
						trackEvent(TellalinEvents.VIDEO_EVENT_GRATIFICATION);
						Logger.i("finally, video vc is " + adCampaign.getVc()
								+ "! notify user...");
						playerView.onGratified();
					} else {
						Logger.i("Not gratifying to user as there no trackervc is :"
								+ adCampaign.getVc());
					}
				} else {
					Logger.i("video is not incentivised!");
				}
				adCampaign.setGratified(true);
			} else {
				Logger.e("------------------------------");
				if (adCampaign != null) {
					Logger.e("video is gratified: " + adCampaign.isGratified());
				}
				Logger.e("video is incentivised and vc is: "
						+ adCampaign.getVc());
				Logger.e("------------------------------");
			}

		} catch (Exception e) {
			Logger.printStackTrace(e.getMessage(), e);
		}
	}

	/**
	 * Does nothing on stop. Listeners are released through releaseListeners.
	 */
	public void onStop() {
	}

	public void releaseListeners() {
		// Closes the shared position handler and stops the orientation listener, if they exist.
		if (DevicePosition.sharedHandler != null) {
			DevicePosition.sharedHandler.onClose();
		}

		if (orientationListener != null) {
			orientationListener.disable();
		}
	}

	/**
	 * An implementation of {@link OrientationEventListener} that notifies
	 * whenever the device orientation changes
	 */
	private class OrientationListener extends OrientationEventListener {

		/**
		 * Starts at -1 so the first real rotation reading is always forwarded.
		 */
		int lastRotation = -1;

		/**
		 * The constructor for orientation listener
		 * 
		 * @param context
		 */
		public OrientationListener(Context context) {
			super(context);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			// Unknown orientation, reported for example when the device lies flat, is ignored.
			if (orientation == ORIENTATION_UNKNOWN) {
				return;
			}
			WindowManager wm = (WindowManager) activityContext
					.getSystemService(Context.WINDOW_SERVICE);
			int rotation = wm.getDefaultDisplay().getRotation();

			// Only changes in display rotation are forwarded, not every angle update.
			if (rotation != lastRotation) {
				lastRotation = rotation;
				if (DevicePosition.sharedHandler != null) {
					DevicePosition.sharedHandler.setDisplayRotation(rotation);
				}
			}
		}
	}

	// Class to detect the Volume change

	private class VolumeObserver extends ContentObserver {

		/**
		 * Callbacks run on the looper of the handler passed in.
		 */
		public VolumeObserver(Handler handler) {
			super(handler);
		}

		@Override
		public boolean deliverSelfNotifications() {
			return super.deliverSelfNotifications();
		}

		@Override
		public void onChange(boolean selfChange) {
			// Any Settings.System change calls this, not only volume changes. Each call re-reads
			// the music volume.
			super.onChange(selfChange);
			Logger.d("Audio Change called " + selfChange);
			checkVolumeState();
		}

	}

}
