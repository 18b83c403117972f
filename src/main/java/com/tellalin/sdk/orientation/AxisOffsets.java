package com.tellalin.sdk.orientation;

/**
 * Angle windows (degrees, 0..360) in which a device held in a screen rotation faces the user.
 * Azimuth is atan2(-ax,-az) and pitch atan2(-ay,-az): upright portrait gives pitch 270, flat face-up gives 180.
 * The NegativeZ windows apply when the screen leans past vertical (z acceleration below 0).
 */
public class AxisOffsets {

    // landscape, top of the device on the left: upright azimuth 270, flat 180
    public double rotation90PitchStartNegativeZ() { return 315; }
    public double rotation90PitchEndNegativeZ() { return 45; }
    public double rotation90PitchStart() { return 135; }
    public double rotation90PitchEnd() { return 225; }
    public double rotation90AzimuthStart() { return 185; }
    public double rotation90AzimuthEnd() { return 300; }

    // landscape, top of the device on the right: upright azimuth 90, flat 180
    public double rotation270PitchStartNegativeZ() { return 315; }
    public double rotation270PitchEndNegativeZ() { return 45; }
    public double rotation270PitchStart() { return 135; }
    public double rotation270PitchEnd() { return 225; }
    public double rotation270AzimuthStart() { return 60; }
    public double rotation270AzimuthEnd() { return 175; }

    // portrait: upright pitch 270, flat 180
    public double rotation0AzimuthStartNegativeZ() { return 315; }
    public double rotation0AzimuthEndNegativeZ() { return 45; }
    public double rotation0AzimuthStart() { return 135; }
    public double rotation0AzimuthEnd() { return 225; }
    public double rotation0PitchStart() { return 185; }
    public double rotation0PitchEnd() { return 300; }

    // upside-down portrait: upright pitch 90, flat 180
    public double rotation180AzimuthStartNegativeZ() { return 315; }
    public double rotation180AzimuthEndNegativeZ() { return 45; }
    public double rotation180AzimuthStart() { return 135; }
    public double rotation180AzimuthEnd() { return 225; }
    public double rotation180PitchStart() { return 60; }
    public double rotation180PitchEnd() { return 175; }
}
