package com.tellalin.sdk.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.tellalin.app.pokktsdk.util.TellalinStorage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads an image and decodes it; the callback gets the Bitmap on the UI thread. */
public class ImageDownloadTask extends AsyncTask<Void, Void, Bitmap> {

    public interface Callback {
        void onSuccess(Object result);
        void onFailure(String error);
    }

    private final Context context;
    private final String url;
    private final Callback callback;
    private String error;

    public ImageDownloadTask(Context context, String url, Callback callback) {
        this.context = context;
        this.url = url;
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        HttpURLConnection connection = null;
        try {
            int timeout = TellalinStorage.getStore(context).getHttpTimeout();
            connection = (HttpURLConnection) new URL(url.trim()).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            InputStream in = connection.getInputStream();
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) error = "not an image: " + url;
                return bitmap;
            } finally {
                in.close();
            }
        } catch (Exception e) {
            error = "image download failed: " + e;
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            callback.onSuccess(bitmap);
        } else {
            callback.onFailure(error);
        }
    }
}
