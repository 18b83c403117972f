package com.tellalin.sdk.models;

import android.content.Context;

import com.tellalin.app.pokktsdk.util.FileUtils;
import com.tellalin.app.pokktsdk.util.HashUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** An icon shown over the video that opens a link and fires click trackers. */
public class ExtraAction implements Serializable {
    private String action;
    private String icon;
    private String offerId;
    private final List<String> clickTrackers = new ArrayList<String>();

    public void setAction(String action) {
        this.action = action;
    }

    public String getActionUrl() {
        return action;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getImageUrl() {
        return icon;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public String getOfferId() {
        return offerId;
    }

    public List<String> getClickTrackers() {
        return clickTrackers;
    }

    public List<String> getTrackers() {
        return clickTrackers;
    }

    /** Where the icon is cached in the given cache folder. */
    public String getLocalImagePath(Context context, String directory, String networkName) throws Exception {
        return FileUtils.getDirectoryPath(context, directory) + "/TELLALIN_" + FileUtils.encodeName(networkName)
                + "_" + HashUtil.md5(icon) + FileUtils.getExtension(icon);
    }
}
