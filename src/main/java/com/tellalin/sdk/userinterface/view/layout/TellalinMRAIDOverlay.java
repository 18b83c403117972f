package com.tellalin.sdk.userinterface.view.layout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.tellalin.sdk.userinterface.presenter.MraidPresenter;

/**
 * MRAID creative shown over the video: fetched from the campaign's overlay URL into an MraidPresenter's view.
 */
public class TellalinMRAIDOverlay extends FrameLayout {

    private MraidPresenter mraid;
    private MraidPresenter.MraidListener listener;

    public TellalinMRAIDOverlay(Context context) {
        super(context);
    }

    public void setMraidListener(MraidPresenter.MraidListener listener) {
        this.listener = listener;
        if (mraid != null) {
            mraid.setListener(listener);
        }
    }

    /** Fetches the creative at url and loads it with the given base URL. */
    public void loadCreative(String url, String baseUrl) {
        if (mraid == null) {
            mraid = new MraidPresenter(getContext(), false);
            mraid.setListener(listener);
            addView(mraid.getView(), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mraid.fetchCreative(url, baseUrl);
    }

    public void pauseCreative() {
        WebView webView = findWebView(this);
        if (webView != null) {
            webView.onPause();
        }
        setVisibility(View.GONE);
    }

    public void releaseCreative() {
        if (mraid != null) {
            mraid.release();
            mraid = null;
        }
        removeAllViews();
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
