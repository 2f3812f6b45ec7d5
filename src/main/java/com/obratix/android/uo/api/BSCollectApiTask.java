/*
 * Queues collect records on one shared worker thread and posts each as a UTF-8 form to the collect
 * path of the first base URL in Constants.httpList that answers. init must come first: it stores
 * the context every post uses and creates the executor once; before that, run drops jobs. post
 * builds the form inside the job, so the ids and timestamp are read when the job runs, not when it
 * is queued.
 */
package com.obratix.android.uo.api;

import android.content.Context;

import com.obratix.android.uo.BSGameInfo;
import com.obratix.android.uo.Constants;
import com.obratix.android.uo.utils.LogUtils;

import org.apache.http.HttpException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The background sender behind BSCollectApi: one worker thread, started by init. Records given
 * before init are dropped.
 */
public class BSCollectApiTask {

    /**
     * The application context, not the caller's, so a queued job does not hold an Activity; it is
     * read on the worker thread by post.
     */
    private static Context sContext;
    private static ExecutorService sExecutor;

    public static synchronized void init(Context context) {
        sContext = context.getApplicationContext();
        // Created only once; a later init replaces the context but keeps the same thread, so
        // queued jobs still run in order.
        if (sExecutor == null) {
            sExecutor = Executors.newSingleThreadExecutor();
        }
    }

    /** Runs a job on the worker thread; a failure is logged. */
    static synchronized void run(final String tag, final Runnable job) {
        // With no executor the record is lost, and the warning shows only when LogUtils.DEBUG is
        // on.
        if (sExecutor == null) {
            LogUtils.w("collect not initialised, dropped: " + tag);
            return;
        }
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    job.run();
                } catch (Exception e) {
                    LogUtils.e(tag, "collect failed: " + e);
                }
            }
        });
    }

    /** Posts one collect record to /api/client/collect/{type}, with the game's ids added first. */
    static void post(final String type, final List<BasicNameValuePair> record) {
        run(type, new Runnable() {
            @Override
            public void run() {
                final List<BasicNameValuePair> ps = new LinkedList<BasicNameValuePair>();
                ps.add(new BasicNameValuePair("app_id", BSGameInfo.getInstance().appId));
                ps.add(new BasicNameValuePair("channel_id", BSGameInfo.getInstance().channelId));
                ps.addAll(record);
                // Added after the caller's pairs and taken when the job runs.
                ps.add(new BasicNameValuePair("timestamp", "" + System.currentTimeMillis()));
                try {
                    // Tries each base URL from index 0; a network or HTTP failure moves to the
                    // next one, and ObraTixProxyApiException arrives below only when none answered
                    // or the server failed the call.
                    new BSGameAuthOperation<String>() {
                        @Override
                        public String doRequest(String url) throws ObraTixProxyApiException, HttpException, IOException {
                            HttpPost post = new HttpPost(url + "/api/client/collect/" + type);
                            post.addHeader("User-Agent", "Mozilla/5.0 UO-SDK-Client");
                            post.setEntity(new UrlEncodedFormEntity(ps, "utf-8"));
                            return HttpManager.executeForString(sContext, post);
                        }
                    }.execute(0, Constants.httpList, "collect." + type);
                } catch (ObraTixProxyApiException e) {
                    // The reply is not read and a failure is only logged, so a failed record is
                    // not queued again.
                    LogUtils.e(type, "collect failed: " + e.getMessage());
                }
            }
        });
    }
}
