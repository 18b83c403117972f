package com.tellalin.sdk.userinterface.presenter;

import android.view.View;

/**
 * Contract between the MRAID card view (MraidCardFragment) and its presenters
 */

public interface CardPresenter {

    interface CardViewCallbacks extends CardLifecycle<CardPresenterActions> {
    }

    interface CardPresenterActions extends CardListener {

        View createView();

        void loadContent();
    }
}
