/*
 * Entry point of the tracking SDK. init stores the caller's identifiers and starts the HTTP
 * client. Only when local collection is on does it also load the persisted config, start the
 * message looper, register lifecycle callbacks, fetch remote config and build the shared
 * device-info map. The typed report methods return early unless local collection is on; otherwise
 * they pass through a toTrack overload and formatData into a TrackModel that goes to TrackActions.
 * reportEvent skips that gate and hands a BaseBean to ReportTrackInfo directly. State lives in
 * static fields, so init must run before any report or login call has an effect.
 */
package com.base.track;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.base.commonlib.config.AttriConfigHelper;
import com.base.commonlib.device.AttriMapTable;
import com.base.commonlib.device.DeviceUtil;
import com.base.commonlib.device.Scene;
import com.base.commonlib.device.ValueType;
import com.base.deviceutils.utils.OaidUtil;
import com.base.track.api.TrackApi;
import com.base.track.config.TrackConfig;
import com.base.track.config.TrackConfigHelper;
import com.base.track.constants.GlobeContext;
import com.base.track.constants.TrackType;
import com.base.track.dispather.BaseAPI;
import com.base.track.dispather.TrackActions;
import com.base.track.dispather.TrackLifecycle;
import com.base.track.http.HttpClientUtils;
import com.base.track.http.StringCallback;
import com.base.track.model.TrackModel;
import com.base.track.mq.EventMessageLooper;
import com.base.track.report.ReportTrackInfo;
import com.base.track.storage.database.BaseBean;
import com.base.track.storage.database.DbDataHelper;
import com.base.track.storage.presistent.LoginId;
import com.base.track.storage.presistent.RemoteSDKConfig;
import com.base.track.storage.presistent.config.PersistentLoader;
import com.base.track.utils.TrackidUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Track SDK 入口类，负责 SDK 初始化、配置拉取及事件上报的统一调度。
 *
 * <p>Call {@link #init} to initialize the SDK and register Activity lifecycle
 * callbacks. Then call {@link #trackLogin} to associate events with a user.
 * Finally use any of the {@code reportXxx} methods to send events.
 *
 * @see BaseAPI
 */
public class Track implements BaseAPI {

    // ---- 常量 ----
    private static final String TRACK_CONFIG = "TRACK_CONFIG";
    /**
     * Key under which the logged-in user id is persisted; read by getTrackConfig and written by
     * trackLogin.
     */
    private static final String LOGINID = "LOGINID";

    // ---- 静态字段 ----
    private static Track track;
    private static List<Integer> systemDeviceList = new ArrayList<>();
    /**
     * Set once by init, with null or empty arguments stored as "" so readers never see null after
     * init.
     */
    public static String buvid, appId, udid, serverId, channelId,
            sdkType, sdkVer, merchatId, proid;
    private static String riskFingerprintLevel = "";
    private static String riskDeviceLevel = "";
    public static String track_id = "";
    /**
     * Starts as "0" and is replaced only by a non-empty id passed to trackLogin.
     */
    public static String user_id = "0";
    private static RemoteSDKConfig remoteSDKConfig;
    /**
     * Gate for nearly everything: report methods, trackLogin and update all do nothing while it is
     * false.
     */
    private static boolean isOpenLocal;
    /**
     * Built by formatCommonDeviceInfo and attached to every TrackModel; flutter events also write
     * extra keys into it.
     */
    private static Map<String, String> commonSystemDevice;
    /**
     * Instance created by reflection on which getOaidCallBack is invoked; set on the first OAID
     * callback that finds trackClazz null.
     */
    Object object;
    public static boolean isEncrypt;
    /**
     * Shared by both OAID paths, so whichever class loads first is used by getOaid and getNewOaid
     * alike.
     */
    private static Class<?> trackClazz;
    private static TrackConfig trackConfig;
    private static Application mContext;
    private LoginId loginId;
    private static TrackActions trackActions;
    /**
     * Becomes true only at the end of a full init; a call with openLocalLog false returns earlier,
     * so init can run again later.
     */
    private static boolean isInit = false;

    /**
     * Empty until setAppStartTime is called; copied into the device map for flutter events only.
     */
    private static String appStartTime = "";

    /**
     * 初始化 Track SDK。
     *
     * <p>完成 SDK 组件的初始化与 Activity 生命周期回调的注册。
     *
     * @param openLocalLog 是否开启本地采集与上报（对应参数位置为 isOpenLocal）
     * @param application   上下文(全局Application)
     * @param proid         产品id
     * @param buvid         buvid
     * @param appId         APPID
     * @param udid          udid
     * @param serverId      server或uin
     * @param channeId      渠道号
     * @param merchatId     商户号
     * @param sdkType       sdkType
     * @param sdkVer        sdk版本
     */
    public void init(boolean openLocalLog, Application application,
                     String proid, String buvid, String appId, String udid,
                     String serverId, String channeId, String merchatId,
                     String sdkType, String sdkVer,boolean isEncrypt) {
        // A null application leaves every field untouched, so later report calls stay gated off.
        if (application == null) {
            return;
        }
        if (isInit) return;
        mContext = application;

        // Null and empty inputs both become "", so request code can concatenate these without null
        // checks.
        Track.buvid = TextUtils.isEmpty(buvid) ? "" : buvid;
        Track.appId = TextUtils.isEmpty(appId) ? "" : appId;
        Track.udid = TextUtils.isEmpty(udid) ? "" : udid;
        Track.serverId = TextUtils.isEmpty(serverId) ? "" : serverId;
        Track.channelId = TextUtils.isEmpty(channeId) ? "" : channeId;
        Track.merchatId = TextUtils.isEmpty(merchatId) ? "" : merchatId;
        Track.sdkType = TextUtils.isEmpty(sdkType) ? "" : sdkType;
        Track.sdkVer = TextUtils.isEmpty(sdkVer) ? "" : sdkVer;
        Track.proid = TextUtils.isEmpty(proid) ? "" : proid;

        // HTTP setup and the encryption flag are applied even when local collection is off.
        HttpClientUtils.getInstance().init();
        Track.isEncrypt = isEncrypt;
        isOpenLocal = openLocalLog;
        // With local collection off, init stops here: trackActions stays null, isInit stays false
        // and no lifecycle callbacks are registered.
        if (!isOpenLocal) {
            return;
        }
        trackConfig = new TrackConfig();
        TrackidUtils.buildTrackId();

        //初始化持久化组件
        PersistentLoader.initLoader(application);
        DeviceUtil.getInstance().init(application);
        // The last saved config string is applied first, so events sent before the remote reply
        // use the previous settings.
        remoteSDKConfig = (RemoteSDKConfig) PersistentLoader.loadPersistent(TRACK_CONFIG);
        String config = (String) remoteSDKConfig.get();
        Track.setTrackConfig(TrackConfigHelper.toJsonConfig(config));
        GlobeContext.setGlobeContext(application);
        EventMessageLooper.getInstance().startLooper();
        trackActions = TrackActions.getInstance();
        TrackLifecycle lifecycle = new TrackLifecycle();
        // Registered after TrackActions exists so lifecycle events have a dispatcher to reach.
        mContext.registerActivityLifecycleCallbacks(lifecycle);

        try {
            // Asynchronous; the callback replaces trackConfig later, and any failure leaves the
            // stored config in place.
            getTrackConfig(Track.sdkType, Track.sdkVer, Track.merchatId, Track.appId, Track.serverId, Track.udid, remoteSDKConfig);
        } catch (Exception e) {
        }

        if (isOpenLocal){
            formatCommonDeviceInfo();
        }

        // Set last, so an exception thrown above leaves isInit false and allows a retry.
        isInit = true;
    }

    /**
     * 重新加载最新的设备通用信息指标
     */
    public void update() {
        // Rebuilds the device map so later events carry fresh values; does nothing when local
        // collection is off.
        if (isOpenLocal) {
            formatCommonDeviceInfo();
        }
    }

    /**
     *  重新获取device/系统info
     */
    private static void formatCommonDeviceInfo() {
        // A new map replaces the old one, which also clears any flutter keys added by
        // addFlutterDevice.
        commonSystemDevice = new HashMap<>();
        // Each code from the report-path list is looked up twice, once for its value and once for
        // its report name; pairs with an empty key or value are skipped.
        List<Integer> codeList = AttriConfigHelper.getCodeListByPath("/collector/api/report");
        if (codeList != null && !codeList.isEmpty()) {
            for (int i = 0; i < codeList.size(); i++) {
                String value = DeviceUtil.getInstance().getValueByCode(codeList.get(i));
                String key = AttriMapTable.getAttriNameByCode(codeList.get(i), Scene.REPORT);
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    commonSystemDevice.put(key, value);
                }
            }
        }

        // Three fixed codes are written under fixed keys after the loop, so they replace entries
        // with the same key from the list.
        String bd_id = DeviceUtil.getInstance().getValueByCode(238);
        if (!TextUtils.isEmpty(bd_id)) {
            commonSystemDevice.put("bd_id", bd_id);
        }

        String udid = DeviceUtil.getInstance().getValueByCode(101);
        if (!TextUtils.isEmpty(udid)) {
            commonSystemDevice.put("udid", udid);
        }

        String buvid = DeviceUtil.getInstance().getValueByCode(102);
        if (!TextUtils.isEmpty(buvid)) {
            commonSystemDevice.put("buvid", buvid);
        }
    }

    public static Track getInstance() {
        // Lazy creation under the class lock, so concurrent first calls get one instance.
        synchronized (Track.class) {
            if (track == null) {
                track = new Track();
            }
        }
        return track;
    }

    private static void getTrackConfig(String sdkType, String sdkv, String merId, String appId, String serverId, String udid, RemoteSDKConfig remoteSDKConfig) {
        // The persisted login id, or "" when none is stored, is sent so the server can answer per
        // user.
        LoginId loginId = (LoginId) PersistentLoader.loadPersistent(LOGINID);
        String userId = loginId.get() != null ? (String) loginId.get() : "";
        String reqTime = System.currentTimeMillis() + "";
        TrackApi.getConfig(sdkType, sdkv, merId, appId, userId, udid, serverId, reqTime, new StringCallback() {
            @Override
            public void onSuccess(String body) {
                if (body != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        TrackConfig trackConfig = new TrackConfig();
                        // "data" is read as a string and parsed again; a missing field gives ""
                        // and the parse throws, which the catch absorbs and leaves the current
                        // config.
                        JSONObject data = new JSONObject(jsonObject.optString("data"));
                        trackConfig.setBatch_count(data.optString("batchCount"));
                        trackConfig.setCache_threshold(data.optString("cacheThreshold"));
                        trackConfig.setInterval(data.optString("interval"));
                        trackConfig.setLocal_factor(data.optString("localFactor"));
                        trackConfig.setLog_enable(data.optString("logEnable"));
                        trackConfig.setLog_stale(data.optString("logStale"));
                        trackConfig.setLocal_max_count(data.optString("localMaxCount"));
                        trackConfig.setWifi_only(data.optString("wifiOnly"));
                        trackConfig.setCache_threshold(data.optString("cacheThreshold"));
                        trackConfig.setLog_level(data.optString("logLevel"));
                        trackConfig.setMaxinterval(data.optString("maxinterval"));
                        // The converted config is persisted first and then made current, so the
                        // next init starts from this server answer.
                        TrackConfigHelper.updateLocalConfig(TrackConfigHelper.getRemoteTrackConfig(trackConfig), remoteSDKConfig);
                        Track.setTrackConfig(TrackConfigHelper.getRemoteTrackConfig(trackConfig));
                    } catch (Exception e) {
                    }
                }
            }

            // Network errors are ignored; the config loaded at init stays in use.
            @Override
            public void onError(Exception e) {

            }
        });
    }


    /** OAID 回调实现，获取设备标识后通过反射传递给宿主 SDK */
    private class TrackOaidCallback implements OaidUtil.OAidCallBack {
        @Override
        public void callback(String oAid) {
            // Empty ids are dropped; the reflective call happens only for a real value.
            if (!TextUtils.isEmpty(oAid)) {
                try {
                    // The target class is resolved on first use; if loading fails, trackClazz
                    // stays null and getMethod throws into the catch.
                    if (trackClazz == null) {
                        object = getOaidCallbackClazz();
                    }
                    Method callbackMethod = trackClazz.getMethod("getOaidCallBack", String.class);
                    callbackMethod.setAccessible(true);
                    callbackMethod.invoke(object, oAid);
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void autoTrack(String eventName, JSONObject properties) {

    }

    @Override
    public void reportEvent(String event_id, Map<String, String> ext) {
        // Not gated by isOpenLocal: the event goes straight to ReportTrackInfo rather than through
        // TrackActions.
        BaseBean bean = new BaseBean();
        bean.setEventId(event_id);
        try {
            // A null ext sends the event without detail; otherwise each entry becomes a string
            // field of one JSON object.
            if (ext != null) {
                JSONObject jsonObject = new JSONObject();
                for (Map.Entry<String, String> entry : ext.entrySet()) {
                    jsonObject.put(entry.getKey(), entry.getValue());
                }
                bean.setTrackDetail(jsonObject.toString());
            }
            ReportTrackInfo trackInfo = ReportTrackInfo.getInstance(GlobeContext.getGlobeContext());
            trackInfo.reportQuickInfo(bean);
        } catch (Exception e) {
        }
    }

    @Override
    public void reportClickEvent(boolean isFullCode, String page_name, String event_id, String title, String logLevel, Map<String, String> ext) {
        if (!isOpenLocal) return;
        // Each report method differs only in the TrackType it passes; exposure variants add start
        // and end times, and H5 variants add title and URL.
        toTrack(isFullCode, page_name, event_id, logLevel, ext, trackActions, TrackType.CLICK.getType());
    }

    @Override
    public void reportPageViewEvent(boolean isFullCode, String page_name, String event_id, String title, String logLevel, Map<String, String> ext) {
        if (!isOpenLocal) return;
        toTrack(isFullCode, page_name, event_id, logLevel, ext, trackActions, TrackType.PV.getType());
    }

    @Override
    public void reportExposureEvent(boolean isFullCode, String page_name, String event_id, String title, String logLevel, Map<String, String> ext, long startTime, long endTime) {
        if (!isOpenLocal) return;
        toTrack(isFullCode, page_name, event_id, logLevel, ext, trackActions, TrackType.EXPOSURE.getType(), startTime, endTime);
    }

    @Override
    public void reportSystemEvent(boolean isFullCode, String page_name, String event_id, String title, String logLevel, Map<String, String> ext) {
        if (!isOpenLocal) return;
        toTrack(isFullCode, page_name, event_id, logLevel, ext, trackActions, TrackType.SYSTEM.getType());
    }

    @Override
    public void reportClickH5Event(boolean isFullCode, String page_name, String event_id, String title, String logLevel, Map<String, String> ext) {
        if (!isOpenLocal) return;
        toTrack(isFullCode, page_name, event_id, logLevel, ext, trackActions, TrackType.H5CLICK.getType());
    }

    @Override
    public void reportPageViewH5Event(boolean isFullCode, String page_name, String event_id, String title, String logLevel, String h5_title, String h5_url, Map<String, String> ext) {
        if (!isOpenLocal) return;
        toTrack(isFullCode, page_name, event_id, logLevel, ext, trackActions, TrackType.H5PV.getType(), h5_title, h5_url);
    }

    @Override
    public void reportCustomEvent(boolean isFullCode, String page_name, String event_id, String title, String logLevel, Map<String, String> ext) {
        if (!isOpenLocal) return;
        toTrack(isFullCode, page_name, event_id, logLevel, ext, trackActions, TrackType.CUSTOM.getType());
    }

    @Override
    public void reportExposureH5Event(boolean isFullCode, String page_name, String event_id, String title, String logLevel, String h5_title, String h5_url, Map<String, String> ext, long startTime, long endTime) {
        if (!isOpenLocal) return;
        toTrack(isFullCode, page_name, event_id, logLevel, ext, trackActions, TrackType.H5EXPOSURE.getType(), startTime, endTime, h5_title, h5_url);
    }

    @Override
    public void reportFlutterClickEvent(boolean isFullCode, String page_name, String event_id, String title, String logLevel, Map<String, String> ext) {
        if (!isOpenLocal) return;
        toTrack(isFullCode, page_name, event_id, logLevel, ext, trackActions, TrackType.FLUTTER_CLICK.getType());
    }

    @Override
    public void reportFlutterPvEvent(boolean isFullCode, String page_name, String event_id, String title, String logLevel, Map<String, String> ext) {
        if (!isOpenLocal) return;
        toTrack(isFullCode, page_name, event_id, logLevel, ext, trackActions, TrackType.FLUTTER_PV.getType());
    }

    @Override
    public void reportFlutterExposureEvent(boolean isFullCode, String page_name, String event_id, String title, String logLevel, Map<String, String> ext, long startTime, long endTime) {
        if (!isOpenLocal) return;
        toTrack(isFullCode, page_name, event_id, logLevel, ext, trackActions, TrackType.FLUTTER_EXPOSURE.getType(), startTime, endTime);
    }

    @Override
    public void reportFlutterCustomEvent(boolean isFullCode, String page_name, String event_id, String title, String logLevel, Map<String, String> ext) {
        if (!isOpenLocal) return;
        toTrack(isFullCode, page_name, event_id, logLevel, ext, trackActions, TrackType.FLUTTER_CUSTOM.getType());
    }

    @Override
    public void reportFlutterSystemEvent(boolean isFullCode, String page_name, String event_id, String title, String logLevel, Map<String, String> ext) {
        if (!isOpenLocal) return;
        toTrack(isFullCode, page_name, event_id, logLevel, ext, trackActions, TrackType.FLUTTER_SYSTEM.getType());
    }


    @Override
    public void trackLogin(String userId) {
        if (!isOpenLocal) return;
        if (userId == null || TextUtils.isEmpty(userId)) return;
        Track.user_id = userId;
        loginId = (LoginId) PersistentLoader.loadPersistent(LOGINID);
        loginId.commit(userId);
    }

    @Override
    public boolean isAutoTrackEnabled() {
        return false;
    }


    private void toTrack(boolean isFullCode, String page_name, String event_id, String logLevel, Map<String, String> ext, TrackActions trackActions, String trackType) {
        // trackActions is null until a full init with local collection on; events before then are
        // dropped.
        if (trackActions == null) {
            return;
        }
        trackActions.acceptInfo(formatData(isFullCode, page_name, event_id, logLevel, ext, trackType));
    }


    private void toTrack(boolean isFullCode, String page_name, String event_id, String logLevel, Map<String, String> ext, TrackActions trackActions, String trackType, long startTime, long endTime) {
        if (trackActions == null) {
            return;
        }
        // Copies ext into a new map so the caller's map is not changed; null ext gives a map
        // holding only the added keys.
        Map<String, String> newExt = new HashMap<>();
        if (ext != null) {
            newExt.putAll(ext);
        }
        // Times are stored as decimal strings, e.g. startTime 1500 becomes "1500".
        newExt.put("start", startTime + "");
        newExt.put("end", endTime + "");
        trackActions.acceptInfo(formatData(isFullCode, page_name, event_id, logLevel, newExt, trackType));
    }

    private void toTrack(boolean isFullCode, String page_name, String event_id, String logLevel, Map<String, String> ext, TrackActions trackActions, String trackType, String h5_title, String h5_url) {
        if (trackActions == null) {
            return;
        }
        Map<String, String> newExt = new HashMap<>();
        if (ext != null) {
            newExt.putAll(ext);
        }
        // These keys replace any url or title the caller put in ext; the values are also set on
        // the model itself.
        newExt.put("url", h5_url);
        newExt.put("title", h5_title);
        TrackModel model = formatData(isFullCode, page_name, event_id, logLevel, newExt, trackType);
        model.setTitle(h5_title);
        model.setUrl(h5_url);
        trackActions.acceptInfo(model);
    }

    private void toTrack(boolean isFullCode, String page_name, String event_id, String logLevel, Map<String, String> ext, TrackActions trackActions, String trackType, long startTime, long endTime, String h5_title, String h5_url) {
        if (trackActions == null) {
            return;
        }
        Map<String, String> newExt = new HashMap<>();
        if (ext != null) {
            newExt.putAll(ext);
        }
        // Combines both overloads above: start, end, url and title all go into the copied map and
        // override caller keys.
        newExt.put("start", startTime + "");
        newExt.put("end", endTime + "");
        newExt.put("url", h5_url);
        newExt.put("title", h5_title);
        TrackModel model = formatData(isFullCode, page_name, event_id, logLevel, newExt, trackType);
        model.setTitle(h5_title);
        model.setUrl(h5_url);
        trackActions.acceptInfo(model);
    }

    /**
     * Synchronized because flutter events write into the shared device map while models are being
     * built.
     */
    private static synchronized TrackModel formatData(boolean isFullCode, String page_name, String event_id, String logLevel, Map<String, String> ext, String trackType) {
        TrackModel trackModel = new TrackModel();
        trackModel.setForce(isFullCode);
        trackModel.setEvent_id(event_id);
        trackModel.setExtension(ext);
        trackModel.setPage_name(page_name);
        trackModel.setTrackType(trackType);
        trackModel.setLogLevel(logLevel);
        // Chosen by substring, so every type string containing "flutter" adds the extra device
        // keys.
        if (trackType.contains("flutter")){
            addFlutterDevice(commonSystemDevice,DeviceUtil.getInstance());
        }
        // Those flutter keys stay in the map for later non-flutter events until
        // formatCommonDeviceInfo replaces it.
        trackModel.setCommonDeviceInfo(commonSystemDevice);
        return trackModel;
    }

    private static void addFlutterDevice(Map<String, String> commonDeviceInfo,DeviceUtil deviceUtil) {
        // Reads cached values (ValueType.CACHE) rather than fresh ones, and appStart is "" unless
        // setAppStartTime ran.
        commonDeviceInfo.put("cpuRate", String.valueOf(deviceUtil.getCpuFreq(ValueType.CACHE)));
        commonDeviceInfo.put("appMemory", String.valueOf(deviceUtil.getTotalMemory(ValueType.CACHE)));
        commonDeviceInfo.put("appStart", appStartTime);
    }

    /**
     * 获取oaid
     *
     * @param context
     */
    @Override
    public void getOaid(Context context) {
        try {
            // The result arrives through DeviceUtil's callback; every failure, including a missing
            // target class, is swallowed.
            DeviceUtil.getInstance().getOaid(new DeviceUtil.OAidCallBack() {
                @Override
                public void onResult(String oAid) {
                    try {
                        if (trackClazz == null) {
                            object = getOaidCallbackClazz();
                        }
                        Method callbackMethod = trackClazz.getMethod("getOaidCallBack", String.class);
                        callbackMethod.setAccessible(true);
                        callbackMethod.invoke(object, oAid);
                    } catch (Exception e) {

                    }
                }
            });
        } catch (Exception e) {
        }
    }


    /**
     * Same flow as getOaid with a different class name; if trackClazz is already set, the earlier
     * class and object are reused.
     */
    public void getNewOaid(Context context) {
        try {
            DeviceUtil.getInstance().getOaid(new DeviceUtil.OAidCallBack() {
                @Override
                public void onResult(String oAid) {
                    try {
                        if (trackClazz == null) {
                            object = getOaidNewCallbackClazz();
                        }
                        Method callbackMethod = trackClazz.getMethod("getOaidCallBack", String.class);
                        callbackMethod.setAccessible(true);
                        callbackMethod.invoke(object, oAid);
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    private static Object getOaidCallbackClazz() {
        try {
            // The class is loaded once under the lock, but a new instance is created on every
            // call.
            synchronized (Track.class) {
                if (trackClazz == null) {
                    trackClazz = Class.forName("com.bilibili.baseconnect.BaseSDKConnectManager");
                }
            }
            return trackClazz.newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    private static Object getOaidNewCallbackClazz() {
        try {
            synchronized (Track.class) {
                if (trackClazz == null) {
                    trackClazz = Class.forName("com.base.baseconnnect.BaseSDKConnectManager");
                }
            }
            return trackClazz.newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取最新的数据
     *
     * @param context
     * @param baseUrl
     */
    public String queryLatestBean(Context context, String baseUrl) {
        // If the helper returns null, the first field read throws and the method returns null, the
        // same as on any other failure.
        try {
            BaseBean baseBean = DbDataHelper.getInstance().queryLatestBean(context, baseUrl);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("logid",baseBean.logid);
            jsonObject.put("trackDetail",baseBean.trackDetail);
            jsonObject.put("eventId",baseBean.eventId);
            jsonObject.put("pageName",baseBean.pageName);
            jsonObject.put("logType",baseBean.logType);
            jsonObject.put("user_id",baseBean.user_id);
            jsonObject.put("deviceInfo",baseBean.deviceInfo);
            jsonObject.put("logLevel",baseBean.logLevel);
            jsonObject.put("trace_id",baseBean.trace_id);
            jsonObject.put("server_id",baseBean.server_id);
            jsonObject.put("game_id",baseBean.game_id);
            jsonObject.put("sdk_ver",baseBean.sdk_ver);
            jsonObject.put("app_id",baseBean.app_id);
            jsonObject.put("model_name",baseBean.model_name);
            jsonObject.put("is_focus",baseBean.is_focus);
            jsonObject.put("trackSn",baseBean.trackSn);
            jsonObject.put("Uploaded",baseBean.Uploaded);
            jsonObject.put("isWrite",baseBean.isWrite);
            return jsonObject.toString();
        } catch (Exception e) {

        }
        return null;
    }

    public static RemoteSDKConfig getRemoteSDKConfig() {
        return remoteSDKConfig;
    }

    public static TrackConfig getTrackConfig() {
        return trackConfig;
    }

    /**
     * Private: only init and the remote-config callback replace the current config.
     */
    private static void setTrackConfig(TrackConfig trackConfig) {
        Track.trackConfig = trackConfig;
    }

    public static String getAppStartTime() {
        return appStartTime;
    }

    /**
     * Call before flutter events are reported, since their device map copies whatever value is set
     * at that moment.
     */
    public static void setAppStartTime(String appStartTime) {
        Track.appStartTime = appStartTime;
    }
}
