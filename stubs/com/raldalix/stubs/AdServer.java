/*
 * Stand-in for the che ad server, which can't be had here: a small HTTP server on loopback,
 * started by a test or the example on a free port.
 * - POST /ad/v1/fetch answers {"apps":[...]}: the offers of the JSON array in the offers file
 *   (read at each request) whose "type" is the request's ad_type. "${server}" in that file stands
 *   for this server's address, so that the offers' files can be served from here.
 * - Any other path serves that file of the files folder, with Content-Length and Range.
 * NetAdHelper posts to a fixed host: point the JVM's http.proxyHost and http.proxyPort at this
 * server; loopback addresses still go direct.
 */
package com.raldalix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdServer {
    private final HttpServer server;
    private final File offersFile;
    private final File filesDir;
    /** the body of the last offer request */
    public volatile JSONObject lastRequest;

    public AdServer(File offersFile, File filesDir) throws IOException {
        this.offersFile = offersFile;
        this.filesDir = filesDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ad/v1/fetch", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                fetch(exchange);
            }
        });
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                serveFile(exchange);
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getAddress() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void fetch(HttpExchange exchange) throws IOException {
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            lastRequest = request;
            String text = new String(Files.readAllBytes(offersFile.toPath()), "UTF-8");
            JSONArray offers = new JSONArray(text.replace("${server}", getAddress()));
            JSONArray apps = new JSONArray();
            for (int i = 0; i < offers.length(); i++) {
                if (offers.getJSONObject(i).optString("type").equals(request.optString("ad_type"))) {
                    apps.put(offers.getJSONObject(i));
                }
            }
            send(exchange, 200, new JSONObject().put("apps", apps).toString().getBytes("UTF-8"));
        } catch (JSONException e) {
            send(exchange, 400, e.getMessage().getBytes("UTF-8"));
        }
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        File file = new File(filesDir, exchange.getRequestURI().getPath());
        if (!file.isFile()) {
            send(exchange, 404, new byte[0]);
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "" : range);
        if (!m.matches()) {
            send(exchange, 200, data);
            return;
        }
        int start = Integer.parseInt(m.group(1));
        int end = m.group(2).isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(m.group(2)), data.length - 1);
        if (start > end) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            send(exchange, 416, new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
        send(exchange, 206, Arrays.copyOfRange(data, start, end + 1));
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
