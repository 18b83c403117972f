package dml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class LINETest {
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private LandscapeActivity activity;

    @Before
    public void launch() {
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable r) {
                r.run();
            }
        });
        activity = Robolectric.buildActivity(LandscapeActivity.class).setup().get();
    }

    private List<ShadowLog.LogItem> unity() {
        ShadowLooper.idleMainLooper();
        return ShadowLog.getLogsForTag("Unity");
    }

    private String last() {
        List<ShadowLog.LogItem> items = unity();
        return items.get(items.size() - 1).msg;
    }

    // Plays the LINE login screen: answers the login Intent (started for 1002) with this result.
    private void answerLogin(LineLoginResult result) {
        ShadowActivity.IntentForResult started = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1002, started.requestCode);
        Intent data = result == null ? null : result.toResultIntent(activity, started.intent);
        Shadows.shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
    }

    private static LineLoginResult success(long expiresIn) {
        return new LineLoginResult(LineApiResponseCode.SUCCESS,
                new LineProfile("U1", "Name", "hi", Uri.parse("https://pic.example/u1")),
                new LineCredential(new LineAccessToken("tok", expiresIn, System.currentTimeMillis())));
    }

    @Test
    public void loginThenSetupRestoresTheUser() {
        LINE.setup("LineGO", "ch");
        assertEquals("LineGO OnLineSetupCompleted ", last());
        assertFalse(LINE.isLogin());
        LINE.login();
        answerLogin(success(30 * DAY));
        assertEquals("LineGO OnLineLoginCompleted ok", last());
        assertEquals("tok", LINE.getAccessToken());
        assertEquals("U1", LINE.getUserId());

        LINE.setup("LineGO", "ch");
        assertEquals(3, unity().size());
        assertEquals("LineGO OnLineSetupCompleted ", last());
        assertTrue(LINE.isLogin());
        assertEquals("tok", LINE.getAccessToken());
        assertEquals("Name", LINE.getDisplayName());
        assertEquals("hi", LINE.getStatusMessage());
        assertEquals("https://pic.example/u1", LINE.getPictureUrl());
    }

    @Test
    public void logoutForgetsTheUser() {
        LINE.setup("LineGO", "ch");
        LINE.login();
        answerLogin(success(30 * DAY));
        LINE.logout();
        assertEquals("LineGO OnLineLogoutCompleted ok", last());
        assertFalse(LINE.isLogin());
        LINE.setup("LineGO", "ch");
        assertFalse(LINE.isLogin());
        LINE.logout();
        assertEquals("LineGO OnLineLogoutCompleted error", last());
    }

    @Test
    public void loginAnswersOtherThanSuccess() {
        LINE.setup("LineGO", "ch");
        LineApiResponseCode[] codes = {LineApiResponseCode.CANCEL, LineApiResponseCode.SERVER_ERROR,
                LineApiResponseCode.NETWORK_ERROR, LineApiResponseCode.INTERNAL_ERROR};
        String[] answers = {"cancel", "server-error", "network-error", "internal-error"};
        for (int i = 0; i < codes.length; i++) {
            LINE.login();
            answerLogin(new LineLoginResult(codes[i], null, null));
            assertEquals("LineGO OnLineLoginCompleted " + answers[i], last());
        }
        LINE.login();
        answerLogin(null);
        assertEquals("LineGO OnLineLoginCompleted internal-error", last());
        LINE.login();
        answerLogin(new LineLoginResult(LineApiResponseCode.SUCCESS, null, null));
        assertEquals("LineGO OnLineLoginCompleted undefine-error", last());
        assertFalse(LINE.isLogin());
    }

    @Test
    public void tokenExpiringWithinAWeekIsRefreshedFirst() {
        LINE.setup("LineGO", "ch");
        LINE.login();
        answerLogin(success(DAY));
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        LINE.setup("LineGO", "ch");
        assertEquals("LineGO OnLineSetupCompleted ", last());
        assertFalse(LINE.isLogin());
        assertNull(LINE.getAccessToken());
        LINE.logout();
        assertEquals("LineGO OnLineLogoutCompleted network", last());

        Shadows.shadowOf(cm).setActiveNetworkInfo(network);
        LINE.setup("LineGO", "ch");
        assertEquals("LineGO OnLineSetupCompleted ", last());
        assertTrue(LINE.isLogin());
        assertNotEquals("tok", LINE.getAccessToken());
        assertNotNull(LINE.getAccessToken());
    }
}
