/*
 * Hosts either an MRAID card or an interstitial, chosen by the is_mraid_ad_type_card argument, and
 * hands its work to a presenter seen through CardPresenterActions. An MRAID card gets
 * MraidCardPresenter with 1 for a start card and 2 for an end card; otherwise
 * InterstitialPresenter is used. onCreateView builds the presenter and returns the layout it
 * creates, and onViewCreated then asks it to load content. Presenter callbacks report to
 * TellalinAdActivity as the START or END card for MRAID, and as AD_TYPE_TELLALIN for
 * interstitials.
 */
package com.tellalin.sdk.userinterface.view.card;

import android.app.Fragment;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tellalin.sdk.userinterface.presenter.CardLifecycle;
import com.tellalin.sdk.userinterface.presenter.CardPresenter;
import com.tellalin.sdk.userinterface.presenter.InterstitialPresenter;
import com.tellalin.sdk.userinterface.presenter.MraidCardPresenter;
import com.tellalin.sdk.userinterface.presenter.activity.TellalinAdActivity;
import com.tellalin.sdk.userinterface.view.layout.TellalinMRAIDViewLayout;

public class MraidCardFragment extends Fragment implements CardPresenter.CardViewCallbacks {
	private TellalinMRAIDViewLayout mraidLayout;
	private Context context;
	private CardPresenter.CardPresenterActions presenter;
	private boolean startCard;
	private boolean mraidAd;

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (getActivity() != null) {
			// Only an MRAID end card clears the requested orientation; start cards and
			// interstitials keep the activity's orientation.
			if (mraidAd) {
				if (!startCard) {
					getActivity().setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				}
			}
			presenter.loadContent();
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		Bundle argument = getArguments();
		startCard = argument.getBoolean("is_card_type_start");
		// Both flags read as false when absent, so a bundle without them yields an interstitial; a
		// null bundle throws at the first read.
		mraidAd = argument.getBoolean("is_mraid_ad_type_card");
		if (mraidAd) {
			if (startCard) {
				presenter = new MraidCardPresenter(context, 1, this);
			} else {
				presenter = new MraidCardPresenter(context, 2, this);
			}
		} else {
			presenter = new InterstitialPresenter(context, this);
		}
		mraidLayout = (TellalinMRAIDViewLayout) presenter.createView();
		return mraidLayout;
	}

	public void reloadPresenter() {
		presenter.onCloseRequested();
	}

	@Override
	public void onClose() {
	}

	@Override
	public void dismissCard() {
		if (getActivity() != null) {
			if (mraidAd) {
				if (startCard) {
					((TellalinAdActivity) getActivity())
							.dismissCard(CardLifecycle.CardType.AD_TYPE_START_CARD);
				} else {
					((TellalinAdActivity) getActivity())
							.dismissCard(CardLifecycle.CardType.AD_TYPE_END_CARD);
				}
			} else {
				((TellalinAdActivity) getActivity())
						.dismissCard(CardLifecycle.CardType.AD_TYPE_TELLALIN);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pause and resume reach only MraidCardPresenter; an InterstitialPresenter gets neither
		// call.
		if (presenter instanceof MraidCardPresenter) {
			presenter.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (presenter instanceof MraidCardPresenter) {
			presenter.onResume();
		}
	}

	@Override
	public void setVisible(boolean visible) {
		if (getActivity() != null) {
			if (mraidAd) {
				if (startCard) {
					((TellalinAdActivity) getActivity()).setCardVisible(
							CardLifecycle.CardType.AD_TYPE_START_CARD,
							visible);
				} else {
					((TellalinAdActivity) getActivity()).setCardVisible(
							CardLifecycle.CardType.AD_TYPE_END_CARD, visible);
				}
			} else {
				((TellalinAdActivity) getActivity()).setCardVisible(
						CardLifecycle.CardType.AD_TYPE_TELLALIN, visible);

			}
		}
	}

	@Override
	public void onGratified() {
		if (getActivity() != null) {
			// Only interstitials report gratification to the activity; for MRAID cards this
			// callback does nothing.
			if (presenter instanceof InterstitialPresenter) {
				((TellalinAdActivity) getActivity())
						.onCardGratified(CardLifecycle.CardType.AD_TYPE_TELLALIN);
			}
		}
	}

	@Override
	public void onCardLoaded() {

	}

	@Override
	public void onCardShown() {

	}

}
