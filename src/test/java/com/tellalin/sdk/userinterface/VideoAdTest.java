package com.tellalin.sdk.userinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.tellalin.TellalinTestBase;
import com.tellalin.plugin.TellalinNativeExtension;
import com.tellalin.sdk.orientation.DevicePosition;
import com.tellalin.sdk.orientation.PositionCallback;
import com.tellalin.sdk.userinterface.presenter.activity.TellalinAdActivity;
import com.tellalin.sdk.userinterface.view.card.ImageCardFragment;
import com.tellalin.sdk.userinterface.view.card.Video360Fragment;
import com.tellalin.sdk.userinterface.view.card.VideoFragment;
import com.tellalin.sdk.userinterface.view.layout.TellalinVideoLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Video ads shown as the game shows them: cached and shown through notifyNative, played in TellalinAdActivity. */
@RunWith(RobolectricTestRunner.class)
public class VideoAdTest extends TellalinTestBase {
    private ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(4000, 0);
    private ActivityController<TellalinAdActivity> controller;
    private TellalinVideoLayout layout;

    @Before
    public void setUpMedia() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> media);
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    private int unity(String text) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) if (item.msg.contains(text)) n++;
        return n;
    }

    private int requests(String path) {
        int n = 0;
        for (String request : server.requests()) if (request.startsWith("GET " + path) || request.startsWith("POST " + path)) n++;
        return n;
    }

    private void await(String text, int times) throws Exception {
        until(text, () -> unity(text) >= times);
        assertEquals(text, times, unity(text));
    }

    private void awaitRequest(String path) throws Exception {
        until(path, () -> requests(path) > 0);
        assertEquals(path, 1, requests(path));
    }

    /** Caches and shows the ad as the game does, and lets the video surface come up. */
    private TellalinAdActivity show(String kind, String screen, int times) throws Exception {
        TellalinNativeExtension.notifyNative("VideoAd.cache" + kind, screen);
        await("AdCachingCompleted {\"SCREEN_NAME\":\"" + screen + "\"", times);
        return open(kind, screen);
    }

    private TellalinAdActivity open(String kind, String screen) throws Exception {
        TellalinNativeExtension.notifyNative("VideoAd.show" + kind, screen);
        controller = Robolectric.buildActivity(TellalinAdActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper();
        if (fragment() instanceof VideoFragment) surface();
        return controller.get();
    }

    private Fragment fragment() {
        return controller.get().getFragmentManager().getFragments().get(0);
    }

    /** The video surface comes up, as Android creates it. */
    private void surface() {
        layout = (TellalinVideoLayout) fragment().getView();
        if (!(layout.getTellalinVideoView() instanceof GLSurfaceView))  // the 360 renderer stand-in hands its own surface
            for (SurfaceHolder.Callback callback : shadowOf(layout.getTellalinVideoView()).getFakeSurfaceHolder().getCallbacks())
                callback.surfaceCreated(layout.getTellalinSurfaceholder());
    }

    private void play(long millis) throws Exception {
        for (long t = 0; t < millis; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private boolean playing() {
        return ((VideoFragment) fragment()).isPlaying();
    }

    @Test
    public void rewardedVideoPlaysFromCacheGratifiesAndCloses() throws Exception {
        TellalinNativeExtension.notifyNative("Analytics.setAnalyticsDetails", "{\"selectedAnalyticsType\":\"FLURRY\",\"flurryApplicationKey\":\"fk\"}");
        TellalinAdActivity ad = show("Rewarded", "controls", 1);
        play(1000);
        assertEquals(View.VISIBLE, layout.getTellalinVideoProgressBar().getVisibility());
        // the surface goes away and comes back (app in the background): playback goes on, one-shot trackers stay fired
        for (SurfaceHolder.Callback callback : shadowOf(layout.getTellalinVideoView()).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(layout.getTellalinSurfaceholder());
            callback.surfaceCreated(layout.getTellalinSurfaceholder());
        }
        play(4000);
        await("AdClosed", 1);
        String[] order = {"AdDisplayed", "AdGratified {\"SCREEN_NAME\":\"controls\",\"IS_REWARDED\":true,\"AD_FORMAT\":1,\"REWARD\":\"7.0\"}", "AdCompleted", "AdClosed"};
        for (String event : order) assertEquals(event, 1, unity(event));
        assertEquals(0, unity("AdSkipped"));
        for (String tracker : new String[]{"/t/start", "/t/grat", "/t/complete"}) awaitRequest(tracker);
        List<String> flurry = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Flurry")) flurry.add(item.msg.split(" ")[1]);
        assertTrue(flurry.toString(), flurry.containsAll(java.util.Arrays.asList("video_start", "video_mid_point", "video_complete")));
        assertTrue(ad.isFinishing());
    }

    private int flurry(String event) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Flurry")) if (item.msg.split(" ")[1].equals(event)) n++;
        return n;
    }

    @Test
    public void skipWaitsForTimerAndConfirmationAndGratifiesOnlyAfterGratificationTime() throws Exception {
        TellalinNativeExtension.notifyNative("Analytics.setAnalyticsDetails", "{\"selectedAnalyticsType\":\"FLURRY\",\"flurryApplicationKey\":\"fk\"}");
        show("Rewarded", "controls", 1);
        play(500);
        assertEquals(View.GONE, layout.getTellalinSkipButton().getVisibility());
        assertEquals("You can skip in 1 seconds", layout.getTellalinSkipText().getText().toString());
        play(2000);
        assertEquals(View.VISIBLE, layout.getTellalinSkipButton().getVisibility());
        assertEquals(View.VISIBLE, layout.getTellalinIncentText().getVisibility());
        controller.get().onBackPressed();   // the back key asks to skip, as the skip button does
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertFalse(playing());
        int resumes = flurry("video_resume");
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(playing());
        layout.getTellalinSkipButton().performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("AdClosed", 1);
        assertEquals(resumes + 1, flurry("video_resume"));   // "no" resumes once, "yes" not at all
        assertEquals(1, unity("AdSkipped"));
        assertEquals(0, unity("AdGratified"));   // skipped at 2.5 s, the reward needs 3 s
        awaitRequest("/t/skip");

        show("Rewarded", "controls", 2);
        play(3500);
        layout.getTellalinSkipButton().performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("AdClosed", 2);
        assertEquals(1, unity("AdGratified"));
        assertEquals(0, unity("AdCompleted"));
    }

    @Test
    public void backKeyObeysServerFlagThenPlayerConfigAndSkipWithoutDialogIsTracked() throws Exception {
        TellalinNativeExtension.notifyNative("setAdPlayerViewConfig", "{\"backButtonDisabled\":true}");
        show("Rewarded", "controls", 1);
        play(2500);
        controller.get().onBackPressed();   // the player config disables the back key
        ShadowLooper.idleMainLooper();
        assertTrue(playing());
        layout.getTellalinSkipButton().performClick();   // no confirmation asked for: skips at once
        await("AdClosed", 1);
        assertEquals(1, unity("AdSkipped"));
        awaitRequest("/t/skip");

        show("Rewarded", "back", 1);   // the server's back_disable_flag -1 allows it all the same
        play(1500);
        controller.get().onBackPressed();
        await("AdClosed", 2);
        assertEquals(2, unity("AdSkipped"));
    }

    @Test
    public void controlsMuteClickThroughViewabilityExtraActionsAndFeedback() throws Exception {
        ((android.media.AudioManager) game.getSystemService(Activity.AUDIO_SERVICE)).setStreamVolume(android.media.AudioManager.STREAM_MUSIC, 5, 0);
        TellalinAdActivity ad = show("Rewarded", "controls", 1);
        play(500);
        layout.getTellalinMuteButton().performClick();
        awaitRequest("/t/mute");

        tap(layout.getTellalinPlayerContainer(), 10, 10);
        play(200);
        Intent click = shadowOf(ad).getNextStartedActivityForResult().intent;
        assertEquals(server.url() + "/click", click.getDataString());
        assertFalse(playing());
        controller.pause();
        shadowOf(ad).receiveResult(click, Activity.RESULT_OK, null);
        controller.resume();
        assertTrue(playing());

        Field field = DevicePosition.class.getDeclaredField("callback");
        field.setAccessible(true);
        PositionCallback position = (PositionCallback) field.get(DevicePosition.getInstance());
        position.onOutOfPosition();
        assertFalse(playing());
        assertEquals(View.VISIBLE, layout.getTellalinIdleText().getVisibility());
        position.onInPosition();
        assertTrue(playing());

        assertEquals(1, layout.getTellalinVideoAction().getChildCount());
        layout.getTellalinVideoAction().getChildAt(0).performClick();
        awaitRequest("/t/act");
        assertEquals(server.url() + "/act", shadowOf(ad).getNextStartedActivityForResult().intent.getDataString());

        layout.getImgBtnTriggerInfoPopUp().performClick();
        assertEquals(View.VISIBLE, layout.getTellalinInfoPopupView().getVisibility());
        assertFalse(playing());
        clickText(layout.getTellalinInfoPopupView(), "Not interested");
        clickText(layout.getTellalinInfoPopupView(), "Submit");
        awaitRequest("/api/feedback");
        await("AdClosed", 1);
        assertEquals(1, unity("AdSkipped"));
        awaitRequest("/t/close?s=0,1,&");   // out of position, then back in

        show("Rewarded", "controls", 2);   // the next ad records its own playback status only
        play(5000);
        await("AdClosed", 2);
        awaitRequest("/t/close?s=&");
    }

    private static void clickText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void startCardThenVideoThenEndCard() throws Exception {
        show("Rewarded", "cards", 1);
        assertTrue(fragment() instanceof ImageCardFragment);
        fragment().getView().findViewWithTag("tellalin_tag_img_btn_close").performClick();
        ShadowLooper.idleMainLooper();
        surface();
        play(5000);
        await("AdCompleted", 1);
        assertTrue(fragment() instanceof ImageCardFragment);
        assertEquals(0, unity("AdClosed"));
        fragment().getView().findViewWithTag("tellalin_tag_img_btn_close").performClick();
        await("AdClosed", 1);
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        controller = null;
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        assertFalse(shadowOf(sensors).hasListener(DevicePosition.getInstance()));   // the position sensor goes off with the ad
    }

    @Test
    public void videoStreamsWhenItsFileIsGone() throws Exception {
        List<DataSource> sources = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> { sources.add(source); return media; });
        TellalinNativeExtension.notifyNative("VideoAd.cacheRewarded", "controls");
        await("AdCachingCompleted {\"SCREEN_NAME\":\"controls\"", 1);
        for (File file : new File(game.getFilesDir(), "tellalin/app1/videos").listFiles()) assertTrue(file.delete());
        open("Rewarded", "controls");
        assertEquals(View.VISIBLE, layout.getTellalinVideoBufferProgress().getVisibility());
        play(5000);
        await("AdCompleted", 1);
        assertEquals(DataSource.toDataSource(server.url() + "/media/video.mp4"), sources.get(0));
    }

    @Test
    public void playbackErrorClosesTheAdAndDropsTheCampaign() throws Exception {
        media.scheduleErrorAtOffset(500, 1, 0);
        TellalinAdActivity ad = show("Rewarded", "controls", 1);
        File video = new File(ad.getCampaign().getVideoUrl(ad, com.tellalin.app.pokktsdk.util.FileUtils.getVideoCacheDir("app1"), "Tellalin"));
        assertTrue(video.exists());
        play(1000);
        await("AdClosed", 1);
        assertEquals(0, unity("AdCompleted"));
        assertTrue(ad.isFinishing());
        until("video file deleted", () -> !video.exists());
    }

    @Test
    public void closedVastVideoKeepsItsFileWhileAnotherCachedCampaignPlaysIt() throws Exception {
        TellalinNativeExtension.notifyNative("VideoAd.cacheNonRewarded", "shared");   // the same VAST ad, its video at another URL
        await("AdCachingCompleted {\"SCREEN_NAME\":\"shared\"", 1);
        TellalinAdActivity ad = show("NonRewarded", "plain", 1);
        File video = new File(ad.getCampaign().getVideoUrl(ad, com.tellalin.app.pokktsdk.util.FileUtils.getVideoCacheDir("app1"), "TellalinVast"));
        play(5000);
        await("AdClosed", 1);
        assertTrue(video.exists());
    }

    @Test
    public void video360HotspotOpensItsUrl() throws Exception {
        TellalinAdActivity ad = show("NonRewarded", "360", 1);
        Video360Fragment fragment = (Video360Fragment) ad.getFragmentManager().getFragments().get(0);
        awaitRequest("/media/icon.png");
        play(500);
        assertTrue(fragment.isPlaying());
        View container = layout.getTellalinPlayerContainer();
        tap(container, container.getWidth() / 2f, container.getHeight() / 2f);
        assertEquals(server.url() + "/hot", shadowOf(ad).getNextStartedActivityForResult().intent.getDataString());
    }
}
