package com.tellalin.sdk.userinterface.view.layout;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Video layout for 360 degree video: a GLSurfaceView for the renderer and a 360 badge.
 */
public class TellalinVideo360Layout extends TellalinVideoLayout {

    public TellalinVideo360Layout(Context context, double overlayRatio) {
        super(context, overlayRatio);
        imgIcon360 = new ImageView(context);
        imgIcon360.setImageResource(android.R.drawable.ic_menu_rotate);
        imgIcon360.setVisibility(View.GONE);
        addView(imgIcon360, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    @Override
    protected SurfaceView createVideoView(Context context) {
        return new GLSurfaceView(context);
    }
}
