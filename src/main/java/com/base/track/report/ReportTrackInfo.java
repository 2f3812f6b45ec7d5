package com.base.track.report;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.base.track.Track;
import com.base.track.api.TrackApi;
import com.base.track.http.StringCallback;
import com.base.track.storage.database.BaseBean;
import com.base.track.storage.database.DbDataHelper;

import org.json.JSONObject;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/** The uploader: quick single events, and the stored events in batches. */
public class ReportTrackInfo {
    private static final String TAG = "ReportTrackInfo";
    private static ReportTrackInfo instance;
    private final Context context;

    private ReportTrackInfo(Context context) {
        this.context = context;
    }

    public static synchronized ReportTrackInfo getInstance(Context context) {
        if (instance == null) {
            instance = new ReportTrackInfo(context.getApplicationContext());
        }
        return instance;
    }

    /** Gives the event its id, time, and the SDK's current user id, track id and app values. */
    public static void fillCommon(BaseBean bean) {
        bean.logid = UUID.randomUUID().toString();
        bean.trackSn = String.valueOf(System.currentTimeMillis());
        bean.user_id = Track.user_id;
        bean.trace_id = Track.track_id;
        bean.server_id = Track.serverId;
        bean.game_id = Track.proid;
        bean.sdk_ver = Track.sdkVer;
        bean.app_id = Track.appId;
        bean.model_name = Build.MODEL;
    }

    /** Uploads one event at once, without storing it. */
    public void reportQuickInfo(BaseBean bean) throws Exception {
        fillCommon(bean);
        TrackApi.report(Collections.singletonList(bean), new StringCallback() {
            @Override
            public void onSuccess(String body) {
            }

            @Override
            public void onError(Exception e) {
                Log.e(TAG, "quick report failed: " + e);
            }
        });
    }

    /**
     * Uploads the stored events not yet uploaded, batch_count per request, and marks each batch
     * uploaded once the collector answers code 0. Stops at the first failed batch.
     */
    public void reportStored() throws Exception {
        String baseUrl = TrackApi.getBaseUrl();
        int batchCount = Track.getTrackConfig().getBatchCount();
        DbDataHelper db = DbDataHelper.getInstance();
        while (true) {
            List<BaseBean> beans = db.queryNotUploaded(context, baseUrl, batchCount);
            if (beans.isEmpty()) {
                return;
            }
            JSONObject reply = new JSONObject(TrackApi.report(beans));
            if (reply.optInt("code", -1) != 0) {
                Log.e(TAG, "report refused: " + reply);
                return;
            }
            db.markUploaded(context, beans);
        }
    }
}
