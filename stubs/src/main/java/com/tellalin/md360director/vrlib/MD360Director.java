// Stand-in for the 360 renderer's camera (see MDVRLibrary): eye at the origin, looking down -Z.
package com.tellalin.md360director.vrlib;

public class MD360Director {
    private final float eyeZ;

    private MD360Director(float eyeZ) {
        this.eyeZ = eyeZ;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private float eyeZ = 0f;

        public MD360Director build() {
            return new MD360Director(eyeZ);
        }
    }
}
