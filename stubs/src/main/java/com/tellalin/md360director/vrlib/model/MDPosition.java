// Stand-in for the 360 renderer's placement (see MDVRLibrary): a pixel of the equirectangular frame
// turned into the yaw/pitch (degrees) at which it is seen from the centre of the sphere.
package com.tellalin.md360director.vrlib.model;

public class MDPosition {
    private double pixelX, pixelY;
    private double yaw, pitch;

    public static MDPosition newInstance() {
        return new MDPosition();
    }

    public MDPosition setPixelX(double x) {
        pixelX = x;
        return this;
    }

    public MDPosition setPixelY(double y) {
        pixelY = y;
        return this;
    }

    /** Frame width x height: x spans yaw -180..180, y spans pitch 90..-90. */
    public MDPosition calculateLookAt(double width, double height) {
        yaw = width > 0 ? pixelX / width * 360 - 180 : 0;
        pitch = height > 0 ? 90 - pixelY / height * 180 : 0;
        return this;
    }

    public double getYaw() {
        return yaw;
    }

    public double getPitch() {
        return pitch;
    }
}
