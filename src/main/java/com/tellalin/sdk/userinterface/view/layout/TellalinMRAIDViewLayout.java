package com.tellalin.sdk.userinterface.view.layout;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Root of an MRAID ad: AdView puts the MRAID WebView (and its close button) in it
 */

public class TellalinMRAIDViewLayout extends FrameLayout {

    public TellalinMRAIDViewLayout(Context context) {
        super(context);
    }
}
