/*
 * Collects device, system, app and battery attributes by type name on a worker thread and hands
 * them as a string map to a tagged callback. A caller gets the singleton through getInstance,
 * calls init with an Application, then asks for the full type list or chosen types through
 * getDeviceInfoAsync; each request registers its callback in callBackMap under the callback's tag.
 * getDeviceInfo filters the types against removeListKey, reads each through getDeviceInfoThread
 * and sends the map to a Handler created during init, which removes the callback and calls
 * success. Many attributes are cached in SharedPreferences through SPUtils. Results of multi-type
 * requests are merged with the static intMap and commonMap, which init, setValue(s), setBatterInfo
 * and the id setters fill.
 */
package com.base.deviceutils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.base.deviceutils.exception.ExceptionUtils;
import com.base.deviceutils.helper.DeviceUtilIm;
import com.base.deviceutils.interfaces.BaseDeviceCallBack;
import com.base.deviceutils.utils.SPUtils;
import com.base.deviceutils.utils.StringUtils;
import com.base.deviceutils.utils.ThreadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备信息管理类
 */
public class BaseDevice {
    public static boolean isInitEntry;
    private boolean isDebug = false;
    /**
     * Pending callbacks keyed by BaseDeviceCallBack.getTag(). An entry is added per request and
     * removed when its result or error is delivered, so each tag holds at most one pending
     * callback.
     */
    private Map<Integer, BaseDeviceCallBack> callBackMap;
    /**
     * Static so every request shares the one Handler built by createHandle during the first init;
     * it stays null until then.
     */
    private static Handler deviceMessagHandle;
    /**
     * Source of the raw attribute reads; built in init, and also lazily in getDeviceInfoThread if
     * a read runs before init.
     */
    private static DeviceUtilIm deviceUtilIm;
    /**
     * The Application passed to init, used for SharedPreferences access and to build DeviceUtilIm.
     */
    private static Context mContext;
    private static BaseDevice instance = null;
    private static final Object mLock = new Object();
    private static final int DEVICE_HANDLE = 1;
    /**
     * Types to leave out: getDeviceInfo filters them from every request, and init registers the
     * battery receiver only when this list is set and lacks bat_state. Only the four-argument init
     * sets it, so it stays null if only the one-argument form is called.
     */
    private static List<String> removeListKey;
    /**
     * Created once in the constructor, so each init call registers the same receiver object.
     */
    private BatterReciever reciever = null;
    /**
     * Static guard for the one-time part of init; the receiver registration placed before it is
     * not covered.
     */
    private static boolean isInited = false;
    /**
     * Merged last into every multi-type result, so its entries override both the worker's reads
     * and intMap for the same key. setValue(s), setBatterInfo and the id setters write to it.
     */
    private static Map<String, String> commonMap = new HashMap<>();
    /**
     * Holds sdkVer and udid from the four-argument init; merged into multi-type results before
     * commonMap.
     */
    private static Map<String, String> intMap = new HashMap<>();
    private static String app_id;
    private static String app_key;
    private static String server_id;
    private static String merchant_ids;

    /**
     * Updated by setOaid; the oaid case of getDeviceInfoThread reads this field rather than the
     * getter's return.
     */
    public static String oaid = "";
    /**
     * Set by the four-argument init, which stores a null or empty argument as an empty string.
     */
    public static String sdkVer = "";
    public static String udid = "";
    public static String aaid = "";
    public static String vaid = "";


    /**
     * Private, so getInstance is the only way to create one; the receiver built here is registered
     * later by init.
     */
    private BaseDevice() {
        callBackMap = new HashMap<>();
        reciever = new BatterReciever();
    }

    /**
     * BaseDevice初始化
     * context: 上下文
     */
    public void init(Application context) {
        // A null Application is rejected before any state changes.
        if (context == null) {
            throw new NullPointerException();
        }
        mContext = context;

        // This runs on every init call, ahead of the isInited check. ACTION_BATTERY_CHANGED is a
        // sticky broadcast, so the receiver is handed the current battery state as soon as it is
        // registered.
        if (removeListKey != null && !removeListKey.contains("bat_state")) {
            // 注册电量广播
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            context.registerReceiver(reciever, filter);
        }

        // Everything below runs only for the first init in the process, because isInited is
        // static.
        if (isInited) return;
        isInited = true;
        deviceUtilIm = new DeviceUtilIm(mContext);
        // The Handler has to exist before getNoChangeDeviceInfo queues work, since the worker
        // sends its result to it.
        instance.createHandle();

        // Fills the cache of stable attributes; see getNoChangeDeviceInfo for where the resulting
        // map goes.
        instance.getNoChangeDeviceInfo();
    }

    /**
     * Stores the exclusion list and the sdkVer and udid extras before delegating, so init(context)
     * already sees removeListKey when deciding on the battery receiver. Example: list
     * ["bat_state"] skips the receiver and drops bat_state from every request.
     */
    public void init(Application context, String sdkver, String uid, List<String> list) {
        removeListKey = list;
        if (TextUtils.isEmpty(sdkver)) sdkver = "";

        BaseDevice.sdkVer = sdkver;
        intMap.put("sdkVer", sdkver);
        // uid is stored as given, null included, under the key udid rather than uid.
        intMap.put("udid", uid);
        init(context);
    }

    /**
     * Entries stay in the static commonMap across requests and override the same keys in later
     * multi-type results.
     */
    public void setValues(Map<String, String> data) {
        commonMap.putAll(data);
    }

    /**
     * Same effect as setValues for a single pair; a later call with the same key replaces the
     * earlier value.
     */
    public void setValue(String key, String value) {
        commonMap.put(key, value);
    }

    /**
     * 获取BaseDevice实例
     */
    public static BaseDevice getInstance() {
        // Creation is serialized on mLock, so concurrent first calls end up sharing one instance.
        synchronized (mLock) {
            if (instance == null) {
                instance = new BaseDevice();
            }
        }
        return instance;
    }

    /**
     * 获取某项设备信息
     */
    private String getDeviceInfoThread(String type) {
        // Resolves one attribute by type name and never returns null or empty: an unmatched type,
        // a null read or an empty result all end as unknown. Cached types return the
        // SharedPreferences value under the same key when it is non-empty. Otherwise they read
        // DeviceUtilIm and store the result. Because putSpValue skips empty values, an empty read
        // is tried again on the next call. Example: the first model request stores getModle's
        // value, and later requests return it without calling getModle.
        String value = "unknown";
        // Covers reads that arrive before init built deviceUtilIm; it then uses whatever mContext
        // holds at that moment, null before any init.
        if (deviceUtilIm == null) deviceUtilIm = new DeviceUtilIm(mContext);
        switch (type) {
            // The cache is reused only when it is non-empty and differs from the fixed address
            // 02:00:00:00:00:00. If either test fails the read goes to getWifiMac, and a non-empty
            // result replaces the stored value.
            case "mac":
                //MAC 地址
                if (!getSpValue(mContext, type).equals("") && !getSpValue(mContext, type).equals("02:00:00:00:00:00")) {
                    value = getSpValue(mContext, type);
                } else {
                    value = deviceUtilIm.getWifiMac();
                    putSpValue(mContext, type, value);
                }
                break;
            // Network type is cached like the stable attributes, so the first non-empty value read
            // is returned until the stored entry is cleared.
            case "net":
                //网络类型
                if (getSpValue(mContext, type).equals("")) {
                    value = deviceUtilIm.getNetworkType();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "imei":
                //获取IMEI
                if (getSpValue(mContext, type).equals("")) {
                    value = deviceUtilIm.getDeviceId();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "a_id":
                //获取AndroidId
                if (getSpValue(mContext, type).equals("")) {
                    value = deviceUtilIm.getAndroId();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "os":
                //操作系统
                if (getSpValue(mContext, type).equals("")) {
                    value = deviceUtilIm.getOs();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "sys_ver":
                //操作系统版本
                if (getSpValue(mContext, type).equals("")) {
                    value = deviceUtilIm.getOsVer();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "display":
                //显示名
                if (getSpValue(mContext, type).equals("")) {
                    value = deviceUtilIm.getDisplayName();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "device":
                //设备型号
                if (getSpValue(mContext, type).equals("")) {
                    value = deviceUtilIm.getDevice();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "incremental":
                //内部版本号
                if (TextUtils.isEmpty(getSpValue(mContext, type))) {
                    value = deviceUtilIm.getBuildIt();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "code_name":
                //内部开发代号
                if (TextUtils.isEmpty(getSpValue(mContext, type))) {
                    value = deviceUtilIm.getCodeName();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "serial":
                //序列号
                if (deviceUtilIm.getSerial() != null) {
                    value = deviceUtilIm.getSerial();
                }
                break;
            case "manu":
                //制造商
                if (TextUtils.isEmpty(getSpValue(mContext, type))) {
                    value = deviceUtilIm.getManufacturer();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "board":
                //主板名
                if (TextUtils.isEmpty(getSpValue(mContext, type))) {
                    value = deviceUtilIm.getBoard();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "brand":
                //商标
                if (TextUtils.isEmpty(getSpValue(mContext, type))) {
                    value = deviceUtilIm.getBrand();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "host":
                //主机
                if (TextUtils.isEmpty(getSpValue(mContext, type))) {
                    value = deviceUtilIm.getHost();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "model":
                //型号
                if (TextUtils.isEmpty(getSpValue(mContext, type))) {
                    value = deviceUtilIm.getModle();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "osapi":
                //操作系统api
                if (TextUtils.isEmpty(getSpValue(mContext, type))) {
                    value = deviceUtilIm.getOsApi();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "build_time":
                //构建时间
                if (TextUtils.isEmpty(getSpValue(mContext, type))) {
                    value = deviceUtilIm.getBuildTime();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "sensor":
                //获取传感器名称
                if (TextUtils.isEmpty(getSpValue(mContext, type))) {
                    // The sensor list is cached on its first non-empty read like the other
                    // hardware attributes.
                    value = deviceUtilIm.getSensors();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "cam_cnt":
                //获取摄像头数量
                if (TextUtils.isEmpty(getSpValue(mContext, type))) {
                    value = deviceUtilIm.getCamcnt();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "cam_zoom":
                //获取摄像头变焦
                if (TextUtils.isEmpty(getSpValue(mContext, type))) {
                    value = deviceUtilIm.getCamzoom();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "cam_light":
                //获取闪光灯
                if (TextUtils.isEmpty(getSpValue(mContext, type))) {
                    value = deviceUtilIm.getCamLight();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "cam_px":
                //获取前置摄像头最大像素
                if (TextUtils.isEmpty(getSpValue(mContext, type))) {
                    value = deviceUtilIm.getCampx();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "cam_pa":
                //获取后置摄像头最大像素
                if (TextUtils.isEmpty(getSpValue(mContext, type))) {
                    value = deviceUtilIm.getCampa();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "brightness":
                //亮度
                if (deviceUtilIm.getBrightness() != null) {
                    value = deviceUtilIm.getBrightness();
                }
                break;
            case "avail_rom":
                //可用存储空间
                if (deviceUtilIm.getAvailableSystem() != null) {
                    value = deviceUtilIm.getAvailableSystem();
                }
                break;
            case "avail_ram":
                //可用运行内存
                if (deviceUtilIm.getAvailableSM() != null) {
                    value = deviceUtilIm.getAvailableSM();
                }
                break;
            case "sd_memory":
                //sd存储
                if (deviceUtilIm.getSdMemory() != null) {
                    value = deviceUtilIm.getSdMemory();
                }
                break;
            case "total_rom":
                //总储存空间
                if (deviceUtilIm.getTotalStorage() != null) {
                    value = deviceUtilIm.getTotalStorage();
                }
                break;
            case "total_ram":
                //总内存
                if (deviceUtilIm.getTotalMemory() != null) {
                    value = deviceUtilIm.getTotalMemory();
                }
                break;
            case "dp":
                //设备分辨率
                if (TextUtils.isEmpty(getSpValue(mContext, type))) {
                    value = deviceUtilIm.getDensityInfo();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "cpu_model":
                //cpu型号
                if (TextUtils.isEmpty(getSpValue(mContext, type))) {
                    value = deviceUtilIm.getCPUInfo();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "abis":
                //获取系统支持的ABI类型列表
                if (TextUtils.isEmpty(getSpValue(mContext, type))) {
                    value = deviceUtilIm.getCPU_ABIS();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "cpu_freq":
                //cpu频率
                if (TextUtils.isEmpty(getSpValue(mContext, type))) {
                    value = deviceUtilIm.getCpuFreq();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "cpu_count":
                if (TextUtils.isEmpty(getSpValue(mContext, type))) {
                    value = deviceUtilIm.getCpuCount();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "operator":
                //获取SIM卡提供商
                if (deviceUtilIm.getSimOperator() != null) {
                    value = deviceUtilIm.getSimOperator();
                }
                break;
            case "sim_state":
                //获取SIM卡状态
                if (deviceUtilIm.getSimState() != null) {
                    value = deviceUtilIm.getSimState();
                }
                break;
            case "appName":
                //应用名
                if (deviceUtilIm.getAppName() != null) {
                    value = deviceUtilIm.getAppName();
                }
                break;
            case "app_ver_code":
                //应用Versioncode
                if (deviceUtilIm.getAppVc() != null) {
                    value = deviceUtilIm.getAppVc();
                }
                break;
            case "app_ver":
                //应用版本名称
                if (deviceUtilIm.getAppVn() != null) {
                    value = deviceUtilIm.getAppVn();
                }
                break;
            case "app_install":
                //应用首次安装时间
                if (deviceUtilIm.getAppIT() != null) {
                    value = deviceUtilIm.getAppIT();
                }
                break;
            case "pkg_name":
                //应用包名
                if (deviceUtilIm.getAppPN() != null) {
                    value = deviceUtilIm.getAppPN();
                }
                break;
            case "user_agent":
                //u_Agent
                if (TextUtils.isEmpty(getSpValue(mContext, type))) {
                    value = deviceUtilIm.getUserAgent();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }

                break;
            case "input":
                //获取输入法
                if (deviceUtilIm.getInput() != null) {
                    value = deviceUtilIm.getInput();
                }
                break;
            case "sign":
                //获取签名
                if (deviceUtilIm.getSigndn() != null) {
                    value = deviceUtilIm.getSigndn();
                }
                break;
            // Read fresh here; in multi-type results the battery values that setBatterInfo put in
            // commonMap replace it.
            case "bat_state":
                //电池状态
                if (deviceUtilIm.getBatteryHealt() != null) {
                    value = deviceUtilIm.getBatteryHealt();
                }
                break;
            case "bat_level":
                //电池电量
                if (deviceUtilIm.getBatteryLevel() != null) {
                    value = deviceUtilIm.getBatteryLevel();
                }
                break;
            case "bat_temp":
                //电池温度
                if (deviceUtilIm.getBatteryTemp() != null) {
                    value = deviceUtilIm.getBatteryTemp();
                }
                break;
            case "boot_time":
                //开机时间
                if (deviceUtilIm.getBoot() != null) {
                    value = deviceUtilIm.getBoot();
                }
                break;
            case "times_tamp":
                //时间戳
                if (deviceUtilIm.getSysTime() != null) {
                    value = deviceUtilIm.getSysTime();
                }
                break;
            case "local_ip":
                //本地ip
                if (deviceUtilIm.getLocalIp() != null) {
                    value = deviceUtilIm.getLocalIp();
                }
                break;
            case "is_root":
                //是否root
                if (deviceUtilIm.getIsRoot() != null) {
                    value = deviceUtilIm.getIsRoot();
                }
                break;
            case "is_axposed":
                //是否有xposed框架
                if (deviceUtilIm.getAxposed() != null) {
                    value = deviceUtilIm.getAxposed();
                }
                break;
            case "is_debug":
                //是否处于开发者模式
                if (deviceUtilIm.isEnableADB() != null) {
                    value = deviceUtilIm.isEnableADB();
                }
                break;
            case "loc":
                //定位信息
                if (deviceUtilIm.getLocation() != null) {
                    value = deviceUtilIm.getLocation();
                }
                break;
            case "is_emu":
                //是否模拟器
                if (deviceUtilIm.getBsEmu() != null) {
                    value = deviceUtilIm.getBsEmu();
                }
                break;
            case "iso":
                //sim卡iso
                if (deviceUtilIm.getSimCountryIso() != null) {
                    value = deviceUtilIm.getSimCountryIso();
                }
                break;
            // Channel name, uid and guid below are cached on the first non-empty read and then
            // returned unchanged.
            case "chid":
                if (getSpValue(mContext, type).equals("")) {
                    value = deviceUtilIm.getChannelName();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "uid":
                if (getSpValue(mContext, type).equals("")) {
                    value = deviceUtilIm.getUid();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "guid":
                if (getSpValue(mContext, type).equals("")) {
                    value = deviceUtilIm.getGuid();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            // Not cached: the result is turned into a string by concatenation, so each request
            // reflects isFirst at that moment.
            case "frist":
                value = deviceUtilIm.isFirst() + "";
                break;

            // Handled like the case above: converted by concatenation and read afresh per request.
            case "fts":
                value = deviceUtilIm.getFts() + "";
                break;

            case "band":
                if (getSpValue(mContext, type).equals("")) {
                    value = deviceUtilIm.getBand();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;

            case "cell":
                if (getSpValue(mContext, type).equals("")) {
                    value = deviceUtilIm.getCellId();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;

            case "virtual":
                if (getSpValue(mContext, type).equals("")) {
                    value = deviceUtilIm.getvirtual();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;

            case "virtualproc":
                if (getSpValue(mContext, type).equals("")) {
                    value = deviceUtilIm.getvirtualProc();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;

            case "maps":
                if (getSpValue(mContext, type).equals("")) {
                    value = deviceUtilIm.getMaps();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;

            case "bid":
                if (getSpValue(mContext, type).equals("")) {
                    value = deviceUtilIm.getBid();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;

            case "files":
                if (getSpValue(mContext, type).equals("")) {
                    value = deviceUtilIm.getfile();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "mcc":
                //移动国家码
                if (deviceUtilIm.getMcc() != null) {
                    value = deviceUtilIm.getMcc();
                }
                break;
            case "mnc":
                //移动网络码
                if (deviceUtilIm.getMnc() != null) {
                    value = deviceUtilIm.getMnc();
                }
                break;
            case "finger_print":
                //设备指纹
                if (deviceUtilIm.getFinger() != null) {
                    value = deviceUtilIm.getFinger();
                }
                break;
            case "hardware":
                //硬件名称
                if (deviceUtilIm.getHard() != null) {
                    value = deviceUtilIm.getHard();
                }
                break;
            case "radio_ver":
                //基带版本
                if (deviceUtilIm.getRadio() != null) {
                    value = deviceUtilIm.getRadio();
                }
                break;
            case "product":
                //产品名称
                if (deviceUtilIm.getProduct() != null) {
                    value = deviceUtilIm.getProduct();
                }
                break;
            case "screen_inch":
                if (getSpValue(mContext, type).equals("")) {
                    value = deviceUtilIm.getScreenPhysicSize();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "kernel_ver":
                if (getSpValue(mContext, type).equals("")) {
                    value = deviceUtilIm.getKernelVersion();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "time_zone":
                if (getSpValue(mContext, type).equals("")) {
                    value = deviceUtilIm.getTimeZone();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "lang":
                if (getSpValue(mContext, type).equals("")) {
                    value = deviceUtilIm.getLang();
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            // Unlike the other getters, getBsCPUInfo receives the type name itself as its
            // argument.
            case "cpuVendor":
                if (getSpValue(mContext, type).equals("")) {
                    value = deviceUtilIm.getBsCPUInfo(type);
                    putSpValue(mContext, type, value);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "oaid":
                if (getSpValue(mContext, type).equals("")) {
                    // The return value of getOaid is not used; the value comes from the static
                    // oaid field that setOaid fills. An empty field gives unknown and leaves the
                    // cache empty, so a later request tries again.
                    deviceUtilIm.getOaid();
                    value = oaid;
                    putSpValue(mContext, type, oaid);
                } else {
                    value = getSpValue(mContext, type);
                }
                break;
            case "aid":
                if (deviceUtilIm.getGadid() != null) {
                    value = deviceUtilIm.getGadid();
                }
                break;
            // Types without a case, such as sdk_ver, udid, vaid, aaid, emu and imsi in the full
            // list, come out as unknown. In multi-type results the handler may then replace udid
            // from intMap, and vaid or aaid from commonMap.
            default:
                break;
        }
        if (TextUtils.isEmpty(value)) {
            value = "unknown";
        }
        return value;
    }

    /**
     * 根据移除节点，提取有效的节点
     */
    private void getDeviceInfo(final List<String> typelist, final int tag) {
        // Filtering runs on the caller's thread. The reads, which go through SharedPreferences and
        // DeviceUtilIm, run on the executor from ThreadManager.
        final List<String> result = StringUtils.filtrateList(typelist, removeListKey);
        ThreadManager.getInstance().startThread().execute(new Runnable() {
            @Override
            public void run() {
                // An empty filtered list ends the task without sending a message. Any exception
                // is reported to the callback through error, on the main thread.
                try {
                    if (result == null || result.isEmpty()) {
                        return;
                    }
                    Map<String, String> map = new HashMap<>();
                    // Types are read in list order into a HashMap, so a type listed twice is read
                    // twice but kept once.
                    for (String str : result) {
                        map.put(str, getDeviceInfoThread(str));//获取设备信息
                    }
                    Message message = new Message();
                    message.obj = map;
                    message.what = DEVICE_HANDLE;
                    // arg1 carries the tag so the handler can match the result to its registered
                    // callback.
                    message.arg1 = tag;
                    // deviceMessagHandle is created only by init, so before init this call throws
                    // and the callback gets error instead.
                    deviceMessagHandle.sendMessage(message);
                } catch (final Exception e) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Removing here means a failed request leaves no callback behind and
                            // cannot also receive a later success.
                            BaseDeviceCallBack callBack = callBackMap.remove(tag);
                            if (callBack != null) {
                                callBack.error(ExceptionUtils.NULL.getExecptionCode(), String.valueOf(e));
                            }
                        }
                    });
                }
            }
        });
    }

    private void createHandle() {
        // Only the first call builds the Handler. The no-argument constructor binds it to the
        // Looper of the calling thread, so init must run on a thread that has a Looper, and
        // results are delivered on that thread.
        if (deviceMessagHandle != null) {
            return;
        }
        // handleMessage runs on the Handler's thread; callBackMap is read and emptied there, while
        // getDeviceInfoAsync adds entries on its caller's thread.
        deviceMessagHandle = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Messages with any other what are ignored; only the worker in getDeviceInfo sends
                // DEVICE_HANDLE.
                if (msg.what != DEVICE_HANDLE) return;
                int tag = msg.arg1;
                // A callback is removed on delivery, so the map does not keep its owner alive. A
                // later callback with the same tag replaces a pending one, and any result for
                // that tag then goes to the newer callback.
                BaseDeviceCallBack callBack = callBackMap.remove(tag);
                // With no callback under the tag, for example the tag 0 warm-up, the map is
                // dropped.
                if (callBack == null) return;
                // The map built by the worker is handed over through obj and extended here in
                // place.
                Map<String, String> map = (Map<String, String>) msg.obj;
                // A one-entry map is delivered untouched, so a single-type request gets only its
                // own key. Larger maps get intMap and then commonMap copied over them, so
                // commonMap wins on any shared key. Example: a request for model and brand also
                // returns sdkVer, udid and any commonMap entries such as bat_level.
                if (map.size() == 1) {
                    callBack.success(ExceptionUtils.SUCCESS.getExecptionCode(), map);
                } else {
                    map.putAll(intMap);//附加一些信息
                    map.putAll(commonMap);//更新一些动态信息
                    callBack.success(ExceptionUtils.SUCCESS.getExecptionCode(), map);
                }
            }
        };
    }

    /**
     * Returns the stored string for the type key, with an empty string as the default when nothing
     * is stored.
     */
    private String getSpValue(Context context, String typeName) {
        return (String) SPUtils.get(context, typeName, "");
    }

    private void putSpValue(Context context, String typeName, String typeValue) {
        // Empty keys and values are never stored, which keeps a failed read from being cached as a
        // result.
        if (TextUtils.isEmpty(typeName) || TextUtils.isEmpty(typeValue)) return;
        SPUtils.put(context, typeName, typeValue);
    }

    /**
     * 获取某些不会改变的设备信息
     */
    private void getNoChangeDeviceInfo() {
        // Uses tag 0. Unless a callback is registered under 0, the handler drops the map, so the
        // lasting effect is the values stored through putSpValue.
        getDeviceInfo(getNoChangeDeviceInfoList(), 0);
    }

    /**
     * 获取不会改变的设备信息type列表
     */
    private List<String> getNoChangeDeviceInfoList() {
        //get属性type数组
        List<String> typelist = new ArrayList<>();
        // The attributes read at init; removeListKey is applied later in getDeviceInfo, not here.
        typelist.add("imei");
        typelist.add("a_id");
        typelist.add("board");
        typelist.add("brand");
        typelist.add("host");
        typelist.add("device");
        typelist.add("manu");
        typelist.add("display");
        typelist.add("sys_ver");
        typelist.add("os");
        typelist.add("incremental");
        typelist.add("code_name");
        typelist.add("model");
        typelist.add("osapi");
        typelist.add("sensor");
        typelist.add("cam_zoom");
        typelist.add("cam_cnt");
        typelist.add("cam_light");
        typelist.add("cam_px");
        typelist.add("cam_pa");
        typelist.add("iso");
        typelist.add("dp");
        typelist.add("cpu_model");
        typelist.add("abis");
        typelist.add("cpu_count");
        typelist.add("cpu_freq");
        typelist.add("user_agent");
        return typelist;
    }

    /**
     * 获取相关设备信息
     */
    private void getAllDeviceInfo(int tag) {
        // Passes the request's tag through so the result reaches the callback that
        // getDeviceInfoAsync registered.
        getDeviceInfo(getAllDeviceInfoType(), tag);
    }

    private List<String> getAllDeviceInfoType() {
        //get属性type数组
        List<String> typelist = new ArrayList<>();
        // The full list repeats the stable types first, then adds changing ones. net and mcc each
        // appear twice, and since results go into a HashMap each yields one key.
        typelist.add("a_id");
        typelist.add("board");
        typelist.add("brand");
        typelist.add("host");
        typelist.add("device");
        typelist.add("manu");
        typelist.add("display");
        typelist.add("sys_ver");
        typelist.add("os");
        typelist.add("incremental");
        typelist.add("code_name");
        typelist.add("model");
        typelist.add("osapi");
        typelist.add("cam_zoom");
        typelist.add("cam_cnt");
        typelist.add("cam_light");
        typelist.add("cam_px");
        typelist.add("cam_pa");
        typelist.add("iso");
        typelist.add("dp");
        typelist.add("cpu_model");
        typelist.add("abis");
        typelist.add("cpu_count");
        typelist.add("cpu_freq");
        typelist.add("user_agent");

        typelist.add("oaid");
        typelist.add("aid");
        typelist.add("mac");
        typelist.add("serial");
        typelist.add("build_time");
        typelist.add("brightness");
        typelist.add("avail_rom");
        typelist.add("avail_ram");
        typelist.add("sd_memory");
        typelist.add("total_rom");
        typelist.add("total_ram");
        typelist.add("net");
        typelist.add("operator");
        typelist.add("sim_state");
        typelist.add("boot_time");
        typelist.add("times_tamp");
        typelist.add("appName");
        typelist.add("app_ver_code");
        typelist.add("app_ver");
        typelist.add("app_install");
        typelist.add("pkg_name");
        typelist.add("input");
        typelist.add("sign");
        typelist.add("is_debug");
        typelist.add("bat_state");
        typelist.add("bat_level");
        typelist.add("bat_temp");
        typelist.add("loc");
        typelist.add("local_ip");
        typelist.add("is_axposed");
        typelist.add("is_emu");
        typelist.add("is_root");
        typelist.add("imei");
        typelist.add("bid");
        typelist.add("product");
        typelist.add("mcc");
        typelist.add("mnc");
        typelist.add("finger_print");
        typelist.add("hardware");
        typelist.add("radio_ver");
        typelist.add("mcc");

        // From here the list includes names with no case in getDeviceInfoThread; they resolve to
        // unknown unless intMap or commonMap supplies the key.
        typelist.add("sdk_ver");
        typelist.add("chid");
        typelist.add("fts");
        typelist.add("frist");
        typelist.add("net");
        typelist.add("band");
        typelist.add("emu");
        typelist.add("cpuVendor");
        typelist.add("cell");
        typelist.add("imsi");
        typelist.add("maps");
        typelist.add("files");
        typelist.add("virtual");
        typelist.add("virtualproc");
        typelist.add("guid");
        typelist.add("uid");
        typelist.add("udid");
        typelist.add("vaid");
        typelist.add("aaid");
        typelist.add("screen_inch");
        typelist.add("kernel_ver");
        typelist.add("time_zone");
        typelist.add("lang");
        return typelist;
    }

    /**
     * 获取相关设备信息
     */
    public void getDeviceInfoAsync(BaseDeviceCallBack deviceCallBack) {
        // deviceCallBack must be non-null, since getTag is called on it. Registering before the
        // read starts puts the callback in the map before any result can arrive.
        callBackMap.put(deviceCallBack.getTag(), deviceCallBack);
        getAllDeviceInfo(deviceCallBack.getTag());
    }

    /**
     * 获取指定设备信息
     */
    public void getDeviceInfoAsync(BaseDeviceCallBack deviceCallBack, String... typeList) {
        // A null array is answered at once on the caller's thread with the NULL code, and nothing
        // is registered.
        if (typeList == null) {
            deviceCallBack.error(ExceptionUtils.NULL.getExecptionCode(), ExceptionUtils.NULL.getExecptionCode());
        } else {
            // An empty array gives an empty list; the worker then sends nothing, so the registered
            // callback receives neither success nor error.
            callBackMap.put(deviceCallBack.getTag(), deviceCallBack);
            List<String> typellist = new ArrayList<>();
            for (String type : typeList) {
                typellist.add(type);// 添加元素
            }
            getDeviceInfo(typellist, deviceCallBack.getTag());
        }
    }

    /**
     * Stores the six battery values in commonMap, where they override battery reads in multi-type
     * results; a null argument is stored as null.
     */
    protected static void setBatterInfo(String state, String level, String temp, String volt, String type, String max) {
        commonMap.put("bat_state", state);
        commonMap.put("bat_level", level);
        commonMap.put("bat_temp", temp);
        commonMap.put("bat_volt", volt);
        commonMap.put("bat_type", type);
        commonMap.put("bat_max", max);

        // When BaseDeviceGame.bsGameMap exists, its bat_level is kept in step with the value
        // stored here.
        if (BaseDeviceGame.bsGameMap != null) {
            BaseDeviceGame.bsGameMap.put("bat_level", level);
        }
    }

    /**
     * Keeps the map entry and the public field in step. The field feeds the oaid case of
     * getDeviceInfoThread, and the map entry is merged into multi-type results.
     */
    public static void setOaid(String oaid) {
        commonMap.put("oaid", oaid);
        BaseDevice.oaid = oaid;
    }

    /**
     * Stores aaid in commonMap for multi-type results, where the worker alone would give unknown
     * for this type.
     */
    public static void setAaid(String aaid) {
        commonMap.put("aaid", aaid);
        BaseDevice.aaid = aaid;
    }

    /**
     * Same as setAaid for vaid: the commonMap entry replaces the unknown the worker produces for
     * this type.
     */
    public static void setVaid(String vaid) {
        commonMap.put("vaid", vaid);
        BaseDevice.vaid = vaid;
    }
}
