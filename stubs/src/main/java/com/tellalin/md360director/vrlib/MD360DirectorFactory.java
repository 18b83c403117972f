// Stand-in for the 360 renderer's camera factory (see MDVRLibrary): one camera per eye.
package com.tellalin.md360director.vrlib;

public abstract class MD360DirectorFactory {
    public abstract MD360Director createDirector(int index);
}
