package com.tellalin.app.pokktsdk.tasks;

import com.tellalin.TellalinTestBase;
import com.tellalin.app.pokktsdk.util.StringUtils;
import com.tellalin.sdk.models.ExtraAction;
import com.tellalin.sdk.session.SessionManager;

import org.junit.Test;

import java.net.URLEncoder;
import java.util.concurrent.Callable;

public class ExtraActionTrackerTaskTest extends TellalinTestBase {

    @Test
    public void trackersCarryTheSessionAndFailuresAreReported() throws Exception {
        ExtraAction action = new ExtraAction();
        action.setOfferId("o1");
        action.getClickTrackers().add(server.url() + "/track/click?a=1");
        action.getClickTrackers().add(server.url() + "/media/gone.png");

        StringUtils.handleExtraAction(game.getApplicationContext(), action);

        String session = "sessionId=" + SessionManager.getSessionId();
        final String fired = "GET /track/click?a=1&" + session;
        final String reported = "GET /api/urlTracker/track?url="
                + URLEncoder.encode(server.url() + "/media/gone.png&" + session, "UTF-8") + "&offer_id=o1&appId=app1";
        until("tracker and failure report", new Callable<Boolean>() {
            public Boolean call() {
                return found(fired) && found(reported);
            }
        });
    }

    private boolean found(String prefix) {
        for (String request : server.requests()) {
            if (request.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
