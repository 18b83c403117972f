package com.tellalin;

import android.app.Activity;

import com.tellalin.plugin.TellalinNativeExtension;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.analytics.AnalyticsDetails;
import com.tellalin.sdk.models.TellalinAdPlayerViewConfig;
import com.tellalin.sdk.models.TellalinUserDetails;
import com.tellalin.server.AdServerStandIn;

import dml.LandscapeActivity;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Where the Tellalin tests start: the game runs, the ad-server stand-in is up and the game has configured the SDK. */
@RunWith(RobolectricTestRunner.class)
public abstract class TellalinTestBase {
    protected AdServerStandIn server;
    protected Activity game;

    @Before
    public void startGame() throws Exception {
        server = new AdServerStandIn(new File("src/test/resources/server")).start();
        System.setProperty("tellalin.server", server.url());
        game = Robolectric.buildActivity(LandscapeActivity.class).setup().get();
        TellalinNativeExtension.notifyNative("setTellalinConfig", "{\"appId\":\"app1\",\"securityKey\":\"key1\"}");
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("tellalin.server");
        // the SDK's singletons outlive a test: leave them as a fresh start has them
        AdManager.getInstance().setAdPlayerViewConfig(new TellalinAdPlayerViewConfig());
        AdManager.getInstance().setAnalyticsDetails(new AnalyticsDetails());
        TellalinUserDetails.setInstance(new TellalinUserDetails());
    }

    /** Lets the main looper and the background work run until done is true. */
    protected static void until(String what, Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            if (done.call()) return;
            Thread.sleep(25);
        }
        throw new AssertionError("no " + what);
    }
}
