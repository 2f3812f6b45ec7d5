/*
 * Replays an Apache httpclient request over HttpURLConnection: it copies the method, the headers
 * and any entity body, then reads the whole reply into a string. BSCollectApiTask reaches
 * executeForString through BSGameAuthOperation, which takes the HttpException and IOException
 * thrown here as a cue to try the next server.
 */
package com.obratix.android.uo.api;

import android.content.Context;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.client.methods.HttpUriRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Sends an httpclient request (method, URI, headers, form entity) through HttpURLConnection.
 */
public class HttpManager {

    /**
     * Used for both connecting and reading, so a silent server can cost up to 15 s for each phase
     * before the next URL is tried.
     */
    private static final int TIMEOUT_MS = 15000;

    /** Returns the reply body as UTF-8 text; a status outside 2xx is an HttpException. */
    public static String executeForString(Context context, HttpUriRequest request) throws HttpException, IOException {
        HttpURLConnection conn = (HttpURLConnection) request.getURI().toURL().openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod(request.getMethod());
            for (Header header : request.getAllHeaders()) {
                conn.addRequestProperty(header.getName(), header.getValue());
            }
            HttpEntity entity = request instanceof HttpEntityEnclosingRequest
                    ? ((HttpEntityEnclosingRequest) request).getEntity() : null;
            if (entity != null) {
                // HttpURLConnection never sees the entity's own header, so the content type, such
                // as the form type of UrlEncodedFormEntity, is copied here.
                if (entity.getContentType() != null) {
                    conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
                }
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                entity.writeTo(out);
                out.close();
            }
            int status = conn.getResponseCode();
            // A 404 or a 500, for example, becomes an HttpException before any body is read, so
            // error pages never reach the caller.
            if (status < 200 || status >= 300) {
                throw new HttpException("HTTP " + status + " from " + request.getURI());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at end of stream, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                body.write(buf, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            // Runs on every path, including the HttpException above.
            conn.disconnect();
        }
    }
}
