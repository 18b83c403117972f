package com.tellalin.sdk.userinterface.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ImageView;

import com.tellalin.TellalinTestBase;
import com.tellalin.plugin.TellalinNativeExtension;
import com.tellalin.sdk.userinterface.presenter.activity.TellalinAdActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class MraidAdsAndCardsTest extends TellalinTestBase {
    private static boolean unity(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) if (item.msg.contains(text)) return true;
        return false;
    }

    private static void awaitUnity(String text) throws Exception {
        until(text, () -> unity(text));
    }

    private void awaitRequest(String text) throws Exception {
        until(text, () -> server.requests().toString().contains(text));
    }

    /** Caches and shows an ad as the game does, then runs the activity AdManager starts. */
    private Activity show(String kind, String reward, String screen) throws Exception {
        TellalinNativeExtension.notifyNative(kind + ".cache" + reward, screen);
        awaitUnity("AdCachingCompleted {\"SCREEN_NAME\":\"" + screen + "\",\"IS_REWARDED\":" + reward.equals("Rewarded"));
        TellalinNativeExtension.notifyNative(kind + ".show" + reward, screen);
        Intent intent = shadowOf(game).getNextStartedActivity();
        Activity ad = Robolectric.buildActivity(TellalinAdActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return ad;
    }

    private static WebView webView(View view) {
        if (view instanceof WebView) return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The ad's WebView once the browser has finished loading its page. */
    private static WebView loaded(Activity ad) {
        ShadowLooper.idleMainLooper();
        WebView web = webView(ad.getWindow().getDecorView());
        shadowOf(web).getWebViewClient().onPageFinished(web, null);
        return web;
    }

    private static ImageView shownImage(Activity ad) throws Exception {
        until("card image", () -> {
            ImageView image = ad.getWindow().getDecorView().findViewWithTag("tellalin_tag_img_view_ad");
            return image != null && image.getDrawable() != null;
        });
        return ad.getWindow().getDecorView().findViewWithTag("tellalin_tag_img_view_ad");
    }

    @Test
    public void interstitialShowsThenItsBridgeClosesOrGratifies() throws Exception {
        WebView web = loaded(show("Interstitial", "NonRewarded", "gratification"));
        awaitUnity("AdDisplayed {\"SCREEN_NAME\":\"gratification\",\"IS_REWARDED\":false");
        ((InterstitialPresenter.InterstitialBridge) shadowOf(web).getJavascriptInterface("Android")).closeInterstitial();
        awaitUnity("AdClosed {\"SCREEN_NAME\":\"gratification\",\"IS_REWARDED\":false");

        Activity ad = show("Interstitial", "Rewarded", "gratification");
        web = loaded(ad);
        awaitUnity("AdDisplayed {\"SCREEN_NAME\":\"gratification\",\"IS_REWARDED\":true");
        ((InterstitialPresenter.InterstitialBridge) shadowOf(web).getJavascriptInterface("Android")).gratifyInterstitial();
        awaitUnity("AdGratified {\"SCREEN_NAME\":\"gratification\",\"IS_REWARDED\":true,\"AD_FORMAT\":2,\"REWARD\":\"7.0\"}");
        awaitUnity("AdClosed {\"SCREEN_NAME\":\"gratification\",\"IS_REWARDED\":true");
        awaitRequest("/track/grat");
        assertTrue(ad.isFinishing());
    }

    @Test
    public void gratifyNeedsARewardedAdWithAGratificationTracker() throws Exception {
        WebView web = loaded(show("Interstitial", "NonRewarded", "gratification"));
        ((InterstitialPresenter.InterstitialBridge) shadowOf(web).getJavascriptInterface("Android")).gratifyInterstitial();
        awaitUnity("AdClosed {\"SCREEN_NAME\":\"gratification\"");
        web = loaded(show("Interstitial", "Rewarded", "plain"));
        ((InterstitialPresenter.InterstitialBridge) shadowOf(web).getJavascriptInterface("Android")).gratifyInterstitial();
        awaitUnity("AdClosed {\"SCREEN_NAME\":\"plain\"");
        assertFalse(unity("AdGratified"));
    }

    @Test
    public void vpaidShowsHandlesItsLinksAndCloses() throws Exception {
        Activity ad = show("VideoAd", "NonRewarded", "vpaid");
        WebView web = webView(ad.getWindow().getDecorView());
        awaitUnity("AdDisplayed {\"SCREEN_NAME\":\"vpaid\"");
        String page = new String(Base64.decode(shadowOf(web).getLastLoadData().data, Base64.DEFAULT), StandardCharsets.UTF_8);
        assertEquals(((TellalinAdActivity) ad).getCampaign().getInterstitialCreative(ad), page);   // "#" and "%" in it stay
        assertTrue(page.contains(server.url() + "/media/vpaid.js"));
        boolean[] answered = {false};
        shadowOf(web).getWebChromeClient().onJsAlert(web, null, "hi", new JsResult(result -> answered[0] = true));
        assertTrue(answered[0]);   // the creative's script goes on after its alert
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:555"));
        assertEquals(Uri.parse("tel:555"), shadowOf(ad).getNextStartedActivity().getData());
        ((VpaidPresenter.VpaidBridge) shadowOf(web).getJavascriptInterface("Android")).closeInterstitial();
        awaitUnity("AdClosed {\"SCREEN_NAME\":\"vpaid\"");
    }

    @Test
    public void cardsAroundTheAdShowAsImageAndAsHtml() throws Exception {
        Activity ad = show("Interstitial", "NonRewarded", "cards");
        shownImage(ad).performClick();
        assertEquals(Intent.ACTION_INSERT, shadowOf(ad).getNextStartedActivity().getAction());
        awaitRequest("/track/cal");
        WebView web = loaded(ad);
        ((InterstitialPresenter.InterstitialBridge) shadowOf(web).getJavascriptInterface("Android")).closeInterstitial();
        until("end card", () -> {
            WebView end = webView(ad.getWindow().getDecorView());
            return end != web && shadowOf(end).getLastLoadDataWithBaseURL() != null
                    && shadowOf(end).getLastLoadDataWithBaseURL().data.endsWith("<p>card</p>");
        });
        WebView end = loaded(ad);
        Thread bridge = new Thread(((MraidCardPresenter.CardBridge) shadowOf(end).getJavascriptInterface("Android"))::closeVideoActivity);
        bridge.start();   // the WebView calls its bridge on its own thread
        bridge.join();
        assertFalse(ad.isFinishing());   // the close runs on the main thread
        awaitRequest("/track/end-close");
        awaitUnity("AdClosed {\"SCREEN_NAME\":\"cards\"");
        assertTrue(ad.isFinishing());
        CountDownLatch trackers = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(trackers::countDown);   // after the trackers already sent
        trackers.await();
        assertEquals(1, server.requests().stream().filter(r -> r.startsWith("GET /track/end-close")).count());
    }

    private static <T> T view(Class<T> type, List<String> calls, String name) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            calls.add(name + " " + m.getName());
            return null;
        }));
    }

    @Test
    public void cardPresentersCloseTheirOwnViewAlsoWithoutACard() throws Exception {
        Activity ad = show("Interstitial", "NonRewarded", "cards");
        List<String> calls = new ArrayList<>();
        MraidCardPresenter end = new MraidCardPresenter(ad, 2, view(CardPresenter.CardViewCallbacks.class, calls, "end"));
        new MraidCardPresenter(ad, 1, view(CardPresenter.CardViewCallbacks.class, calls, "start"));
        end.createView();
        end.close();
        Activity plain = show("Interstitial", "NonRewarded", "plain");   // this campaign has no end card
        new ImageCardPresenter(plain, false, view(CardContracts.ImageCardView.class, calls, "image")).loadImageCard();
        MraidCardPresenter html = new MraidCardPresenter(plain, 2, view(CardPresenter.CardViewCallbacks.class, calls, "html"));
        html.createView();
        html.loadContent();
        assertEquals("[end setVisible, image setVisible, html setVisible]", calls.toString());
    }

    @Test
    public void imageCardsCloseOnTimerOrButtonAndOpenTheirClickUrl() throws Exception {
        Activity ad = show("Interstitial", "NonRewarded", "timer");
        shownImage(ad);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        WebView web = loaded(ad);
        ((InterstitialPresenter.InterstitialBridge) shadowOf(web).getJavascriptInterface("Android")).closeInterstitial();
        shownImage(ad).performClick();
        assertEquals(Uri.parse("https://shop.example/x"), shadowOf(ad).getNextStartedActivity().getData());
        assertFalse(ad.isFinishing());
        ad.getWindow().getDecorView().findViewWithTag("tellalin_tag_img_btn_close").performClick();
        assertTrue(ad.isFinishing());
    }

    @Test
    public void mraidCommandsStartTheNativeFeatures() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity ad = show("Interstitial", "NonRewarded", "gratification");
        WebView web = loaded(ad);
        String pictures = "mraid://storePicture?url=" + Uri.encode(server.url() + "/media/brand.png");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mraid://callTel?url=tel%3A555");
        assertNull(shadowOf(ad).getNextStartedActivity());
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS, Manifest.permission.WRITE_CALENDAR);
        String[][] cases = {
                {"mraid://callTel?url=tel%3A555", Intent.ACTION_DIAL, "tel:555"},
                {"sms:555", Intent.ACTION_SENDTO, "sms:555"},
                {"mailto:a@b.example", Intent.ACTION_SENDTO, "mailto:a@b.example"},
                {"mraid://createCalendarEvent?eventJSON=" + Uri.encode("{\"summary\":\"Sale\",\"start\":\"2030-01-02T10:00:00Z\"}"), Intent.ACTION_INSERT, null},
                {"mraid://playVideo?url=https%3A%2F%2Fcdn.example%2Fv.mp4", Intent.ACTION_VIEW, "https://cdn.example/v.mp4"},
                {"mraid://open?url=https%3A%2F%2Fshop.example", Intent.ACTION_VIEW, "https://shop.example"},
                {"mraid://openIntent?url=" + Uri.encode("intent:#Intent;component=dml.game/dml.LandscapeActivity;end"), Intent.ACTION_VIEW, null}};
        for (String[] c : cases) {
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, c[0]));
            Intent started = shadowOf(ad).getNextStartedActivity();
            assertEquals(c[0], c[1], started.getAction());
            assertEquals(c[0], c[2], started.getDataString());
        }
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, pictures);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        until("stored picture", () -> dir.list() != null && dir.list().length > 0);
    }

    @Test
    public void sensorLocationAndConnectionUpdatesReachTheCreative() throws Exception {
        Field detector = ShakeTiltDetector.class.getDeclaredField("instance");
        detector.setAccessible(true);
        detector.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetic);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        WebView web = loaded(show("Interstitial", "NonRewarded", "gratification"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mraid://setShakeProperties?intensity=10&interval=100");

        float[][] events = {{0, 0, 0}, {6, 6, 0}, {5, 0, 0}, {0, 0, 9.8f}};
        String[] js = {null, "mraid.fireEvent('shake');", "mraid.fireEvent('tiltChange',5.0,0.0,0.0);", "mraid.fireEvent('headingChange',"};
        for (int i = 0; i < events.length; i++) {
            if (i == 3) sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetic, new float[]{0, 20, -40})
                    .setTimestamp(i * 1000000000L).build(), magnetic);
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, events[i])
                    .setTimestamp((i + 1) * 1000000000L).build(), accelerometer);
            if (js[i] != null) assertTrue(shadowOf(web).getLastEvaluatedJavascript().startsWith(js[i]));
        }
        float[][] held = {{5, 0, 0}, {6, 0, 0}, {6, 0, 0}};   // the device held tilted, sampled every 150 ms
        for (int i = 0; i < held.length; i++)
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, held[i]).setTimestamp(4150000000L + i * 150000000L).build(), accelerometer);
        assertEquals("mraid.fireEvent('tiltChange',6.0,0.0,0.0);", shadowOf(web).getLastEvaluatedJavascript());
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(1.5);
        location.setLongitude(2.5);
        location.setAccuracy(3);
        shadowOf(locations).simulateLocation(location);
        ShadowLooper.idleMainLooper();
        assertEquals("mraid.fireEvent('locationChange',1.5,2.5,3.0);", shadowOf(web).getLastEvaluatedJavascript());
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().startsWith("mraid.fireEvent('networkChange','"));
        ((InterstitialPresenter.InterstitialBridge) shadowOf(web).getJavascriptInterface("Android")).closeInterstitial();
        assertFalse(ShakeTiltDetector.getInstance().isListening());
    }
}
