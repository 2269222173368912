/*
 * Sends a JSON body by POST and returns the response body as a string, turning any answer other
 * than 200 into an IOException.
 */
package com.raldalix.util;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

    /** POST 一个 JSON，返回响应内容 */
    public static String request(String url, JSONObject body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Connecting may take up to 5 seconds, and each read up to 10.
        conn.setConnectTimeout(5 * 1000);
        conn.setReadTimeout(10 * 1000);
        conn.setRequestMethod("POST");
        // Needed so that getOutputStream allows a request body.
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        OutputStream out = conn.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();

        // Reading the response code completes the request. Any status other than 200, including
        // other 2xx codes, is treated as failure.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("server answered " + conn.getResponseCode());
        }
        InputStream in = conn.getInputStream();
        // The body is collected in memory in 4 KB chunks and decoded as UTF-8 only at the end, so
        // multi-byte characters split across chunks still decode correctly.
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            data.write(buffer, 0, len);
        }
        in.close();
        return data.toString("UTF-8");
    }
}
