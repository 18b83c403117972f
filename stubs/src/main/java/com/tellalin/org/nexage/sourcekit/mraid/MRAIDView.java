// Stands in for the MRAID library (com.tellalin.org.nexage.sourcekit.mraid, not served by any registry):
// the MRAID view. It loads the creative with a small mraid.js in a WebView, routes the creative's
// mraid://<command>?... requests (and tel/sms/mailto/intent/web links) to the listeners, and injects events.
package com.tellalin.org.nexage.sourcekit.mraid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tellalin.org.nexage.sourcekit.mraid.internal.MRAIDNativeFeatureManager;

import org.json.JSONArray;

import java.util.Arrays;

public class MRAIDView {

    public interface Listener {
        void mraidViewLoaded(MRAIDView view);

        void mraidViewClose(MRAIDView view);
    }

    private static final String MRAID_JS = "(function(){var L={},F=%s;"
            + "function cmd(c,p){var q=[];for(var k in p)q.push(k+'='+encodeURIComponent(p[k]));"
            + "window.location='mraid://'+c+(q.length?'?'+q.join('&'):'');}"
            + "var m=window.mraid={state:'loading',placementType:'%s',"
            + "getVersion:function(){return '2.0';},getState:function(){return m.state;},"
            + "getPlacementType:function(){return m.placementType;},isViewable:function(){return m.state=='default';},"
            + "supports:function(f){return F.indexOf(f)>=0;},"
            + "addEventListener:function(e,f){(L[e]=L[e]||[]).push(f);},"
            + "removeEventListener:function(e,f){var a=L[e]||[],i=a.indexOf(f);if(i>=0)a.splice(i,1);},"
            + "fireEvent:function(e){var a=(L[e]||[]).slice(),g=[].slice.call(arguments,1);for(var i=0;i<a.length;i++)a[i].apply(null,g);},"
            + "setState:function(s){m.state=s;m.fireEvent('stateChange',s);},"
            + "close:function(){cmd('close');},open:function(u){cmd('open',{url:u});},openCamera:function(){cmd('openCamera');},"
            + "createCalendarEvent:function(e){cmd('createCalendarEvent',{eventJSON:JSON.stringify(e)});}};"
            + "['callTel','sendSms','sendMail','openIntent','playAudio','playVideo','storePicture'].forEach(function(n){m[n]=function(u){cmd(n,{url:u});};});"
            + "['setShakeProperties','setTiltProperties','setHeadingProperties','setLocationProperties'].forEach(function(n){m[n]=function(p){cmd(n,p);};});"
            + "})();";

    private final Context context;
    private final WebView webView;
    private final boolean interstitial;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;
    private MRAIDNativeFeatureListener featureListener;
    private String state = "loading";

    @SuppressLint("SetJavaScriptEnabled")
    public MRAIDView(Context context, boolean interstitial) {
        this.context = context;
        this.interstitial = interstitial;
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if ("loading".equals(state)) {
                    state = "default";
                    injectJavaScript("mraid.setState('default');mraid.fireEvent('ready');");
                    if (listener != null) {
                        listener.mraidViewLoaded(MRAIDView.this);
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(url);
            }
        });
    }

    public WebView getWebView() {
        return webView;
    }

    public void load(String baseUrl, String html, String[] features, Listener listener, MRAIDNativeFeatureListener featureListener) {
        this.listener = listener;
        this.featureListener = featureListener;
        JSONArray supported = new JSONArray(new MRAIDNativeFeatureManager(context, Arrays.asList(features)).getSupportedNativeFeatures());
        String js = String.format(MRAID_JS, supported, interstitial ? "interstitial" : "inline");
        webView.loadDataWithBaseURL(baseUrl, "<script>" + js + "</script>" + html, "text/html", "UTF-8", null);
    }

    /** Runs JavaScript in the creative */
    public void injectJavaScript(final String js) {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(js, null);
            }
        });
    }

    /** Closes the ad (MRAID close): state hidden, then the listener's close. May be called from any thread. */
    public void close() {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                if (!"hidden".equals(state)) {
                    state = "hidden";
                    webView.evaluateJavascript("mraid.setState('hidden');", null);
                    if (listener != null) {
                        listener.mraidViewClose(MRAIDView.this);
                    }
                }
            }
        });
    }

    private void onMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    private boolean handleUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        MRAIDNativeFeatureListener l = featureListener;
        if (l == null || scheme == null) {
            return false;
        }
        switch (scheme) {
            case "mraid":
                command(uri.getHost(), uri, l);
                break;
            case "tel":
                l.mraidNativeFeatureCallTel(url);
                break;
            case "sms":
            case "smsto":
                l.mraidNativeFeatureSendSms(url);
                break;
            case "mailto":
                l.mraidNativeFeatureSendMail(url);
                break;
            case "intent":
                l.mraidNativeFeatureOpenIntent(url);
                break;
            default:
                l.mraidNativeFeatureOpenBrowser(url);
        }
        return true;
    }

    private void command(String name, Uri uri, MRAIDNativeFeatureListener l) {
        String url = uri.getQueryParameter("url");
        switch (String.valueOf(name)) {
            case "close": close(); break;
            case "open": l.mraidNativeFeatureOpenBrowser(url); break;
            case "callTel": l.mraidNativeFeatureCallTel(url); break;
            case "sendSms": l.mraidNativeFeatureSendSms(url); break;
            case "sendMail": l.mraidNativeFeatureSendMail(url); break;
            case "openIntent": l.mraidNativeFeatureOpenIntent(url); break;
            case "playAudio": l.mraidNativeFeaturePlayAudio(url); break;
            case "playVideo": l.mraidNativeFeaturePlayVideo(url); break;
            case "storePicture": l.mraidNativeFeatureStorePicture(url); break;
            case "openCamera": l.mraidNativeFeatureOpenCamera(); break;
            case "createCalendarEvent": l.mraidNativeFeatureCreateCalendarEvent(uri.getQueryParameter("eventJSON")); break;
            case "setShakeProperties": l.mraidNativeFeatureSetShakeProperties(num(uri, "intensity"), num(uri, "interval")); break;
            case "setTiltProperties": l.mraidNativeFeatureSetTiltProperties(num(uri, "interval"), num(uri, "sensibility")); break;
            case "setHeadingProperties": l.mraidNativeFeatureSetHeadingProperties(num(uri, "interval"), num(uri, "sensibility")); break;
            case "setLocationProperties": l.mraidNativeFeatureSetLocationProperties(num(uri, "interval"), num(uri, "distance")); break;
            default: break;
        }
    }

    private static double num(Uri uri, String name) {
        String value = uri.getQueryParameter(name);
        return value == null ? 0 : Double.parseDouble(value);
    }
}
