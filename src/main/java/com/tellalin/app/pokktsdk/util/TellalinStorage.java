package com.tellalin.app.pokktsdk.util;

import android.content.Context;

import com.tellalin.app.pokktsdk.model.Store;

public class TellalinStorage {

    public static Store getStore(Context context) {
        // Store keeps the first Context it is given: hand it the application's
        return Store.getInstance(context.getApplicationContext());
    }
}
