package com.tellalin.sdk.iga;

/** One in-game ad slot: its fixed size and kind, and what the last load gave it. */
public class IgaAsset {

    public String containerType;
    public int width, height;
    /** 1 = full unit, 2 = in-game texture */
    public int igaType;

    public String offerId = "";
    public String path = "";
    public String iconPath = "";
    public String clickUrl = "";
    public String clickTracker1 = "";
    public String clickTracker2 = "";
    public String errorMessage = "";

    public static IgaAsset create(String containerType, int width, int height, int igaType) {
        IgaAsset asset = new IgaAsset();
        asset.containerType = containerType;
        asset.width = width;
        asset.height = height;
        asset.igaType = igaType;
        return asset;
    }
}
