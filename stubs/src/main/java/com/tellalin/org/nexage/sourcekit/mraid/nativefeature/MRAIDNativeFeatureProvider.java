// Stands in for the MRAID library (com.tellalin.org.nexage.sourcekit.mraid, not served by any registry):
// carries out the native features a creative asks for by starting their Intents.
package com.tellalin.org.nexage.sourcekit.mraid.nativefeature;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.util.Log;

import com.tellalin.org.nexage.sourcekit.mraid.internal.MRAIDNativeFeatureManager;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.time.OffsetDateTime;

public class MRAIDNativeFeatureProvider {

    private static final String TAG = "MRAID";
    private final Context context;
    private final MRAIDNativeFeatureManager manager;

    public MRAIDNativeFeatureProvider(Context context, MRAIDNativeFeatureManager manager) {
        this.context = context;
        this.manager = manager;
    }

    private void start(Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no activity for " + intent);
        }
    }

    public void callTel(String url) {
        if (manager.isTelSupported()) {
            start(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
        }
    }

    public void sendSms(String url) {
        if (manager.isSmsSupported()) {
            start(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
        }
    }

    public void sendMail(String url) {
        start(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
    }

    /** W3C calendar event JSON: description, location, summary, start, end (ISO 8601) */
    public void createCalendarEvent(String eventJSON) {
        if (!manager.isCalendarSupported()) {
            return;
        }
        try {
            JSONObject event = new JSONObject(eventJSON);
            Intent intent = new Intent(Intent.ACTION_INSERT).setType("vnd.android.cursor.item/event");
            intent.putExtra(CalendarContract.Events.TITLE, event.optString("summary", event.optString("description")));
            intent.putExtra(CalendarContract.Events.DESCRIPTION, event.optString("description"));
            intent.putExtra(CalendarContract.Events.EVENT_LOCATION, event.optString("location"));
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, OffsetDateTime.parse(event.getString("start")).toInstant().toEpochMilli());
            if (event.has("end")) {
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, OffsetDateTime.parse(event.getString("end")).toInstant().toEpochMilli());
            }
            start(intent);
        } catch (Exception e) {
            Log.w(TAG, "bad calendar event " + eventJSON, e);
        }
    }

    public void playVideo(String url) {
        start(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/*"));
    }

    public void playAudio(String url) {
        start(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "audio/*"));
    }

    public void openBrowser(String url) {
        String scheme = Uri.parse(url).getScheme();
        if ("market".equals(scheme) || "http".equals(scheme) || "https".equals(scheme)) {
            start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    public void openCamera() {
        start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
    }

    /** Opens the intent uri when something can handle it, else views url (when given) */
    public void openIntent(String uri, String url) {
        try {
            Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                start(intent);
                return;
            }
        } catch (URISyntaxException e) {
            Log.w(TAG, "bad intent " + uri);
        }
        if (url != null) {
            start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /** Downloads the picture into Pictures/img<time>.png and has the media scanner add it */
    public void storePicture(final String url) {
        if (!manager.isStorePictureSupported()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                File file = new File(dir, "img" + System.currentTimeMillis() + ".png");
                try (InputStream in = new URL(url).openStream()) {
                    dir.mkdirs();
                    try (OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
                } catch (Exception e) {
                    Log.w(TAG, "storePicture failed " + url, e);
                }
            }
        }).start();
    }
}
