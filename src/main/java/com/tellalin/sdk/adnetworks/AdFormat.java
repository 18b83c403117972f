package com.tellalin.sdk.adnetworks;

/** Ad formats; the value is what the network list and Unity payloads carry. */
public enum AdFormat {
    VIDEO(1), INTERSTITIAL(2), BANNER(3), BRANDING(4);

    private final int value;

    AdFormat(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
