package dml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class OverrideActivityTest {
    @Test
    public void resultForRegisteredCodeReachesItsListener() {
        LandscapeActivity activity = Robolectric.buildActivity(LandscapeActivity.class).setup().get();
        assertSame(activity, UnityPlayer.currentActivity);
        final Object[] got = new Object[3];
        activity.registerActivityResultListener(1002, new OverrideActivity.ActivityResultListener() {
            @Override
            public void handleActivityResult(int requestCode, int resultCode, Intent data) {
                got[0] = requestCode;
                got[1] = resultCode;
                got[2] = data;
            }
        });
        Intent request = new Intent("login");
        activity.startActivityForResult(request, 1002);
        Intent data = new Intent().putExtra("k", "v");
        Shadows.shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
        assertEquals(1002, got[0]);
        assertEquals(Activity.RESULT_OK, got[1]);
        assertSame(data, got[2]);
    }
}
