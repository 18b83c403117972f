/*
 * Contract for image card views: shared card lifecycle plus bitmap display and progress toggling.
 */
package com.tellalin.sdk.userinterface.presenter;

import android.graphics.Bitmap;

public interface CardContracts {

    interface ImageCardView extends CardLifecycle<Object> {

        void showImage(Bitmap bitmap);

        void setProgressVisible(boolean visible);

    }

}
