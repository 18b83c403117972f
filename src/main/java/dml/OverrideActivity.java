package dml;

import android.content.Intent;
import android.util.SparseArray;

import com.unity3d.player.UnityPlayerActivity;

public class OverrideActivity extends UnityPlayerActivity {
    public interface ActivityResultListener {
        void handleActivityResult(int requestCode, int resultCode, Intent data);
    }

    private final SparseArray<ActivityResultListener> listeners = new SparseArray<>();

    public void registerActivityResultListener(int requestCode, ActivityResultListener listener) {
        synchronized (listeners) {
            listeners.put(requestCode, listener);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityResultListener listener;
        synchronized (listeners) {
            listener = listeners.get(requestCode);
        }
        if (listener != null) {
            listener.handleActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
