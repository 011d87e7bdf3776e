/*
 * Sends one HTTP request, set up through chained setters, and keeps its status and body for the
 * getters, so connect must be called before them. These fields keep their last values. Before a
 * successful connect, the status is -1 and the body is empty.
 */
package jp.co.privonia.gnadsdk.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HttpURLConnection で1回のリクエストを送るクラス。設定メソッドは自身を返すので続けて呼べる。
 */
public class GNSHttpConnection {

    private String url;

    /**
     * In milliseconds; both timeouts are 10 seconds unless changed.
     */
    private int connectTimeout = 10000;

    private int readTimeout = 10000;

    private String userAgent;

    /** null でなければ POST で送る本文 */
    private String requestBody;

    /** 通信に失敗した時に再試行する回数 */
    private int retryCount = 0;

    private int responseCode = -1;

    private String responseBody = "";

    public GNSHttpConnection setUrl(String url) {
        this.url = url;
        return this;
    }

    public GNSHttpConnection setConnectTimeout(int ms) {
        this.connectTimeout = ms;
        return this;
    }

    public GNSHttpConnection setReadTimeout(int ms) {
        this.readTimeout = ms;
        return this;
    }

    /** 接続と読み込みのタイムアウトを両方設定する(ミリ秒). */
    public GNSHttpConnection setTimeout(int ms) {
        this.connectTimeout = ms;
        this.readTimeout = ms;
        return this;
    }

    /** A null user agent leaves HttpURLConnection's own header in place. */
    public GNSHttpConnection setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    public GNSHttpConnection setRequestBody(String body) {
        this.requestBody = body;
        return this;
    }

    public GNSHttpConnection setRetryCount(int count) {
        this.retryCount = count;
        return this;
    }

    /**
     * Sends a GET, or a POST when a request body is set, and keeps the status and the body (the
     * error body for a status of 400 or more). Any status completes the call; callers check it. A
     * bad URL or an I/O failure is tried retryCount more times and then thrown as code 1001.
     */
    public void connect() throws GNSException {
        IOException last = null;
        // retryCount counts extra tries: with 2, the loop runs for i = 0, 1 and 2, three attempts
        // in all.
        for (int i = 0; i <= retryCount; i++) {
            HttpURLConnection conn = null;
            try {
                // A malformed URL throws MalformedURLException, which is an IOException. It is
                // retried and ends in code 1001, like a network failure.
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(connectTimeout);
                conn.setReadTimeout(readTimeout);
                if (userAgent != null) {
                    conn.setRequestProperty("User-Agent", userAgent);
                }
                if (requestBody != null) {
                    // Enabling output makes HttpURLConnection send a POST.
                    conn.setDoOutput(true);
                    OutputStream out = conn.getOutputStream();
                    out.write(requestBody.getBytes("UTF-8"));
                    out.close();
                }
                responseCode = conn.getResponseCode();
                // For a status of 400 or more, getInputStream would throw, so the error stream is
                // read instead. That stream can be null, which gives an empty body.
                InputStream in = responseCode < 400 ? conn.getInputStream() : conn.getErrorStream();
                responseBody = (in == null) ? "" : read(in);
                return;
            } catch (IOException e) {
                last = e;
            } finally {
                // Each attempt's connection is released, whether the attempt returned or failed.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        throw new GNSException(null, 1001, "connection failed: " + last);
    }

    public int getResponseCode() {
        return responseCode;
    }

    /** getResponseCode と同じ値を返す. */
    public int getStatusCode() {
        return responseCode;
    }

    public String getResponseBody() {
        return responseBody;
    }

    /**
     * Reads the stream to its end and closes it. The bytes are decoded as UTF-8, whatever charset
     * the server names.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        try {
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toString("UTF-8");
    }
}
