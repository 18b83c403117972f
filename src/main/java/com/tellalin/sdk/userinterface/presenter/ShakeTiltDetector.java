/*
 * Turns accelerometer and magnetometer readings into shake, tilt and heading callbacks on one
 * MRAIDExtensionCallback. A single shared instance registers sensorListener with the first sensor
 * of each kind; the listener keeps its own baselines and last-fire times, analyses readings at
 * most once per 100 ms, and rate-limits each callback kind by its own interval. startListening
 * stores the callback the listener calls, and stopListening unregisters from every sensor. The
 * availability checks cache their answer for the life of the instance.
 */
package com.tellalin.sdk.userinterface.presenter;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.tellalin.sdk.debugging.Logger;

import java.util.List;

/**
 * Shake detector class to record user shake
 */

public class ShakeTiltDetector {

    private static ShakeTiltDetector instance = null;
    /**
     * Static and overwritten by startListening and both availability checks; stopListening
     * unregisters through whichever manager was stored last.
     */
    private static SensorManager sensorManager = null;
    private MRAIDExtensionCallback callback;
    /**
     * Latest accelerometer values, refreshed on every event once an accelerometer reading exists.
     */
    public float x = 0, y = 0, z = 0;
    /**
     * Stays -1 on each axis until the first heading is computed, then replaced by a new azimuth,
     * pitch, roll array in radians.
     */
    public float[] orientation = {-1, -1, -1};
    public int sampleCount = 2;
    public int shakeIntervalMs = 500;
    /**
     * Shake threshold is compared with a change in summed acceleration and tilt threshold with the
     * gap between |x| and |y|; each interval is the minimum milliseconds between callbacks of its
     * kind.
     */
    private int shakeThreshold = 25, tiltIntervalMs = 200, headingIntervalMs = 200, tiltThreshold = 2;
    /**
     * Null until the matching availability check runs; the answer is then cached, even a false one
     * from a null context.
     */
    private Boolean hasAccelerometer, hasMagnetometer;
    private boolean listening = false;

    /**
     * Get Shake Tilt Detector instance
     */
    public static synchronized ShakeTiltDetector getInstance() {
        if (instance == null) {
            instance = new ShakeTiltDetector();
        }
        return instance;
    }

    /**
     * Method to set tilt config Ms
     */
    public synchronized void setTiltIntervalMs(int tiltIntervalMs) {
        this.tiltIntervalMs = tiltIntervalMs;
    }

    /**
     * Method to set shake threshold and shake interval ms
     */
    public synchronized void setShakeConfig(int threshold, int shakeIntervalMs) {
        this.shakeThreshold = threshold;
        this.shakeIntervalMs = shakeIntervalMs;
    }

    /**
     * Sensor listener
     */
    public SensorEventListener sensorListener = new SensorEventListener() {
        // Copies of each sensor's last reading; the has flags mark a fresh reading and are cleared
        // after each heading update.
        private float[] magneticValues = null;
        private float[] accelValues = null;
        boolean hasMagnetic = false;
        boolean hasAccel = false;
        private long timestamp = 0;
        private long elapsed = 0;
        private long lastCheck = 0;
        private long lastShakeTime = 0, lastTiltTime = 0, lastHeadingTime = 0;
        private float lastX = 0, lastY = 0, lastZ = 0;
        private float shakeForce = 0;

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // NOP
        }

        public void onSensorChanged(SensorEvent event) {

            switch (event.sensor.getType()) {
                case Sensor.TYPE_MAGNETIC_FIELD:
                    hasMagnetic = true;
                    // Cloned because the listener does not own the event, whose values array may
                    // be reused.
                    magneticValues = event.values.clone();
                    break;
                case Sensor.TYPE_ACCELEROMETER:
                    hasAccel = true;
                    accelValues = event.values.clone();
                    break;
            }

            timestamp = event.timestamp;

            if (!hasAccel) {
                // no need to to analyse anything until we have accel
                return;
            }

            x = accelValues[0];
            y = accelValues[1];
            z = accelValues[2];

            // The first accelerometer sample only seeds the baselines and last-fire times, with
            // lastCheck 0 marking the not-yet-seeded state.
            if (lastCheck == 0) {
                lastCheck = timestamp;
                lastShakeTime = timestamp;
                lastTiltTime = timestamp;
                lastHeadingTime = timestamp;
                lastX = x;
                lastY = y;
                lastZ = z;
                return;
            }

            // event timestamps are in nanoseconds
            elapsed = timestamp - lastCheck;

            // Analysis runs only when over 100 ms have passed since the last analysed sample;
            // events in between only refresh x, y and z.
            if (elapsed / 1000000 > 100) {

                // Example: baseline (0, 0, 9.8) and reading (16, 10, 9.8) give force 26, above the
                // default 25; (15, 10, 9.8) gives 25 and does not count, as the comparison is
                // strict.
                shakeForce = Math.abs(x + y + z - lastX - lastY - lastZ);
                if (Float.compare(shakeForce, shakeThreshold) > 0) {
                    Logger.d("shake force " + shakeForce);
                    if (((timestamp - lastShakeTime) / 1000000) >= shakeIntervalMs) {
                        Logger.d("shake interval " + ((timestamp - lastShakeTime) / 1000000));
                        callback.onShake(shakeForce);
                    }
                    // Updated on every over-threshold reading, fired or not, so continuous shaking
                    // keeps the gap under shakeIntervalMs and holds back further callbacks until
                    // it pauses.
                    lastShakeTime = timestamp;
                }

                // Baselines move with every analysed sample, so shake measures change over about
                // 100 ms, not from rest.
                lastX = x;
                lastY = y;
                lastZ = z;
                lastCheck = timestamp;

                // Example: x = -5, y = 1 gives a gap of 4, above 2; |x| is larger and x is
                // negative, so RIGHT fires. Equal |x| and |y| never pass, and lastTiltTime moves
                // only when a tilt is reported.
                if (Float.compare(Math.abs(Math.abs(x) - Math.abs(y)), tiltThreshold) > 0) {
                    if (((timestamp - lastTiltTime) / 1000000) >= tiltIntervalMs) {
                        // Right or left?
                        if (Math.abs(x) > Math.abs(y)) {

                            if (x < 0) {
                                callback.tilt("RIGHT", x, y, z);
                            } else if (x > 0) {
                                callback.tilt("LEFT", x, y, z);
                            }
                        } else {
                            // top or bottom
                            if (y < 0) {
                                callback.tilt("TOP", x, y, z);
                            } else if (y > 0) {
                                callback.tilt("BOTTOM", x, y, z);
                            }
                        }
                        lastTiltTime = timestamp;
                    }
                }

                // Needs a fresh reading from both sensors; clearing both flags makes later events
                // return early until a new accelerometer reading arrives, and heading waits for a
                // new magnetometer reading too.
                if ((hasAccel && hasMagnetic && (timestamp - lastHeadingTime) / 1000000 >= headingIntervalMs)) {
                    hasAccel = false;
                    hasMagnetic = false;
                    float R[] = new float[9];
                    float I[] = new float[9];
                    // getRotationMatrix returns false when the readings cannot define an
                    // orientation, such as in free fall; no heading is sent then but the interval
                    // still restarts.
                    boolean canDetect = SensorManager.getRotationMatrix(R, I, accelValues, magneticValues);

                    if (canDetect) {
                        orientation = new float[3];
                        SensorManager.getOrientation(R, orientation);
                        // orientation[0] is the azimuth in radians.
                        callback.onHeadingChange(orientation[0]);
                    }

                    lastHeadingTime = timestamp;
                }
            }
        }
    };

    /**
     * Method to start linsteners
     */
    public void startListening(Context context, MRAIDExtensionCallback callback) {
        // Without an accelerometer nothing is registered, listening keeps its old value and the
        // callback is not stored.
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        // find the accelerometer
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);

        if (sensors.size() > 0) {
            Sensor accelerometer = sensors.get(0);
            // listening reflects only the accelerometer registration; the magnetometer is optional
            // and only enables heading updates.
            listening = sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
            sensors = sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
            if (sensors.size() > 0) {
                Logger.d("Magnetic sensors found");
                Sensor magneticField = sensors.get(0);
                sensorManager.registerListener(sensorListener, magneticField, SensorManager.SENSOR_DELAY_GAME);
            } else {
                Logger.d("Magnetic sensors not found");
            }
            this.callback = callback;
        }

    }

    /**
     * Check is sensor listener alive
     */
    public boolean isListening() {
        return listening;
    }

    public boolean isAccelerometerAvailable(Context context) {

        // Also primes the magnetometer cache as a side effect.
        if (hasAccelerometer == null) {
            if (context != null) {
                sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                hasAccelerometer = (sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).size() > 0);
            } else {
                hasAccelerometer = false;
            }
        }
        isMagnetometerAvailable(context);
        return hasAccelerometer;
    }

    /**
     * Method to stop linsteners
     */
    public void stopListening() {
        // unregisterListener with only the listener removes it from every sensor it was registered
        // with.
        listening = false;
        try {
            if (sensorManager != null && sensorListener != null) {
                sensorManager.unregisterListener(sensorListener);
            }
        } catch (Exception e) {
            Logger.printStackTrace(e.getMessage(), e);
        }
    }

    public void setHeadingIntervalMs(int headingIntervalMs) {
        this.headingIntervalMs = headingIntervalMs;
    }

    public boolean isMagnetometerAvailable(Context context) {

        if (hasMagnetometer == null) {
            if (context != null) {
                sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                hasMagnetometer = (sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD).size() > 0);
            } else {
                hasMagnetometer = false;
            }
        }
        return hasMagnetometer;
    }


}
