/*
 * Pairs a VPAID view, which loads a creative with or without a base URL and can finish itself,
 * with a presenter that adds nothing to BasePresenter.
 */
package com.tellalin.sdk.userinterface.presenter;

public interface VpaidContract {
    public interface VpaidContractView extends CardLifecycle<VpaidContractPresenter> {
        void loadCreativeWithBase(String baseUrl, String creative);

        void loadCreative(String creative);

        void finishView();
    }

    public interface VpaidContractPresenter extends BasePresenter {
    }
}
