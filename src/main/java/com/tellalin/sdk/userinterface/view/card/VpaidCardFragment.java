/*
 * Shows a VPAID creative in a WebView taken from the layout that VpaidPresenter creates.
 * onCreateView makes the window fullscreen and hardware-accelerated and builds the presenter.
 * onViewCreated installs the WebView clients and only then asks the presenter to load the
 * creative, which comes back through loadCreative or loadCreativeWithBase. When a page finishes
 * loading the spinner is hidden, and tapped links that the presenter should handle are taken away
 * from the WebView. Gratification, visibility and dismissal go to TellalinAdActivity as
 * AD_TYPE_TELLALIN, while pause, resume and destroy are passed to the WebView.
 */
package com.tellalin.sdk.userinterface.view.card;

import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.tellalin.app.pokktsdk.exceptions.TellalinException;
import com.tellalin.app.pokktsdk.util.StringUtils;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.userinterface.presenter.CardLifecycle;
import com.tellalin.sdk.userinterface.presenter.VpaidContract;
import com.tellalin.sdk.userinterface.presenter.VpaidPresenter;
import com.tellalin.sdk.userinterface.presenter.activity.TellalinAdActivity;
import com.tellalin.sdk.userinterface.view.layout.TellalinVPAIDLayout;

import java.nio.charset.StandardCharsets;

public class VpaidCardFragment extends Fragment implements
		VpaidContract.VpaidContractView {
	private WebView webView;
	private Context context;
	private VpaidPresenter presenter;
	private ProgressBar progressBar;

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Clients must be in place before loading starts, or onPageFinished could be missed and
		// the spinner would stay up.
		setupWebViewClients();
		presenter.loadCreative();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		// Hardware acceleration is requested only above API 10, while fullscreen is set on every
		// version.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			getActivity()
					.getWindow()
					.setFlags(
							WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
							WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		getActivity().getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		presenter = new VpaidPresenter(context, this);
		TellalinVPAIDLayout layout = (TellalinVPAIDLayout) presenter
				.createView(context);
		webView = layout.getWebViewVPAID();
		progressBar = layout.getProgressBar();
		return layout;
	}

	private void setupWebViewClients() {
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				hideLoading(false);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.i("Handle VPAID card click url" + url);
				boolean handled = false;
				try {
					// Returning true stops the WebView from loading the URL itself. URLs that
					// StringUtils rejects, or whose check throws TellalinException, return false
					// and load in the WebView.
					if (StringUtils.shouldHandleUrl(url)) {
						handled = true;
						presenter.handleUrl(url);
					}
				} catch (TellalinException e) {
					Logger.printStackTrace(e.getMessage(), e);
				}
				return handled;
			}

		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				Logger.d("FROM JS Console :: "
						+ consoleMessage.message());
				// Returning true marks the message as handled, so the WebView does nothing further
				// with it.
				return true;
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
									 JsResult result) {
				Logger.d("FROM JS Console :: " + message);
				// Confirming releases the script waiting on the alert, and returning true means
				// the WebView shows no dialog.
				result.confirm();
				return true;
			}
		});
	}

	@Override
	public void onCardLoaded() {

	}

	@Override
	public void onClose() {

	}

	@Override
	public void onGratified() {
		if (getActivity() != null) {
			((TellalinAdActivity) getActivity())
					.onCardGratified(CardLifecycle.CardType.AD_TYPE_TELLALIN);
		}
	}

	@Override
	public void finishView() {
		// WebView.onPause exists only from API 11 (Honeycomb) on, hence this check here and in
		// onPause and onResume.
		if (webView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.onPause();
			webView.loadData("", "text/html", "UTF-8");
		}

	}

	public void reloadPresenter() {
		presenter.onCloseRequested();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			// Destroyed after super.onDestroy and then set to null, so later calls guarded by
			// webView != null do nothing.
			webView.destroy();
			webView = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (webView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (webView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.onResume();
		}
	}

	@Override
	public void loadCreative(String creative) {
		try {
			// The HTML is passed Base64-encoded so characters such as '#' and '%' are not read as
			// URL syntax by loadData. Any failure, including a null creative, is logged and the
			// page stays as it was.
			webView.loadData(Base64.encodeToString(creative.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP),
					"text/html; charset=utf-8", "base64");
		} catch (Throwable th) {
			Logger.printStackTrace(th);
		}
	}

	@Override
	public void loadCreativeWithBase(String baseUrl, String creative) {
		try {
			// The base URL lets relative links and resources in the creative resolve against it.
			webView.loadDataWithBaseURL(baseUrl, creative, "text/html",
					"UTF-8", "");
		} catch (Throwable th) {
			Logger.printStackTrace(th);
		}
	}

	/**
	 * Called from onPageFinished to remove the spinner once the page has loaded.
	 */
	public void hideLoading(boolean progressBarCancellable) {
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void setVisible(boolean visible) {
		// The host must be a TellalinAdActivity; a detached fragment skips the call.
		if (getActivity() != null) {
			((TellalinAdActivity) getActivity()).setCardVisible(
					CardLifecycle.CardType.AD_TYPE_TELLALIN, visible);
		}
	}

	@Override
	public void dismissCard() {
		if (getActivity() != null) {
			((TellalinAdActivity) getActivity())
					.dismissCard(CardLifecycle.CardType.AD_TYPE_TELLALIN);
		}
	}

	@Override
	public void onCardShown() {
	}
}
