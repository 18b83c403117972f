// Stand-in for the 360 renderer's hotspot builder (see MDVRLibrary): size, bitmap source, place, tap handler.
package com.tellalin.md360director.vrlib.model;

import com.tellalin.md360director.vrlib.MDVRLibrary;

public class MDHotspotBuilder {
    public float width, height;
    public MDVRLibrary.IBitmapProvider provider;
    public MDPosition position;
    public MDVRLibrary.ITouchPickListener clickListener;

    public static MDHotspotBuilder create() {
        return new MDHotspotBuilder();
    }

    public MDHotspotBuilder size(float width, float height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public MDHotspotBuilder provider(MDVRLibrary.IBitmapProvider provider) {
        this.provider = provider;
        return this;
    }

    public MDHotspotBuilder position(MDPosition position) {
        this.position = position;
        return this;
    }

    public MDHotspotBuilder listenClick(MDVRLibrary.ITouchPickListener listener) {
        this.clickListener = listener;
        return this;
    }
}
