// Stand-in for the 360 renderer's pick ray (see MDVRLibrary): the direction of a tap, yaw/pitch in degrees.
package com.tellalin.md360director.vrlib.model;

public class MDRay {
    private final double yaw, pitch;

    public MDRay(double yaw, double pitch) {
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public double getYaw() {
        return yaw;
    }

    public double getPitch() {
        return pitch;
    }
}
