// Stand-in for the 360 renderer's camera (see MDVRLibrary): eye at the origin, looking down -Z.
package com.tellalin.md360director.vrlib;

public class MD360Director {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public MD360Director build() {
            return new MD360Director();
        }
    }
}
