package com.tellalin.sdk.userinterface.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * Full screen image card: the image, a close button and a progress bar, tagged for ImageCardPresenter.onClick
 */

public class TellalinImageLayout extends FrameLayout {

    private ImageView imgViewAd;
    private ImageButton imgBtnClose;
    private ProgressBar progressBar;

    public TellalinImageLayout(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        imgViewAd = new ImageView(context);
        imgViewAd.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imgViewAd.setTag("tellalin_tag_img_view_ad");
        addView(imgViewAd, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imgBtnClose = new ImageButton(context);
        imgBtnClose.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        imgBtnClose.setBackgroundColor(Color.TRANSPARENT);
        imgBtnClose.setTag("tellalin_tag_img_btn_close");
        addView(imgBtnClose, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        progressBar = new ProgressBar(context);
        progressBar.setTag("tellalin_tag_progress_bar");
        progressBar.setVisibility(View.GONE);
        addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public ImageView getTellalinImgViewAd() {
        return imgViewAd;
    }

    public ImageButton getTellalinImgBtnClose() {
        return imgBtnClose;
    }

    public ProgressBar getTellalinProgressBar() {
        return progressBar;
    }
}
