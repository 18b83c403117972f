/*
 * Receives device events for MRAID extensions: connectivity changes, shakes, tilt direction with
 * axes, heading and location; @Keep stops shrinking tools from removing it.
 */
package com.tellalin.sdk.userinterface.presenter;

import android.location.Location;
import android.support.annotation.Keep;

@Keep
public interface MRAIDExtensionCallback {

    void onConnectionChange();

    void onShake(float force);

    void tilt(String direction, float x, float y, float z);

    void onHeadingChange(float value);

    void onLocationChange(Location location);

}
