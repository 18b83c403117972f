package com.tellalin.sdk.net;

import android.content.Context;
import android.os.AsyncTask;

import com.tellalin.app.pokktsdk.util.TellalinStorage;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.http.HttpHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads url into {app files dir}/{subPath}/{fileName} (overwriting), reporting progress as a fraction 0..1
 * (when the size is known) and the absolute path of the file on success, on the UI thread.
 */
public class AssetDownloadTask extends AsyncTask<Void, Double, String> {

    public interface Listener<T> {
        void onProgress(double progress);
        void onSuccess(T t);
        void onFailure(String error);
    }

    private final Context context;
    private final String url, fileName, subPath;
    private final Listener<String> listener;
    private String error;

    public AssetDownloadTask(Context context, String url, String fileName, String subPath, Listener<String> listener) {
        this.context = context;
        this.url = url;
        this.fileName = fileName;
        this.subPath = subPath;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... voids) {
        HttpURLConnection connection = null;
        File part = null;
        try {
            File dir = new File(context.getFilesDir(), subPath);
            dir.mkdirs();
            File file = new File(dir, fileName);
            part = new File(dir, fileName + ".part");
            int timeout = TellalinStorage.getStore(context).getHttpTimeout();
            connection = (HttpURLConnection) new URL(url.trim()).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setInstanceFollowRedirects(true);
            int code = connection.getResponseCode();
            if (!HttpHelper.isSuccessCode(code)) {
                error = "download failed, response " + code;
                return null;
            }
            long total = connection.getContentLength();
            long done = 0;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) publishProgress((double) done / total);
                }
            } finally {
                out.close();
                in.close();
            }
            if (file.exists()) file.delete();
            if (!part.renameTo(file)) {
                error = "could not save " + file;
                return null;
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            Logger.printStackTrace("asset download failed: " + url, e);
            error = "download failed: " + e;
            if (part != null) part.delete();
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    @Override
    protected void onProgressUpdate(Double... values) {
        listener.onProgress(values[0]);
    }

    @Override
    protected void onPostExecute(String path) {
        if (path != null) {
            listener.onSuccess(path);
        } else {
            listener.onFailure(error);
        }
    }
}
