package com.tellalin.igaservice;

/** A game's own in-game asset service; replaces the built-in one while set. */
public interface IGAServiceProvider {
    void fetchAssets(String igaJson);

    void trackFUClick(int clickType, String assetType);

    void updateIGAData(String igaData);
}
