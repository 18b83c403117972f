/*
 * Broadcast receiver that forwards connectivity-change broadcasts to an MRAID extension callback,
 * ignoring other actions and a null callback.
 */
package com.tellalin.sdk.userinterface.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.tellalin.sdk.debugging.Logger;

public class ConnectionReceiver extends BroadcastReceiver {

    private MRAIDExtensionCallback callback;

    public ConnectionReceiver(MRAIDExtensionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("Network change network");
        // Only the connectivity-change action reaches the callback, which gets no details of the
        // new network state.
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            if (callback != null) {
                callback.onConnectionChange();
            }
        }
    }

}
