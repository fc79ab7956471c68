/*
 * Fetches a URL with HTTP GET and returns the body as UTF-8 text, or null on a non-200 answer or
 * any error.
 */
package com.norratro.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class EgHttpUtils {

    /**
     * GET the url; the body, or null when the request fails.
     */
    public static String httpGet(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // A 10 s connect limit and a 15 s read limit keep a dead server from blocking the
            // caller indefinitely.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            // Any status other than 200 gives null without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies 4096 bytes at a time until read signals the end.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            Log.e("NORRATRO", "httpGet failed: " + url, e);
            return null;
        } finally {
            // Disconnects on every path, including the early returns.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
