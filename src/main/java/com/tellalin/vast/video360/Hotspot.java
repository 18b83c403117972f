package com.tellalin.vast.video360;

import java.io.Serializable;

/** A 360° video hotspot: an icon at a pixel place of the video, opening clickUrl when hit. */
public class Hotspot implements Serializable {

    private final String clickUrl;
    private final double pixelX, pixelY;
    private final String iconUrl;

    public Hotspot(String clickUrl, double pixelX, double pixelY, String iconUrl) {
        this.clickUrl = clickUrl;
        this.pixelX = pixelX;
        this.pixelY = pixelY;
        this.iconUrl = iconUrl;
    }

    public String getImageUrl() { return iconUrl; }

    /** The click target (carried as the hotspot's text to the 360° view). */
    public String getText() { return clickUrl; }

    public double getPositionX() { return pixelX; }

    public double getPositionY() { return pixelY; }

    @Override
    public String toString() {
        return "Hotspot{" + clickUrl + " @" + pixelX + "," + pixelY + " icon=" + iconUrl + "}";
    }
}
