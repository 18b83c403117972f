// Stand-in for the 360 renderer's hotspot (see MDVRLibrary): a quad of the builder's size placed
// DISTANCE units from the camera at the builder's position; a pick ray inside it hits it.
package com.tellalin.md360director.vrlib.plugins;

import android.graphics.Bitmap;

import com.tellalin.md360director.vrlib.model.MDHotspotBuilder;
import com.tellalin.md360director.vrlib.model.MDRay;
import com.tellalin.md360director.vrlib.texture.MD360BitmapTexture;

public class MDHotspotPlugin implements IMDHotspot {
    private static final double DISTANCE = 10;
    private final MDHotspotBuilder builder;
    private Bitmap bitmap;

    public MDHotspotPlugin(MDHotspotBuilder builder) {
        this.builder = builder;
        if (builder.provider != null) {
            builder.provider.onProvideBitmap(new MD360BitmapTexture.Callback() {
                @Override
                public void texture(Bitmap b) {
                    bitmap = b;
                }
            });
        }
    }

    public boolean hit(MDRay ray) {
        if (builder.position == null) {
            return false;
        }
        double halfYaw = Math.toDegrees(Math.atan(builder.width / 2 / DISTANCE));
        double halfPitch = Math.toDegrees(Math.atan(builder.height / 2 / DISTANCE));
        double dYaw = ((ray.getYaw() - builder.position.getYaw()) % 360 + 540) % 360 - 180;
        return Math.abs(dYaw) <= halfYaw && Math.abs(ray.getPitch() - builder.position.getPitch()) <= halfPitch;
    }

    public void onHit(MDRay ray) {
        if (builder.clickListener != null) {
            builder.clickListener.onHotspotHit(this, ray);
        }
    }
}
