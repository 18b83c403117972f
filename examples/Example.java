// The start: does the Unity side's part and no more. It launches the game's activity under Robolectric,
// calls the plugins' static methods as the game's C# would, and prints the lines Unity receives.
// Not a test: it asserts nothing.
import android.app.Activity;
import android.net.Uri;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import dml.LINE;
import dml.LandscapeActivity;

@RunWith(RobolectricTestRunner.class)
public class Example {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Example.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void game() throws Exception {
        Robolectric.buildActivity(LandscapeActivity.class).setup();
        System.out.println("LandscapeActivity started");
        line();
        ShadowLooper.idleMainLooper();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("Unity: " + item.msg);
        }
    }

    // LINE login: setup, login (answered here as the LINE login screen would), the user's data, logout.
    private void line() throws Exception {
        Activity activity = UnityPlayer.currentActivity;
        LINE.setup("LineGO", "1234567890");
        waitForLine();
        LINE.login();
        ShadowActivity.IntentForResult login = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        LineLoginResult answer = new LineLoginResult(LineApiResponseCode.SUCCESS,
                new LineProfile("U4af4980629", "Brown", "Hello", Uri.parse("https://profile.example/brown.png")),
                new LineCredential(new LineAccessToken("access-token-1", 30L * 24 * 60 * 60 * 1000, System.currentTimeMillis())));
        Shadows.shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, answer.toResultIntent(activity, login.intent));
        System.out.println("LINE isSupport=" + LINE.isSupport() + " isLogin=" + LINE.isLogin() + " token=" + LINE.getAccessToken()
                + " user=" + LINE.getUserId() + " name=" + LINE.getDisplayName() + " status=" + LINE.getStatusMessage()
                + " picture=" + LINE.getPictureUrl());
        LINE.logout();
        waitForLine();
    }

    // Lets AsyncTask work finish and its results reach the main looper.
    private static void waitForLine() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }
}
