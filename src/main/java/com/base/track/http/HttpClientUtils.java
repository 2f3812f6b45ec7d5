/*
 * Encodes a string map as a form body and posts it with HttpURLConnection. post does the whole
 * request on the caller's thread; postAsync hands that same call to the executor, which exists
 * only once init has created it, so init must be called before any asynchronous request. One
 * instance, and therefore one executor, is shared through getInstance.
 */
package com.base.track.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Form POSTs for the track SDK. Asynchronous requests run one after another on a single worker
 * thread, and their callbacks run on that thread.
 */
public class HttpClientUtils {
    /**
     * Ten seconds, used for both connecting and reading.
     */
    private static final int TIMEOUT = 10000;
    private static HttpClientUtils instance;
    private ExecutorService executor;

    public static synchronized HttpClientUtils getInstance() {
        if (instance == null) {
            instance = new HttpClientUtils();
        }
        return instance;
    }

    /**
     * Synchronized and idempotent: later calls keep the first executor.
     */
    public synchronized void init() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    /** Posts the params url-encoded and returns the reply body; a status other than 200 throws. */
    public String post(String url, Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            // A null value is sent as an empty field, e.g. user_id with null becomes "user_id=".
            String value = entry.getValue() == null ? "" : entry.getValue();
            // URLEncoder escapes & and = and turns spaces into +, so a value cannot split the
            // form; "a b&c" becomes "a+b%26c".
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(value, "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            OutputStream os = conn.getOutputStream();
            os.write(form.toString().getBytes("UTF-8"));
            os.close();
            // Only 200 is accepted; other success codes such as 204 also throw, and no body is
            // read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " from " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            // Runs on success and on failure, releasing the connection.
            conn.disconnect();
        }
    }

    /** Posts on the worker thread (init must have run) and hands the outcome to the callback. */
    public void postAsync(final String url, final Map<String, String> params, final StringCallback callback) {
        // Before init the executor is still null, and this call fails with NullPointerException on
        // the caller's thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String body;
                try {
                    body = post(url, params);
                } catch (Exception e) {
                    // Any exception, including the IOException for a non-200 status, goes to
                    // onError, and onSuccess is skipped.
                    callback.onError(e);
                    return;
                }
                // onSuccess runs outside the try, so an exception thrown by it does not reach
                // onError.
                callback.onSuccess(body);
            }
        });
    }
}
