package com.base.track.storage.database;

/** One event as it is stored and uploaded; a stored row has the same columns. */
public class BaseBean {
    /** Unique id of this event. */
    public String logid;
    /** The event's extension map as JSON. */
    public String trackDetail;
    public String eventId;
    public String pageName;
    /** The TrackType string. */
    public String logType;
    public String user_id;
    /** The common device map as JSON. */
    public String deviceInfo;
    public String logLevel;
    /** The track id of the session. */
    public String trace_id;
    public String server_id;
    public String game_id;
    public String sdk_ver;
    public String app_id;
    public String model_name;
    /** "1" for a full-code (forced) event, else "0". */
    public String is_focus;
    /** When the event happened, in milliseconds. */
    public String trackSn;
    /** 1 once the collector took it. */
    public int Uploaded;
    /** 1 for a row written to the database. */
    public int isWrite;

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setTrackDetail(String trackDetail) {
        this.trackDetail = trackDetail;
    }
}
