package com.base.track.dispather;

import com.base.track.Track;
import com.base.track.model.TrackModel;
import com.base.track.mq.EventMessageLooper;
import com.base.track.report.ReportTrackInfo;
import com.base.track.storage.database.BaseBean;

import org.json.JSONObject;

/** Turns accepted events into stored rows, while collection is on. */
public class TrackActions {
    private static TrackActions instance;
    /** Collection switch of the hot config (BaseSDKConnectManager.setTrackConfig). */
    private volatile boolean enable = true;

    public static synchronized TrackActions getInstance() {
        if (instance == null) {
            instance = new TrackActions();
        }
        return instance;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /** Drops the event while collection is off (here or by the remote log_enable). */
    public void acceptInfo(TrackModel model) {
        if (!enable || !Track.getTrackConfig().isLogEnable()) {
            return;
        }
        BaseBean bean = new BaseBean();
        bean.setEventId(model.getEvent_id());
        bean.pageName = model.getPage_name();
        bean.logType = model.getTrackType();
        bean.logLevel = model.getLogLevel();
        bean.is_focus = model.isForce() ? "1" : "0";
        if (model.getExtension() != null) {
            bean.setTrackDetail(new JSONObject(model.getExtension()).toString());
        }
        // The device map is shared and Track writes into it under the class lock.
        synchronized (Track.class) {
            bean.deviceInfo = new JSONObject(model.getCommonDeviceInfo()).toString();
        }
        ReportTrackInfo.fillCommon(bean);
        EventMessageLooper.getInstance().post(bean);
    }
}
