package com.obratix.android.dc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.data.sdk.domain.model.DataParamsModel;
import com.obratix.android.uo.Constants;
import com.obratix.android.uo.utils.LogUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reports the logged-in player's online state (init, start, online, offline, stop, destroy) to the
 * data-collect path of the UO server, in order, off the calling thread. When a reply says the
 * session must end, the session's ExitCallbackListener is told once, on the main thread.
 */
public class DataCollect {
    private static DataCollect instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private String baseUrl;
    private DataParamsModel params;
    private String appkey;
    private ExitCallbackListener exitListener;

    public static synchronized DataCollect getInstance() {
        if (instance == null) {
            instance = new DataCollect();
        }
        return instance;
    }

    public synchronized void dCInitV2(Context context, DataParamsModel model, String appkey, ExitCallbackListener listener) {
        this.baseUrl = Constants.httpList.get(0);
        this.params = model;
        this.appkey = appkey;
        this.exitListener = listener;
        report("init");
    }

    public void start(Context context) {
        report("start");
    }

    public void appOnline(Context context) {
        report("online");
    }

    public void appOffline(Context context) {
        report("offline");
    }

    public void appDestroy(Context context) {
        report("destroy");
    }

    /** Ends the session: reports stop, and nothing more is reported until the next init. */
    public synchronized void stop(Context context) {
        report("stop");
        params = null;
        exitListener = null;
    }

    private synchronized void report(final String event) {
        // Only a logged-in player (after dCInitV2) has an online state to report.
        if (params == null) {
            return;
        }
        final String url = baseUrl + "/dc/report";
        final String body = "event=" + enc(event)
                + "&uid=" + enc(params.getUid())
                + "&server_id=" + enc(params.getServer_id())
                + "&app_id=" + enc(params.getApp_id())
                + "&merchant_id=" + enc(params.getMerchant_id())
                + "&age=" + enc(params.getAge())
                + "&appkey=" + enc(appkey)
                + "&ts=" + System.currentTimeMillis();
        final ExitCallbackListener listener = exitListener;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String rsp = post(url, body);
                    LogUtils.d("dc " + event + ": " + rsp);
                    if (new JSONObject(rsp).optInt("exit") == 1) {
                        onSessionEnd(listener);
                    }
                } catch (Exception e) {
                    LogUtils.printExceptionStackTrace(e);
                }
            }
        });
    }

    private synchronized void onSessionEnd(final ExitCallbackListener listener) {
        // The listener of the session that was reported is told once.
        if (listener == null || listener != exitListener) {
            return;
        }
        exitListener = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onExit();
            }
        });
    }

    private static String post(String url, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream os = conn.getOutputStream();
        os.write(body.getBytes("UTF-8"));
        os.close();
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        conn.disconnect();
        return out.toString("UTF-8");
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
