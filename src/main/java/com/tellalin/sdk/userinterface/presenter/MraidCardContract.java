package com.tellalin.sdk.userinterface.presenter;

/**
 * Same nested types as CardPresenter (member interfaces are inherited)
 */

public interface MraidCardContract extends CardPresenter {
}
