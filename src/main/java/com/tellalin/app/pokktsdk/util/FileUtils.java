package com.tellalin.app.pokktsdk.util;

import android.content.Context;

import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.models.adcampaign.AdCampaign;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Cache folders (relative to the app's files dir) and file helpers. */
public class FileUtils {

    public static String getVideoDirectory(String appId) {
        return "tellalin/" + encodeName(appId) + "/videos";
    }

    public static String getVideoCacheDir(String appId) {
        return getVideoDirectory(appId);
    }

    public static String getPlayableDirectory(String appId) {
        return "tellalin/" + encodeName(appId) + "/playables";
    }

    public static String getActionCacheDir(String appId) {
        return "tellalin/" + encodeName(appId) + "/actions";
    }

    /** Absolute path of a cache folder; the folder is created if missing. */
    public static String getDirectoryPath(Context context, String directory) {
        File dir = new File(context.getFilesDir(), directory);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static List<String> getFileNames(Context context, String directory) {
        String[] names = new File(getDirectoryPath(context, directory)).list();
        return names == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(names));
    }

    public static boolean deleteFile(File file) {
        return file != null && file.exists() && file.delete();
    }

    public static boolean isVideoCached(Context context, AdCampaign campaign, AdNetworkInfo networkInfo) {
        try {
            String path = campaign.getVideoUrl(context,
                    getVideoCacheDir(AdManager.getInstance().getApplicationId()), networkInfo.getName());
            return StringUtils.isNotEmpty(path) && new File(path).exists();
        } catch (Exception e) {
            return false;
        }
    }

    /** A file-name-safe form of the text. */
    public static String encodeName(String name) {
        return String.valueOf(name).replaceAll("[^A-Za-z0-9._-]", "_");
    }

    /** The extension of the URL's file name with its dot ("" if none), query and fragment ignored. */
    public static String getExtension(String url) {
        String path = String.valueOf(url).split("[?#]")[0];
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }
}
