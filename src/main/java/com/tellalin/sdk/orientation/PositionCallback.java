package com.tellalin.sdk.orientation;

/**
 * Told by DevicePosition whether the device faces the user.
 */
public interface PositionCallback {

    void onInPosition();

    void onOutOfPosition();
}
