package com.tellalin.app.pokktsdk.callbacks;

import android.content.Context;

/** Result of a BaseTask, delivered on the main thread. */
public interface TaskCallback {
    void onSuccess(Context context, String[] resultData);

    void onFailure(Context context, String[] resultData);
}
