package com.tellalin.app.pokktsdk.tasks;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.tellalin.app.pokktsdk.util.StringUtils;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.models.ExtraAction;
import com.tellalin.sdk.session.SessionManager;
import com.tellalin.server.AdServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;

import dml.LandscapeActivity;

@RunWith(RobolectricTestRunner.class)
public class ExtraActionTrackerTaskTest {

    @Test
    public void trackersCarryTheSessionAndFailuresAreReported() throws Exception {
        AdServerStandIn server = new AdServerStandIn(new File("src/test/resources/server")).start();
        System.setProperty("tellalin.server", server.url());
        try {
            Activity activity = Robolectric.buildActivity(LandscapeActivity.class).setup().get();
            AdManager.getInstance().setConfig("app1", "secret", activity);
            ExtraAction action = new ExtraAction();
            action.setOfferId("o1");
            action.getClickTrackers().add(server.url() + "/track/click?a=1");
            action.getClickTrackers().add(server.url() + "/media/gone.png");

            StringUtils.handleExtraAction(activity.getApplicationContext(), action);

            String session = "sessionId=" + SessionManager.getSessionId();
            String fired = "GET /track/click?a=1&" + session;
            String reported = "GET /api/urlTracker/track?url="
                    + URLEncoder.encode(server.url() + "/media/gone.png&" + session, "UTF-8") + "&offer_id=o1&appId=app1";
            boolean seen = false;
            for (int i = 0; i < 100 && !seen; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
                seen = found(server.requests(), fired) && found(server.requests(), reported);
            }
            assertTrue(server.requests().toString(), seen);
        } finally {
            server.stop();
        }
    }

    private static boolean found(List<String> requests, String prefix) {
        for (String request : requests) {
            if (request.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
