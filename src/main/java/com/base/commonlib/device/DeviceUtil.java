package com.base.commonlib.device;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.base.commonlib.buvid.SPUtils;
import com.base.deviceutils.BaseDevice;
import com.base.deviceutils.helper.DeviceUtilIm;
import com.base.deviceutils.interfaces.BaseDeviceCallBack;

import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The SDK's view of the device. The values are those com.base.deviceutils collects; the ids
 * (udid, buvid, bd_id) are made once per install and kept in preferences. Until the privacy
 * policy is agreed nothing is collected and the ids read "".
 */
public class DeviceUtil {
    /** BaseDevice tag of the full request whose map becomes bd_info. */
    private static final int DEVICE_INFO_TAG = 1001;

    private static DeviceUtil instance;

    private Application mApp;
    private DeviceUtilIm deviceUtilIm;
    private boolean agreed;
    private boolean started;
    private volatile Map<String, String> deviceMap = new HashMap<>();
    private volatile String deviceInfo = "";
    /** OAID callbacks that wait for BaseDevice's map; null once it has arrived. */
    private List<OAidCallBack> oaidWaiting = new ArrayList<>();

    public interface OAidCallBack {
        void onResult(String oaid);
    }

    private DeviceUtil() {
    }

    public static DeviceUtil getInstance() {
        synchronized (DeviceUtil.class) {
            if (instance == null) {
                instance = new DeviceUtil();
            }
        }
        return instance;
    }

    public void init(Application application) {
        if (application == null) return;
        mApp = application;
        deviceUtilIm = new DeviceUtilIm(application);
        start();
    }

    /**
     * agreed: whether the privacy policy is already agreed; false waits for
     * setAgreePrivacyPolicy.
     */
    public void init(Application application, boolean agreed) {
        this.agreed = agreed;
        init(application);
    }

    public void setAgreePrivacyPolicy() {
        agreed = true;
        start();
    }

    /**
     * Starts BaseDevice once, after the agreement, on the main thread (its handler takes the
     * looper of the thread that runs init), and asks it for the full map.
     */
    private synchronized void start() {
        if (!agreed || mApp == null || started) return;
        started = true;
        Runnable run = new Runnable() {
            @Override
            public void run() {
                BaseDevice.getInstance().init(mApp, "", getUdid(), new ArrayList<String>());
                BaseDevice.getInstance().getDeviceInfoAsync(new BaseDeviceCallBack() {
                    @Override
                    public int getTag() {
                        return DEVICE_INFO_TAG;
                    }

                    @Override
                    public void success(String code, Map<String, String> map) {
                        deviceMap = new HashMap<>(map);
                        deviceInfo = new JSONObject(map).toString();
                        answerOaid();
                    }

                    @Override
                    public void error(String code, String msg) {
                        answerOaid();
                    }
                });
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            new Handler(Looper.getMainLooper()).post(run);
        }
    }

    public String getUdid() {
        return id("udid");
    }

    /** The first buvid form, from the android id. */
    public String getBuvidV1(ValueType type) {
        return id("buvid_v1");
    }

    /** The current buvid form, from the android id and the udid. */
    public String getBuvidV2(ValueType type) {
        return id("buvid_v2");
    }

    public String getBdid(ValueType type) {
        return id("bd_id");
    }

    /** BaseDevice's collected map as JSON: "" until it has arrived. */
    public String getDeviceInfo() {
        return deviceInfo;
    }

    /** 101 udid, 102 buvid, 238 bd_id; other codes: the collected value named by AttriMapTable. */
    public String getValueByCode(int code) {
        switch (code) {
            case 101:
                return getUdid();
            case 102:
                return getBuvidV2(ValueType.CACHE);
            case 238:
                return getBdid(ValueType.CACHE);
            default:
                return value(AttriMapTable.getAttriNameByCode(code, Scene.REPORT));
        }
    }

    public String getCpuFreq(ValueType type) {
        String v = value("cpu_freq");
        return TextUtils.isEmpty(v) && deviceUtilIm != null ? deviceUtilIm.getCpuFreq() : v;
    }

    public String getTotalMemory(ValueType type) {
        String v = value("total_ram");
        return TextUtils.isEmpty(v) && deviceUtilIm != null ? deviceUtilIm.getTotalMemory() : v;
    }

    /**
     * The OAID from BaseDevice's collected map, answered once that map has arrived (at once where
     * it has); "" before the agreement or where none.
     */
    public void getOaid(OAidCallBack callBack) {
        if (agreed && deviceUtilIm != null) {
            synchronized (this) {
                if (oaidWaiting != null) {
                    oaidWaiting.add(callBack);
                    return;
                }
            }
            callBack.onResult(value("oaid"));
        } else {
            callBack.onResult("");
        }
    }

    /** BaseDevice's collection has ended: the waiting callbacks get the OAID. */
    private void answerOaid() {
        List<OAidCallBack> waiting;
        synchronized (this) {
            waiting = oaidWaiting;
            oaidWaiting = null;
        }
        if (waiting == null) return;
        for (OAidCallBack callBack : waiting) {
            callBack.onResult(value("oaid"));
        }
    }

    /** The collected map's value, else the one BaseDevice kept in preferences, else "". */
    private String value(String key) {
        if (TextUtils.isEmpty(key)) return "";
        String v = deviceMap.get(key);
        if (TextUtils.isEmpty(v) && mApp != null) {
            v = (String) SPUtils.get(mApp, key, "");
        }
        return v == null ? "" : v;
    }

    /** The id kept under key, made on first use; "" before the agreement. */
    private synchronized String id(String key) {
        if (!agreed || mApp == null) return "";
        String v = (String) SPUtils.get(mApp, key, "");
        if (!TextUtils.isEmpty(v)) return v;
        String androidId = deviceUtilIm.getAndroId();
        if (androidId == null) androidId = "";
        if ("udid".equals(key)) {
            v = UUID.randomUUID().toString().replace("-", "");
        } else if ("buvid_v1".equals(key)) {
            v = "XX" + md5(androidId.isEmpty() ? getUdid() : androidId).toUpperCase();
        } else if ("buvid_v2".equals(key)) {
            v = "XY" + md5(androidId + getUdid()).toUpperCase();
        } else {
            v = md5(androidId + deviceUtilIm.getBrand() + deviceUtilIm.getModle() + getUdid());
        }
        SPUtils.put(mApp, key, v);
        return v;
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            return "";
        }
    }
}
