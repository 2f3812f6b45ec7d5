/*
 * Runs event storing and uploading on one background HandlerThread. post queues a save message,
 * and the handler inserts the event into the database under the current collector base URL. Once
 * the not-uploaded count for that URL reaches the cache threshold, the handler uploads the stored
 * events. A self-reposting upload message also uploads every interval seconds. startLooper must
 * run before post, because post uses the handler that startLooper creates.
 */
package com.base.track.mq;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.base.track.Track;
import com.base.track.api.TrackApi;
import com.base.track.config.TrackConfig;
import com.base.track.constants.GlobeContext;
import com.base.track.report.ReportTrackInfo;
import com.base.track.storage.database.BaseBean;
import com.base.track.storage.database.DbDataHelper;

/**
 * The thread that stores events and uploads them: once cache_threshold events wait, and every
 * interval seconds.
 */
public class EventMessageLooper {
    private static final int MSG_SAVE = 1;
    private static final int MSG_UPLOAD = 2;
    private static EventMessageLooper instance;
    private Handler handler;

    public static synchronized EventMessageLooper getInstance() {
        if (instance == null) {
            instance = new EventMessageLooper();
        }
        return instance;
    }

    public synchronized void startLooper() {
        // A second call returns here, so there is only one thread and one chain of upload
        // messages.
        if (handler != null) {
            return;
        }
        HandlerThread thread = new HandlerThread("EventMessageLooper");
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Context context = GlobeContext.getGlobeContext();
                TrackConfig config = Track.getTrackConfig();
                try {
                    if (msg.what == MSG_SAVE) {
                        DbDataHelper db = DbDataHelper.getInstance();
                        String baseUrl = TrackApi.getBaseUrl();
                        db.insert(context, baseUrl, (BaseBean) msg.obj, config.getLocalMaxCount());
                        // Below the threshold nothing is uploaded: with a threshold of 20 and 19
                        // waiting, the save returns here, and the 20th save falls through to
                        // reportStored.
                        if (db.countNotUploaded(context, baseUrl) < config.getCacheThreshold()) {
                            return;
                        }
                    } else {
                        // The upload message reposts itself before uploading, so the periodic
                        // chain goes on even when reportStored throws.
                        sendEmptyMessageDelayed(MSG_UPLOAD, config.getInterval() * 1000L);
                    }
                    ReportTrackInfo.getInstance(context).reportStored();
                } catch (Exception e) {
                    Log.e("EventMessageLooper", "store or upload failed: " + e);
                }
            }
        };
        // Starts the periodic chain; the interval is in seconds, so 30 becomes 30000 ms.
        handler.sendEmptyMessageDelayed(MSG_UPLOAD, Track.getTrackConfig().getInterval() * 1000L);
    }

    /** Queues the event for storing (startLooper must have run). */
    public void post(BaseBean bean) {
        handler.obtainMessage(MSG_SAVE, bean).sendToTarget();
    }
}
