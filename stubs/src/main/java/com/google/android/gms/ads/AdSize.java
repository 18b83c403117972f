// Stand-in for AdMob's com.google.android.gms.ads.AdSize (ad service, not served by any registry).
// A banner size in dp; -1 means full width / a height chosen by the screen height (smart banner).
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize("BANNER", 320, 50);
    public static final AdSize SMART_BANNER = new AdSize("SMART_BANNER", -1, -1);

    final String name;
    final int width, height;

    private AdSize(String name, int width, int height) {
        this.name = name;
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return name;
    }
}
