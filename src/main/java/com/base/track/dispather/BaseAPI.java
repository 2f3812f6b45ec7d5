/*
 * Declares what the app calls to track events: one report method per event kind, each taking a
 * page name, event id, title, log level and extra key-value pairs, plus login, the auto-track
 * switch and an OAID lookup. The report methods cover native click, page view, exposure, system
 * and custom; H5 click, page view and exposure; and the same five kinds as native for Flutter,
 * matching the TrackType values.
 */
package com.base.track.dispather;

import android.content.Context;

import org.json.JSONObject;

import java.util.Map;

/** The public calls of the track SDK. */
public interface BaseAPI {
    /**
     * Unlike the report methods, the properties arrive as a JSONObject rather than a string map.
     */
    void autoTrack(String eventName, JSONObject properties);

    /**
     * Takes only an event id and extras, with no page, title, level or isFullCode.
     */
    void reportEvent(String event_id, Map<String, String> ext);

    void reportClickEvent(boolean isFullCode, String page_name, String event_id, String title, String logLevel, Map<String, String> ext);

    void reportPageViewEvent(boolean isFullCode, String page_name, String event_id, String title, String logLevel, Map<String, String> ext);

    /**
     * Exposure calls also carry the start and end time of the exposure span.
     */
    void reportExposureEvent(boolean isFullCode, String page_name, String event_id, String title, String logLevel, Map<String, String> ext, long startTime, long endTime);

    void reportSystemEvent(boolean isFullCode, String page_name, String event_id, String title, String logLevel, Map<String, String> ext);

    void reportClickH5Event(boolean isFullCode, String page_name, String event_id, String title, String logLevel, Map<String, String> ext);

    /**
     * The H5 page view and exposure calls also take the web page's title and URL besides the
     * native title.
     */
    void reportPageViewH5Event(boolean isFullCode, String page_name, String event_id, String title, String logLevel, String h5_title, String h5_url, Map<String, String> ext);

    void reportCustomEvent(boolean isFullCode, String page_name, String event_id, String title, String logLevel, Map<String, String> ext);

    void reportExposureH5Event(boolean isFullCode, String page_name, String event_id, String title, String logLevel, String h5_title, String h5_url, Map<String, String> ext, long startTime, long endTime);

    void reportFlutterClickEvent(boolean isFullCode, String page_name, String event_id, String title, String logLevel, Map<String, String> ext);

    void reportFlutterPvEvent(boolean isFullCode, String page_name, String event_id, String title, String logLevel, Map<String, String> ext);

    void reportFlutterExposureEvent(boolean isFullCode, String page_name, String event_id, String title, String logLevel, Map<String, String> ext, long startTime, long endTime);

    void reportFlutterCustomEvent(boolean isFullCode, String page_name, String event_id, String title, String logLevel, Map<String, String> ext);

    void reportFlutterSystemEvent(boolean isFullCode, String page_name, String event_id, String title, String logLevel, Map<String, String> ext);

    void trackLogin(String userId);

    boolean isAutoTrackEnabled();

    void getOaid(Context context);
}
