/*
 * View-side callbacks for an ad card's show, visibility, load, close and gratification steps, plus
 * enums naming card click actions and card positions.
 */
package com.tellalin.sdk.userinterface.presenter;

/**
 * Callbacks shared by ad card views
 */

public interface CardLifecycle<T> {


    void onCardShown();

    void setVisible(boolean visible);

    void dismissCard();

    void onClose();

    void onCardLoaded();

    void onGratified();

    enum CardAction {ACTION_ADD_CALENDAR, ACTION_DIAL, ACTION_SMS, ACTION_MAIL_TO, ACTION_INTENT, ACTION_VIEW}

    enum CardType {AD_TYPE_START_CARD, AD_TYPE_TELLALIN, AD_TYPE_END_CARD}


}
