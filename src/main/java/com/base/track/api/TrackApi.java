/*
 * Builds the collector's form requests and sends them through HttpClientUtils: getConfig posts the
 * SDK and user identifiers, and the report calls turn a batch of stored rows into one JSON array
 * beside the SDK-wide values held in Track's static fields. The base URL is looked up on every
 * request, so without the system property GlobeContext must be set before the first call.
 */
package com.base.track.api;

import android.content.Context;

import com.base.track.Track;
import com.base.track.constants.GlobeContext;
import com.base.track.http.HttpClientUtils;
import com.base.track.http.StringCallback;
import com.base.track.storage.database.BaseBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The collector's requests: the remote config and the event reports. */
public class TrackApi {
    public static final String CONFIG_PATH = "/collector/api/config";
    public static final String REPORT_PATH = "/collector/api/report";

    /**
     * The collector's base URL: the track_server_url system property, else the app's
     * track_server_url string.
     */
    public static String getBaseUrl() {
        // A non-empty property wins; an empty one falls through to the string resource.
        String url = System.getProperty("track_server_url");
        if (url != null && url.length() > 0) {
            return url;
        }
        Context context = GlobeContext.getGlobeContext();
        // getIdentifier gives 0 when the app has no such string, and getString(0) then throws
        // Resources.NotFoundException.
        int id = context.getResources().getIdentifier("track_server_url", "string", context.getPackageName());
        return context.getString(id);
    }

    /** Asks for the remote config; the reply body reaches the callback on the HTTP worker thread. */
    public static void getConfig(String sdkType, String sdkv, String merId, String appId, String userId,
                                 String udid, String serverId, String reqTime, StringCallback callback) {
        // LinkedHashMap keeps insertion order, so the form body lists the fields in this order;
        // null values go out as empty fields.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("sdk_type", sdkType);
        params.put("sdk_ver", sdkv);
        params.put("merchant_id", merId);
        params.put("app_id", appId);
        params.put("user_id", userId);
        params.put("udid", udid);
        params.put("server_id", serverId);
        params.put("req_time", reqTime);
        // postAsync needs HttpClientUtils.init to have run first.
        HttpClientUtils.getInstance().postAsync(getBaseUrl() + CONFIG_PATH, params, callback);
    }

    /** Sends one batch and returns the collector's reply. */
    public static String report(List<BaseBean> beans) throws IOException, JSONException {
        // Blocks the calling thread; a network failure or a status other than 200 comes back as
        // IOException.
        return HttpClientUtils.getInstance().post(getBaseUrl() + REPORT_PATH, reportParams(beans));
    }

    /** Sends one batch on the HTTP worker thread. */
    public static void report(List<BaseBean> beans, StringCallback callback) throws JSONException {
        // The JSON is built on the caller's thread, so a JSONException is thrown here before
        // anything is queued.
        HttpClientUtils.getInstance().postAsync(getBaseUrl() + REPORT_PATH, reportParams(beans), callback);
    }

    /** The SDK's common values, and the events as a JSON array in "logs". */
    private static Map<String, String> reportParams(List<BaseBean> beans) throws JSONException {
        JSONArray logs = new JSONArray();
        for (BaseBean bean : beans) {
            JSONObject log = new JSONObject();
            // JSONObject.put drops a key whose value is null, so a null bean field is left out of
            // that log entry.
            log.put("logid", bean.logid);
            log.put("eventId", bean.eventId);
            log.put("pageName", bean.pageName);
            log.put("logType", bean.logType);
            log.put("trackDetail", bean.trackDetail);
            log.put("user_id", bean.user_id);
            log.put("deviceInfo", bean.deviceInfo);
            log.put("logLevel", bean.logLevel);
            log.put("trace_id", bean.trace_id);
            log.put("server_id", bean.server_id);
            log.put("game_id", bean.game_id);
            log.put("sdk_ver", bean.sdk_ver);
            log.put("app_id", bean.app_id);
            log.put("model_name", bean.model_name);
            log.put("is_focus", bean.is_focus);
            log.put("trackSn", bean.trackSn);
            logs.put(log);
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("proid", Track.proid);
        params.put("app_id", Track.appId);
        params.put("merchant_id", Track.merchatId);
        params.put("channel_id", Track.channelId);
        params.put("sdk_type", Track.sdkType);
        params.put("sdk_ver", Track.sdkVer);
        params.put("buvid", Track.buvid);
        params.put("udid", Track.udid);
        // The whole array travels as one form value, url-encoded like the others.
        params.put("logs", logs.toString());
        return params;
    }
}
