package com.tellalin.sdk.userinterface.presenter;

/**
 * Host events every card presenter handles.
 */
public interface CardListener {

    void onPause();

    void onResume();

    void onCloseRequested();
}
