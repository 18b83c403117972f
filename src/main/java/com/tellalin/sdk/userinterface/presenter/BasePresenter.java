package com.tellalin.sdk.userinterface.presenter;

/**
 * Marker for the presenters of the video and VPAID contracts.
 */
public interface BasePresenter {
}
