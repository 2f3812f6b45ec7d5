package com.obratix.android.dc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.data.sdk.domain.model.DataParamsModel;
import com.obratix.android.uo.Constants;
import com.obratix.android.uo.api.HttpManager;
import com.obratix.android.uo.utils.LogUtils;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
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
    private Context context;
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
        this.context = context.getApplicationContext();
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
        final List<BasicNameValuePair> ps = new ArrayList<>();
        ps.add(new BasicNameValuePair("event", event));
        ps.add(new BasicNameValuePair("uid", params.getUid()));
        ps.add(new BasicNameValuePair("server_id", params.getServer_id()));
        ps.add(new BasicNameValuePair("app_id", params.getApp_id()));
        ps.add(new BasicNameValuePair("merchant_id", params.getMerchant_id()));
        ps.add(new BasicNameValuePair("age", params.getAge()));
        ps.add(new BasicNameValuePair("appkey", appkey));
        ps.add(new BasicNameValuePair("ts", String.valueOf(System.currentTimeMillis())));
        final Context ctx = context;
        final ExitCallbackListener listener = exitListener;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpPost post = new HttpPost(url);
                    post.setEntity(new UrlEncodedFormEntity(ps, "utf-8"));
                    String rsp = HttpManager.executeForString(ctx, post);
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
}
