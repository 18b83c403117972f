// The start: does the Unity side's part and no more. It launches the game's activity under Robolectric,
// calls the plugins' static methods as the game's C# would, and prints the lines Unity receives.
// Not a test: it asserts nothing.
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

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
        ShadowLooper.idleMainLooper();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("Unity: " + item.msg);
        }
    }
}
