package com.tellalin.sdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tellalin.app.pokktsdk.enums.ErrorCode;
import com.tellalin.app.pokktsdk.exceptions.TellalinException;
import com.tellalin.sdk.net.RequestMethodType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {

    private static void expectFailure(String url, String message, Context context) {
        try {
            HttpHelper.httpGet(url, context);
            fail("no exception for " + url);
        } catch (TellalinException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void getAndPostFollowRedirectsAndReportErrors() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                String path = exchange.getRequestURI().getPath();
                Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
                byte[] out = (exchange.getRequestMethod() + " " + (body.hasNext() ? body.next() : "")).getBytes("UTF-8");
                if (path.equals("/moved")) {
                    exchange.getResponseHeaders().add("Location", "/ok");
                    exchange.sendResponseHeaders(302, -1);
                } else if (path.equals("/ok")) {
                    exchange.sendResponseHeaders(200, out.length);
                    exchange.getResponseBody().write(out);
                } else {
                    exchange.sendResponseHeaders(500, -1);
                }
                exchange.close();
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            assertEquals("GET ", HttpHelper.httpGet(base + "/moved", context));
            assertEquals("POST a=1&b=2", HttpHelper.httpPost(base + "/ok", "a=1&b=2", RequestMethodType.POST, context));
            expectFailure(base + "/broken", "Invalid Response :500", context);
            expectFailure(" ", "Invalid request URL !  ", context);
        } finally {
            server.stop(0);
        }
        // the server is gone: the connection fails
        expectFailure(base + "/ok", "IO Exception !", context);
        // the device is offline: no request is made
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        expectFailure(base + "/ok", ErrorCode.ERROR_NO_CONNECTION.getErrorDescription(), context);
    }
}
