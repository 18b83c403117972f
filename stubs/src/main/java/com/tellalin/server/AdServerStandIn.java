// Stands in for the Tellalin ad server: a JDK HttpServer on 127.0.0.1 (a free port) serving answers from a folder.
//
// Folder layout (tests and the example use src/test/resources/server/):
//   config.json                    GET /api/config   the access key and the network list
//                                  ({"access_key":..,"networks":[{"name","type","ad_format","incent","request_url"}]};
//                                  type 1 = Tellalin JSON offers, 2 = VAST; ad_format = AdFormat value;
//                                  incent 0 = non-rewarded, 1 = rewarded, 2 = both)
//   offers/<format>.json           GET /api/offer?format=<format>&screen=<screen>   JSON offer answer
//   offers/<format>-<screen>.json  the same for one screen only (preferred when present)
//   vast/<format>.xml              GET /api/vast?format=<format>&screen=<screen>    VAST answer
//   vast/<format>-<screen>.xml     the same for one screen only
//   media/<file>                   GET /media/<file>  video, images, HTML creatives, served as they are
// <format> is the name the network's request_url puts in (video, interstitial, banner, branding).
// In config.json, offers/ and vast/ the text {{server}} is replaced by the server's URL, so answers point back here.
// A missing answer file gets 404. Every request (method, path?query, body) is recorded; any other path answers
// 200 {"status":"1"}.
//
// Use: AdServerStandIn server = new AdServerStandIn(new File("src/test/resources/server")).start();
//      System.setProperty("tellalin.server", server.url()); ... server.requests(); server.stop();
package com.tellalin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdServerStandIn implements HttpHandler {
    private final File folder;
    private final List<String> requests = new ArrayList<>();
    private HttpServer server;

    public AdServerStandIn(File folder) {
        this.folder = folder;
    }

    public AdServerStandIn start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Every request so far, as "METHOD /path?query" plus " " + body when there is one. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
        synchronized (this) {
            requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query)
                    + (body.isEmpty() ? "" : " " + body));
        }
        Map<String, String> params = params(query);
        File file = null;
        boolean text = true;
        if (path.equals("/api/config")) {
            file = new File(folder, "config.json");
        } else if (path.equals("/api/offer")) {
            file = answer("offers", params, ".json");
        } else if (path.equals("/api/vast")) {
            file = answer("vast", params, ".xml");
        } else if (path.startsWith("/media/")) {
            file = new File(folder, path.substring(1));
            text = false;
        }
        byte[] out;
        int code = 200;
        if (file == null) {
            out = "{\"status\":\"1\"}".getBytes("UTF-8");
        } else if (!file.isFile()) {
            code = 404;
            out = new byte[0];
        } else {
            out = Files.readAllBytes(file.toPath());
            if (text) {
                out = new String(out, "UTF-8").replace("{{server}}", url()).getBytes("UTF-8");
            }
        }
        exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private File answer(String dir, Map<String, String> params, String ext) {
        String format = params.get("format");
        File own = new File(folder, dir + "/" + format + "-" + params.get("screen") + ext);
        return own.isFile() ? own : new File(folder, dir + "/" + format + ext);
    }

    private static Map<String, String> params(String query) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        return bytes.toByteArray();
    }
}
