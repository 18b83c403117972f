/*
 * Tracks with the accelerometer whether the device stays in the orientation it had when tracking
 * began, and reports the result to a PositionCallback at most once per second. start() registers
 * for accelerometer events; while no callback is set, each interval refreshes a baseline from
 * averaged readings. onAction() sets the callback and fixes the display rotation, after which each
 * interval compares the current angle (azimuth in landscape, pitch in portrait) with the baseline
 * mapped into that rotation. A long enough out-of-position stretch resets tracking so later checks
 * pass, until onClose() clears state and unregisters.
 */
package com.tellalin.sdk.orientation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

import com.tellalin.app.pokktsdk.util.TellalinStorage;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.userinterface.card.ImageCardListener;

public class DevicePosition implements SensorEventListener, ImageCardListener {
    /**
     * Created lazily by getInstance; start() must run before onClose or any check, since they use
     * the context and sensorManager it sets.
     */
    private static DevicePosition instance = null;
    /**
     * Static, and incremented before each processSample call, so the averages there never divide
     * by zero, even right after resetTracking sets it to 0.
     */
    private static long eventCount = 0;
    private SensorManager sensorManager;
    private Sensor sensor;

    private long lastSampleTime;
    /**
     * Samples arrive more often than this; baseline updates and position checks run at most once
     * per interval.
     */
    private int sampleIntervalMs = 1000; // in milliseconds

    private long now;
    private long lastResetTime;
    /**
     * Replaced in start() by the stored pause duration multiplied by 1000.
     */
    private int resetIntervalMs = 120000; // 2 minutes in milliseconds


    // Data arrays
    private float[] accelValues = new float[3];

    private AxisOffsets offsets = new AxisOffsets();

    /**
     * Stays -1 until start() reads the display; with -1 no case in computeOrientedAngle matches,
     * so the mapped x and y stay 0.
     */
    private int startRotation = -1;
    private float lastX = 0, lastY = 0;
    private float curX = 0, curY = 0, curZ = 0;

    /**
     * Running sums of absolute readings since the last reset; dividing them by eventCount gives
     * the baseline averages.
     */
    double sumX, sumY, sumZ;

    private double azimuth;
    private double altAzimuth = 0;

    private double pitch;
    private double altPitch = 0;
    /**
     * Captured while no callback is set: x and y are rounded means of absolute values, so they
     * carry no sign, while z is the latest raw reading.
     */
    double baselineX;
    double baselineY;
    double baselineZ;

    private PositionCallback callback;
    public static ImageCardListener sharedHandler;
    Context context;
    /**
     * Fixed by onAction: 0 or 180 selects the pitch-based portrait checks, 90 or 270 the
     * azimuth-based landscape checks, and the -1 set by onClose makes every check fail.
     */
    int displayRotation;
    /**
     * Once resetTracking sets this, isDeviceInPosition returns true on every interval until
     * onClose clears it.
     */
    boolean resetEnabled = false;

    private DevicePosition() {

    }

    /**
     * Checks in order: a prior reset, then closeness to the baseline angle, then the full facing
     * check if x or y rounds to a nonzero reading. If x and y both round to 0, the result is
     * always out of position.
     */
    private boolean isDeviceInPosition(double currentAngle, double startAngle) {
        if (resetEnabled){
            Logger.d("DevicePosition = reset enabled");
            return true;
        }else if (isNearAverage(currentAngle, startAngle)){
            Logger.d("DevicePosition = close to average");
            return true;
        }else if (Math.abs(Math.round(curX)) > 0 || Math.abs(Math.round(curY)) > 0) {

            if (isFacingUser(false)) {

                Logger.d("DevicePosition = facing user");

                return true;
            }

        }else if (isDifferent(currentAngle(), startAngle)){
            Logger.d("DevicePosition = has become flat");

            return false;
        }

        return false;
    }

    private boolean isInAngleRange(double angle, double start, double end) {

        return isAngleBetween(angle, start, end);

    }

    /**
     * The live display rotation picks the AxisOffsets ranges; the sign of z picks the pitch range
     * in landscape and the azimuth range in portrait. An angle-only check tests just pitch in
     * landscape or just azimuth in portrait; otherwise both must match.
     */
    private boolean isFacingUser(boolean is_only_angle_check) {
        // Checks the current angles against the ranges for the current screen rotation
        int rotation =
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                        .getDefaultDisplay().getRotation();

        double loAz;
        double hiAz;
        double loPitch;
        double hiPitch;

        if (displayRotation == Surface.ROTATION_90 || displayRotation == Surface.ROTATION_270){

            switch (rotation) {

                case Surface.ROTATION_90:
                    if (curZ < 0) {
                        loPitch = offsets.rotation90PitchStartNegativeZ();
                        hiPitch = offsets.rotation90PitchEndNegativeZ();
                    } else {
                        loPitch = offsets.rotation90PitchStart();
                        hiPitch = offsets.rotation90PitchEnd();
                    }

                    loAz = offsets.rotation90AzimuthStart();
                    hiAz = offsets.rotation90AzimuthEnd();
                    break;
                case Surface.ROTATION_270:
                    if (curZ < 0) {
                        loPitch = offsets.rotation270PitchStartNegativeZ();
                        hiPitch = offsets.rotation270PitchEndNegativeZ();
                    } else {
                        loPitch = offsets.rotation270PitchStart();
                        hiPitch = offsets.rotation270PitchEnd();
                    }

                    loAz = offsets.rotation270AzimuthStart();
                    hiAz = offsets.rotation270AzimuthEnd();

                    break;
                // Reached when the live rotation has left the family fixed by onAction, e.g. fixed
                // at 90 and now 0. All bounds are then 0, and isAngleBetween(x, 0, 0) accepts only
                // exactly 0.
                default:
                    loPitch = 0;
                    hiPitch = 0;
                    loAz = 0;
                    hiAz = 0;
                    break;
            }

            if (is_only_angle_check){
                if (isInAngleRange(pitch, loPitch, hiPitch)) {
                    return true;
                }
            }else{
                if (isInAngleRange(azimuth, loAz, hiAz) && isInAngleRange(pitch, loPitch,
                        hiPitch)) {
                    return true;
                }
            }

        }else if (displayRotation == Surface.ROTATION_0 || displayRotation == Surface.ROTATION_180){

            switch (rotation) {
                case Surface.ROTATION_0:
                    if (curZ < 0) {
                        loAz = offsets.rotation0AzimuthStartNegativeZ();
                        hiAz = offsets.rotation0AzimuthEndNegativeZ();
                    } else {
                        loAz = offsets.rotation0AzimuthStart();
                        hiAz = offsets.rotation0AzimuthEnd();
                    }
                    loPitch = offsets.rotation0PitchStart();
                    hiPitch = offsets.rotation0PitchEnd();
                    break;
                case Surface.ROTATION_180:
                    if (curZ < 0) {
                        loAz = offsets.rotation180AzimuthStartNegativeZ();
                        hiAz = offsets.rotation180AzimuthEndNegativeZ();
                    } else {
                        loAz = offsets.rotation180AzimuthStart();
                        hiAz = offsets.rotation180AzimuthEnd();
                    }
                    loPitch = offsets.rotation180PitchStart();
                    hiPitch = offsets.rotation180PitchEnd();
                    break;
                default:
                    loAz = 0;
                    hiAz = 0;
                    loPitch = 0;
                    hiPitch = 0;
                    break;
            }
            if (is_only_angle_check){
                if (isAngleBetween(azimuth, loAz, hiAz)) {
                    return true;
                }
            }else {
                if (isInAngleRange(azimuth, loAz, hiAz) && isInAngleRange(pitch, loPitch,
                        hiPitch)) {
                    return true;
                }
            }

        }else{
            return false;
        }

        return false;
    }

    // Singleton pattern to ensure only one instance is created
    public static DevicePosition getInstance() {
        // Double-checked locking, so concurrent first calls still create one instance.
        if (instance == null) {
            synchronized (DevicePosition.class) {
                if (instance == null) {
                    instance = new DevicePosition();
                }
            }
        }
        return instance;
    }


    /**
     * Builds a window 30 degrees either side of startAngle, wrapped into 0..360 (c and d equal a
     * and b). For example, startAngle 10 gives a = 340 and b = 40. The angle must also pass the
     * angle-only facing check.
     */
    private boolean isNearAverage(double currentAngle, double startAngle) {

        double a, b, c, d;

        a = startAngle - 30;
        b = startAngle + 30;
        c = startAngle - 30;
        d = startAngle + 30;


        if (a < 0){
            a = a + 360;
        }else if(a > 360){
            a = a - 360;
        }

        if (b < 0){
            b = b + 360;
        }else if(b > 360){
            b = b - 360;
        }

        if (c < 0){
            c = c + 360;
        }else if(c > 360){
            c = c - 360;
        }

        if (d < 0){
            d = d + 360;
        }else if(d > 360){
            d = d - 360;
        }


        if (displayRotation == Surface.ROTATION_90 || displayRotation == Surface.ROTATION_270){

            return isInAngleRange(azimuth, a, b) && isFacingUser(true);
        }else if (displayRotation == Surface.ROTATION_0 || displayRotation == Surface.ROTATION_180){
            return isAngleBetween(pitch, c, d) && isFacingUser(true);
        }else {
            return false;
        }


    }

    /**
     * True when x lies on the arc of at most 180 degrees between a and b, ends included. temp is
     * the clockwise span from a to b; a span under 180 swaps the ends. Example: a 340, b 40 gives
     * span 60, which swaps to a 40, b 340, and since b > a the test becomes x >= 340 or x <= 40.
     */
    private boolean isAngleBetween(double x, double a, double b) {

        double t, temp;

        temp = ((((b - a) % 360) + 360) % 360);
        boolean judgement;

        if (!(temp >= 180)) {
            t = a;
            a = b;
            b = t;
        }

        if (b <= a) {
            judgement = (x >= b && x <= a);
        } else {
            judgement = (x >= b || x <= a);
        }

        return judgement;

    }

    /**
     * Angle of gravity in the x-z plane, in whole degrees from 0 to 359; ay is ignored. Lying flat
     * face up (x near 0, z near 9.8), atan2 gives ±180, which is stored as 180.
     */
    private double computeAzimuth(double ax, double ay, double az) {
        double rollRad;

        rollRad = Math.atan2(-ax, -az);
        double degrees = Math.round(Math.toDegrees(rollRad)); // Convert radians to degrees

        if (degrees < 0) {
            degrees += 360L;
        }
        return degrees;
    }

    /**
     * Every event updates the current angles and sums. Only after sampleIntervalMs does it either
     * refresh the baseline (no callback yet) or run the position check and notify.
     */
    private void processSample() {

        curX = accelValues[0];
        curY = accelValues[1];
        curZ = accelValues[2];

        sumX += Math.abs(curX);
        sumY += Math.abs(curY);
        sumZ += Math.abs(curZ);

        azimuth = computeAzimuth(curX, curY, curZ);
        pitch = computePitch(curY,curZ);


        if (now - lastSampleTime >= sampleIntervalMs) {

            if (callback == null){
                baselineX = Math.round(sumX/eventCount);
                baselineY = Math.round(sumY/eventCount);
                baselineZ = curZ;
            }else {
                // An in-position result restarts the reset timer, so only a continuous
                // out-of-position stretch of resetIntervalMs triggers resetTracking.
                if (isDeviceInPosition(currentAngle(), computeOrientedAngle())) {
                    callback.onInPosition();

                    lastResetTime = now;
                } else {
                    callback.onOutOfPosition();

                    if (now - lastResetTime >= resetIntervalMs) {
                        resetTracking();
                    }
                }
            }


            // Updated in both branches, so the next baseline update or check waits a full
            // interval.
            lastSampleTime = now;
            lastX = curX;
            lastY = curY;
        }
    }

    private boolean isDifferent(double x1, double x2) {

        if (displayRotation == Surface.ROTATION_90 || displayRotation == Surface.ROTATION_270){
            return x1 != x2;
        }else if (displayRotation == Surface.ROTATION_0 || displayRotation == Surface.ROTATION_180){
            return x1 != x2;
        }else {
            return false;
        }

    }

    /**
     * Produces the same kind of angle that computeOrientedAngle returns for the same
     * displayRotation, so the two can be compared; any other rotation gives 0.
     */
    private double currentAngle(){

        double majorAngle = 0;

        if (displayRotation == Surface.ROTATION_90 || displayRotation == Surface.ROTATION_270){
            majorAngle = computeAzimuth(curX, curY, curZ);
        }else if (displayRotation == Surface.ROTATION_0 || displayRotation == Surface.ROTATION_180){
            majorAngle = computePitch(curY, curZ);
        }

        return majorAngle;
    }

    /**
     * Angle of gravity in the y-z plane, in whole degrees from 0 to 359. Held upright in portrait
     * (y near 9.8, z near 0), atan2 gives -90, which is stored as 270.
     */
    private double computePitch(double ay, double az) {
        // Calculate pitch angle
        double pitchRad = Math.atan2(-ay, -az);
        double degrees = Math.round(Math.toDegrees(pitchRad)); // Convert radians to degrees

        if (degrees < 0) {
            degrees += 360L;
        }

        return degrees;
    }

    /**
     * Starts a fresh average and sets resetEnabled, which makes every later check pass until
     * onClose.
     */
    private void resetTracking() {
        sumX = 0;
        sumY = 0;
        sumZ = 0;
        eventCount = 0;
        resetEnabled = true;
        lastResetTime = now; // Reset the reset timer
    }

    /**
     * Maps the baseline x and y from the startRotation frame into the displayRotation frame by
     * swapping and negating axes; 0 and 180 share one table, and so do 90 and 270. For example,
     * start 0 with display 90 gives x = baselineY and y = -baselineX. The result is a pitch in
     * portrait or an azimuth in landscape.
     */
    private double computeOrientedAngle(){

        double oriented = 0;
        double x=0, y=0;
        switch (startRotation){

            case Surface.ROTATION_0:
                if (displayRotation == Surface.ROTATION_0){
                    x = baselineX;
                    y = baselineY;
                }else if (displayRotation == Surface.ROTATION_90){
                    x = baselineY;
                    y = -baselineX;
                }else if (displayRotation == Surface.ROTATION_180){
                    x = -baselineX;
                    y = -baselineY;
                }else if (displayRotation == Surface.ROTATION_270){
                    x = -baselineY;
                    y = baselineX;
                }
                break;
            case Surface.ROTATION_90:
                if (displayRotation == Surface.ROTATION_0){
                    x = baselineY;
                    y = baselineX;
                }else if (displayRotation == Surface.ROTATION_90){
                    x = baselineX;
                    y = -baselineY;
                }else if (displayRotation == Surface.ROTATION_180){
                    x = -baselineY;
                    y = -baselineX;
                }else if (displayRotation == Surface.ROTATION_270){
                    x = -baselineX;
                    y = baselineY;
                }
                break;
            case Surface.ROTATION_180:
                if (displayRotation == Surface.ROTATION_0){
                    x = baselineX;
                    y = baselineY;
                }else if (displayRotation == Surface.ROTATION_90){
                    x = baselineY;
                    y = -baselineX;
                }else if (displayRotation == Surface.ROTATION_180){
                    x = -baselineX;
                    y = -baselineY;
                }else if (displayRotation == Surface.ROTATION_270){
                    x = -baselineY;
                    y = baselineX;
                }
                break;
            case Surface.ROTATION_270:
                if (displayRotation == Surface.ROTATION_0){
                    x = baselineY;
                    y = baselineX;
                }else if (displayRotation == Surface.ROTATION_90){
                    x = baselineX;
                    y = -baselineY;
                }else if (displayRotation == Surface.ROTATION_180){
                    x = -baselineY;
                    y = -baselineX;
                }else if (displayRotation == Surface.ROTATION_270){
                    x = -baselineX;
                    y = baselineY;
                }
                break;
        }

        if (displayRotation == Surface.ROTATION_0 || displayRotation == Surface.ROTATION_180){
            oriented = computePitch(y, baselineZ);
            altAzimuth = computeAzimuth(x, y, baselineZ);
        }else{

            oriented = computeAzimuth(x, y, baselineZ);
            altPitch = computePitch(y, baselineZ);

        }


        return oriented;

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Handle accuracy changes if needed
    }

    /**
     * Saves the current rotation as the next startRotation and returns to baseline mode: with
     * callback null, later samples only rebuild the baseline. Because the listener is
     * unregistered, start() is needed to resume.
     */
    @Override
    public void onClose() {

        startRotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();

        displayRotation = -1;
        resetTracking();
        // Must come after resetTracking, which sets this flag to true.
        resetEnabled = false;
        callback = null;
        sensorManager.unregisterListener(this);
    }

    /**
     * Overrides the rotation captured by onAction, which changes the angle the checks compare.
     */
    @Override
    public void setDisplayRotation(int rotation) {
        displayRotation = rotation;
    }

    public void start(Context context){

        // Initialize the SensorManager

        this.context = context;
        // Publishes this instance as a static ImageCardListener so other code can call onAction,
        // setDisplayRotation and onClose on it.
        sharedHandler = this;

        lastResetTime = System.currentTimeMillis();
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        // Register the accelerometer sensor
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // For example, a stored duration of 30 gives 30000 ms.
        resetIntervalMs = TellalinStorage.getStore(context).getViewabilityPauseDuration() * 1000;
        if (sensorManager != null) {


            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

        startRotation =  ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();




    }

    /**
     * Setting the callback ends baseline collection. From the next interval, samples are checked
     * against the baseline as last computed, using the rotation read here.
     */
    @Override
    public void onAction(PositionCallback callback){

        this.callback = callback;
        displayRotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Sensor sensor = event.sensor;
        eventCount++;
        now = System.currentTimeMillis();
        switch (sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                // Copied so the stored reading stays fixed even if the event's array is reused.
                accelValues = event.values.clone();
                break;
        }
        // Process accelerometer data once it has been filled
        if (accelValues != null) {

            // accelValues starts as an array and is only replaced by copies, so this runs for
            // every event.
            processSample();
        }

    }
}
