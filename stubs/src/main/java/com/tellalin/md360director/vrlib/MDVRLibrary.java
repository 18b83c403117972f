// Stand-in for the 360 degree video renderer library (com.tellalin.md360director.vrlib), only the calls
// Video360Fragment makes. It records what it is given, hands the video a Surface, keeps a camera
// (yaw/pitch, moved by drags) and picks hotspots under a tap. It draws nothing and sets no GL renderer on the view.
package com.tellalin.md360director.vrlib;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.Surface;

import com.tellalin.md360director.vrlib.model.MDRay;
import com.tellalin.md360director.vrlib.plugins.MDHotspotPlugin;
import com.tellalin.md360director.vrlib.texture.MD360BitmapTexture;

import java.util.ArrayList;
import java.util.List;

public class MDVRLibrary {
    public static final int DISPLAY_MODE_NORMAL = 101;
    public static final int INTERACTIVE_MODE_MOTION = 1;
    public static final int INTERACTIVE_MODE_TOUCH = 2;
    public static final int INTERACTIVE_MODE_MOTION_WITH_TOUCH = 3;
    /** Horizontal field of view of the camera, degrees. */
    static final double FOV = 90;
    private static final int TAP_SLOP = 10;

    public interface IOnSurfaceReadyCallback {
        void onSurfaceReady(Surface surface);
    }

    public interface INotSupportCallback {
        void onNotSupport(int mode);
    }

    public interface IBitmapProvider {
        void onProvideBitmap(MD360BitmapTexture.Callback callback);
    }

    public interface ITouchPickListener {
        void onHotspotHit(com.tellalin.md360director.vrlib.plugins.IMDHotspot hitHotspot, MDRay ray);
    }

    public static class Builder {
        private final Activity activity;
        private int displayMode = DISPLAY_MODE_NORMAL;
        private int interactiveMode = INTERACTIVE_MODE_TOUCH;
        private IOnSurfaceReadyCallback surfaceReadyCallback;
        private INotSupportCallback notSupportCallback;
        private MD360DirectorFactory directorFactory;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder displayMode(int mode) {
            displayMode = mode;
            return this;
        }

        public Builder interactiveMode(int mode) {
            interactiveMode = mode;
            return this;
        }

        public Builder asVideo(IOnSurfaceReadyCallback callback) {
            surfaceReadyCallback = callback;
            return this;
        }

        public Builder ifNotSupport(INotSupportCallback callback) {
            notSupportCallback = callback;
            return this;
        }

        public Builder directorFactory(MD360DirectorFactory factory) {
            directorFactory = factory;
            return this;
        }

        public MDVRLibrary build(GLSurfaceView view) {
            return new MDVRLibrary(this, view);
        }
    }

    private final Builder config;
    private final GLSurfaceView view;
    private final List<MD360Director> directors = new ArrayList<MD360Director>();
    private final List<MDHotspotPlugin> plugins = new ArrayList<MDHotspotPlugin>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Surface surface;
    private double yaw, pitch;
    private float downX, downY, lastX, lastY;
    private int textureWidth, textureHeight;
    private int rotation;
    private boolean paused;

    private MDVRLibrary(Builder config, GLSurfaceView view) {
        this.config = config;
        this.view = view;
        int eyes = config.displayMode == DISPLAY_MODE_NORMAL ? 1 : 2;
        for (int i = 0; i < eyes && config.directorFactory != null; i++) {
            directors.add(config.directorFactory.createDirector(i));
        }
        if ((config.interactiveMode & INTERACTIVE_MODE_MOTION) != 0 && !hasMotionSensor(config.activity)
                && config.notSupportCallback != null) {
            config.notSupportCallback.onNotSupport(INTERACTIVE_MODE_MOTION);
        }
        // the surface is ready once the (GL) view is up: hand it over after the caller has finished building
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (surface == null) {
                    surface = new Surface(new SurfaceTexture(0));
                }
                notifyPlayerChanged();
            }
        });
    }

    private static boolean hasMotionSensor(Activity activity) {
        SensorManager sensors = activity == null ? null : (SensorManager) activity.getSystemService(Activity.SENSOR_SERVICE);
        return sensors != null && (sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null
                || sensors.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null);
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    /** Drag rotates the camera; a tap picks the hotspot under it. */
    public void forceTouchEvent(MotionEvent event) {
        int width = Math.max(1, view.getWidth());
        int height = Math.max(1, view.getHeight());
        double degreesPerPixel = FOV / width;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                yaw -= (event.getX() - lastX) * degreesPerPixel;
                pitch = Math.max(-90, Math.min(90, pitch + (event.getY() - lastY) * degreesPerPixel));
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - downX) <= TAP_SLOP && Math.abs(event.getY() - downY) <= TAP_SLOP) {
                    MDRay ray = new MDRay(yaw + (event.getX() / width - 0.5) * FOV,
                            pitch - (event.getY() / height - 0.5) * FOV * height / width);
                    for (MDHotspotPlugin plugin : new ArrayList<MDHotspotPlugin>(plugins)) {
                        if (plugin.hit(ray)) {
                            plugin.onHit(ray);
                            break;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    public void addPlugin(MDHotspotPlugin plugin) {
        plugins.add(plugin);
    }

    public void onTextureResize(int width, int height) {
        textureWidth = width;
        textureHeight = height;
    }

    /** Hands the surface again, for a new player. */
    public void notifyPlayerChanged() {
        if (surface != null && config.surfaceReadyCallback != null) {
            config.surfaceReadyCallback.onSurfaceReady(surface);
        }
    }

    public void onOrientationChanged(Activity activity) {
        rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
    }

    public void onPause(Activity activity) {
        paused = true;
    }

    public void onResume(Activity activity) {
        paused = false;
    }

    public void onDestroy() {
        plugins.clear();
        handler.removeCallbacksAndMessages(null);
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }
}
