package com.tellalin.sdk.http;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.tellalin.TellalinTestBase;
import com.tellalin.app.pokktsdk.enums.DownloadType;
import com.tellalin.app.pokktsdk.util.OfferIdStore;
import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.adnetworks.AdFormat;
import com.tellalin.sdk.session.SessionManager;

import org.junit.Test;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class RequestParamsTest extends TellalinTestBase {

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static Map<String, String> params(String query) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : query.substring(query.indexOf('?') + 1).split("&")) {
            if (pair.contains("=")) {
                map.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
            }
        }
        return map;
    }

    @Test
    public void requestsAreSignedAndMacrosFilled() throws Exception {
        AdManager.getInstance().setThirdPartyUserId("user 9");
        Context context = game.getApplicationContext();
        String session = SessionManager.getSessionId().toString();

        Map<String, String> signed = params(RequestParams.buildSignedParams(context, "/api/offer", false));
        assertEquals(md5(signed.get("device_id") + signed.get("timestamp") + "/api/offer"), signed.get("token"));
        assertEquals(session, signed.get("sessionId"));
        assertEquals("user 9", signed.get("opt_userid"));
        assertEquals(context.getPackageName(), signed.get("app_bundle_name"));
        assertEquals("app1", params(RequestParams.buildAppParams(context, "app1")).get("app_id"));

        OfferIdStore.updateOfferFile(context, "o7", "3", "http://ads.example/v.mp4", "/v.mp4", DownloadType.VIDEO_DOWNLOAD);
        AdConfig config = AdConfig.createWith("", true, AdFormat.VIDEO);
        Map<String, String> url = params(RequestParams.replaceMacros(context, "http://h/o?s=[SDK_SCREEN]&i=[SDK_INCENT]"
                + "&c=[SDK_CACHED_OFFER_IDS]&sid=[SDK_SESSION_ID]&t=[SDK_TOKEN]&ts=[SDK_TIMESTAMP]&u=[SDK_OPT_USER_ID]", config));
        assertEquals("defaultTellalinAdScreen", url.get("s"));
        assertEquals("1", url.get("i"));
        assertEquals("o7", url.get("c"));
        assertEquals(session, url.get("sid"));
        assertEquals("user 9", url.get("u"));
        assertEquals(md5(DeviceInfo.getDeviceId(context) + url.get("ts") + "key1"), url.get("t"));
    }
}
