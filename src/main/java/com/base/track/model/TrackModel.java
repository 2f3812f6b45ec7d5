/*
 * Holds one event's values as plain mutable fields, written through setters by the event's
 * producer and read by TrackActions.acceptInfo, which copies the event id, page name, type, level,
 * force flag, extension and device map into a stored row. No field is copied on set, so the model
 * holds the caller's own map objects.
 */
package com.base.track.model;

import java.util.Map;

/** One event as Track formats it, before TrackActions stores it. */
public class TrackModel {
    /**
     * Stored in the row as is_focus, "1" when true and "0" when false.
     */
    private boolean force;
    private String event_id;
    /**
     * Serialised to JSON as the row's trackDetail; when null, trackDetail is left unset.
     */
    private Map<String, String> extension;
    private String page_name;
    /**
     * Holds a TrackType string such as "h5_click", stored as the row's log type.
     */
    private String trackType;
    private String logLevel;
    /**
     * The shared device map itself, which acceptInfo serialises under the Track class lock because
     * Track writes into it.
     */
    private Map<String, String> commonDeviceInfo;
    private String title;
    private String url;

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public String getEvent_id() {
        return event_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public Map<String, String> getExtension() {
        return extension;
    }

    public void setExtension(Map<String, String> extension) {
        this.extension = extension;
    }

    public String getPage_name() {
        return page_name;
    }

    public void setPage_name(String page_name) {
        this.page_name = page_name;
    }

    public String getTrackType() {
        return trackType;
    }

    public void setTrackType(String trackType) {
        this.trackType = trackType;
    }

    public String getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(String logLevel) {
        this.logLevel = logLevel;
    }

    public Map<String, String> getCommonDeviceInfo() {
        return commonDeviceInfo;
    }

    public void setCommonDeviceInfo(Map<String, String> commonDeviceInfo) {
        this.commonDeviceInfo = commonDeviceInfo;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
