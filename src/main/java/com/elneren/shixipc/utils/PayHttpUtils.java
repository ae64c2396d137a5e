/*
 * Every public method funnels into one private request method. The public methods differ only in
 * HTTP method, content type and whether an Authorization header is sent.
 */
package com.elneren.shixipc.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * HTTP calls to the pay and push servers. Each returns the answer's body and throws IOException
 * when the server can't be reached or answers with an error.
 */
public class PayHttpUtils {

    /**
     * Milliseconds, used for both the connect timeout and the read timeout: 10 s each.
     */
    private static final int TIMEOUT = 10000;

    public String get(String url) throws IOException {
        return request(url, "GET", null, null, null);
    }

    /** POST of a form body (a=1&b=2). */
    public String postWXPay(String url, String formBody) throws IOException {
        return request(url, "POST", "application/x-www-form-urlencoded", formBody, null);
    }

    public String postALi(String url, String json) throws IOException {
        return request(url, "POST", "application/json; charset=utf-8", json, null);
    }

    /** POST of JSON signed with the server's secret (Authorization: Bearer secret). */
    public String postA(String url, String json, String secret) throws IOException {
        return request(url, "POST", "application/json; charset=utf-8", json, secret);
    }

    /**
     * A null body sends nothing and sets no Content-Type, as in get. A null secret sends no
     * Authorization header.
     */
    private String request(String url, String method, String contentType, String body, String secret) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (secret != null) {
                conn.setRequestProperty("Authorization", "Bearer " + secret);
            }
            if (body != null) {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                // The length is the UTF-8 byte count rather than the character count. A Chinese
                // character counts as 3 bytes, so Content-Length matches what is written.
                conn.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(bytes);
                }
            }
            // For an error status, getInputStream throws IOException, and that exception reaches
            // the caller instead of the error body.
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                // Copies in 4 KB chunks until read returns -1 at the end of the stream.
                for (int n; (n = in.read(b)) > 0; ) {
                    buf.write(b, 0, n);
                }
                // The body is always decoded as UTF-8, whatever charset the server declares.
                return buf.toString("UTF-8");
            }
        } finally {
            // Runs on success and on every exception, so the connection is released either way.
            conn.disconnect();
        }
    }
}
