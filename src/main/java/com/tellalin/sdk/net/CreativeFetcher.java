package com.tellalin.sdk.net;

import android.content.Context;
import android.os.AsyncTask;

import com.tellalin.sdk.http.HttpHelper;

/** Fetches an HTML card creative; the callback is called on the UI thread. */
public class CreativeFetcher extends AsyncTask<Void, Void, String> {

    public interface Callback<T> {
        void onSuccess(T t);
        void onError(String error);
    }

    private final Context context;
    private final String url;
    private final Callback<String> callback;
    private String error;

    public CreativeFetcher(Context context, String url, Callback<String> callback) {
        this.context = context;
        this.url = url;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            return HttpHelper.httpGet(url, context);
        } catch (Exception e) {
            error = "creative fetch failed: " + e.getMessage();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String html) {
        if (html != null) {
            callback.onSuccess(html);
        } else {
            callback.onError(error);
        }
    }
}
