/*
 * Blocking HTTP GET that returns the body decoded as UTF-8 inside a Response. A non-200 status or
 * an IOException yields an empty body, so an empty string stands for both a failure and an empty
 * reply. It blocks the calling thread, and Android rejects network calls on the main thread.
 */
package com.brilavan.core.common.net;

import com.brilavan.core.common.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpClient {
    /**
     * Used for both the connect and the read timeout, in milliseconds.
     */
    private static final int TIMEOUT = 10000;

    public static class Response {
        private final String body;

        Response(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }

    // 失败时body为空字符串
    public Response get(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                return new Response("");
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                // Reads 4096-byte chunks until the end of the stream, so bodies of any length are
                // collected.
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                return new Response(new String(out.toByteArray(), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            LogUtil.e("HttpClient", "get " + url + " failed: " + e);
            return new Response("");
        } finally {
            // Runs on every path, including the early non-200 return.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
