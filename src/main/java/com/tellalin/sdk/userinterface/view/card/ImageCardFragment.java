/*
 * Shows an image card inside the ad activity and leaves its logic to ImageCardPresenter.
 * onCreateView reads the start-card flag, builds the presenter, and keeps the image view, close
 * button and progress bar from the layout the presenter creates. onViewCreated, which Android
 * calls afterwards, wires clicks to the presenter and starts the load. The presenter drives the
 * view back through showImage, setProgressVisible, setVisible and dismissCard, and the last two
 * report to the hosting TellalinAdActivity as the start or end card type.
 */
package com.tellalin.sdk.userinterface.view.card;

import android.app.Fragment;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.tellalin.sdk.userinterface.presenter.CardContracts;
import com.tellalin.sdk.userinterface.presenter.CardLifecycle;
import com.tellalin.sdk.userinterface.presenter.ImageCardPresenter;
import com.tellalin.sdk.userinterface.presenter.activity.TellalinAdActivity;
import com.tellalin.sdk.userinterface.view.layout.TellalinImageLayout;

public class ImageCardFragment extends Fragment implements View.OnClickListener,
        CardContracts.ImageCardView {
	private ImageButton closeButton;
	private ProgressBar progressBar;
	private ImageView imageView;
	private Context context;
	private ImageCardPresenter presenter;
	/**
	 * Set from the arguments in onCreateView; picks the START or END card type for the activity
	 * callbacks and decides whether the orientation request is cleared.
	 */
	private boolean startCard;

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (getActivity() != null) {
			// End cards clear the requested orientation so the device rotation applies again; a
			// start card keeps whatever orientation the activity set.
			if (!startCard) {
				getActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
			imageView.setOnClickListener(this);
			closeButton.setOnClickListener(this);
			presenter.loadImageCard();
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		// Arguments must be supplied, since getArguments() returns null otherwise and this line
		// throws; a missing key reads as false, meaning an end card.
		startCard = getArguments().getBoolean("is_card_type_start");
		presenter = new ImageCardPresenter(context, startCard, this);
		TellalinImageLayout layout = (TellalinImageLayout) presenter.createView();
		imageView = layout.getTellalinImgViewAd();
		closeButton = layout.getTellalinImgBtnClose();
		progressBar = layout.getTellalinProgressBar();
		return layout;
	}

	public void releasePresenter() {
		presenter.onCloseRequested();
	}

	@Override
	public void onClose() {

	}

	@Override
	public void onCardLoaded() {

	}

	@Override
	public void onGratified() {

	}

	@Override
	public void showImage(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}

	@Override
	public void onPause() {
		super.onPause();
		presenter.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		presenter.onResume();
	}

	@Override
	public void onClick(View v) {
		presenter.onClick(v);
	}

	/**
	 * While loading, only the close button is hidden and the image view keeps its visibility; once
	 * loading ends the image view is forced visible too.
	 */
	@Override
	public void setProgressVisible(boolean visible) {
		if (visible) {
			closeButton.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
			closeButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The host must be a TellalinAdActivity or the cast throws ClassCastException; a detached
	 * fragment ignores the call.
	 */
	@Override
	public void setVisible(boolean visible) {
		if (getActivity() != null) {
			if (startCard) {
				((TellalinAdActivity) getActivity()).setCardVisible(
						CardLifecycle.CardType.AD_TYPE_START_CARD, visible);
			} else {
				((TellalinAdActivity) getActivity()).setCardVisible(
						CardLifecycle.CardType.AD_TYPE_END_CARD, visible);
			}
		}
	}

	@Override
	public void dismissCard() {
		if (getActivity() != null) {
			if (startCard) {
				((TellalinAdActivity) getActivity())
						.dismissCard(CardLifecycle.CardType.AD_TYPE_START_CARD);
			} else {
				((TellalinAdActivity) getActivity())
						.dismissCard(CardLifecycle.CardType.AD_TYPE_END_CARD);
			}
		}
	}

	@Override
	public void onCardShown() {
	}
}
