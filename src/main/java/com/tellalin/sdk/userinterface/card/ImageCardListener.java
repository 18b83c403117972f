/*
 * Callbacks an image card uses to report closing, a positioned action and display rotation.
 */
package com.tellalin.sdk.userinterface.card;

import com.tellalin.sdk.orientation.PositionCallback;

public interface ImageCardListener {

	void onClose();

	void onAction(PositionCallback callback);

	void setDisplayRotation(int rotation);

}
