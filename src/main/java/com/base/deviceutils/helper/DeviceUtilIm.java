/*
 * Reads device, app and environment values straight from Build, platform services, system files
 * and preferences, one getter per value, and answers as text. Most getters read afresh on each
 * call; the exceptions are the first-run flag and first-collection time kept in preferences, and
 * the virtual-environment check, which runs once per instance and feeds two getters. Many getters
 * catch failures and answer null or "" instead, while several (the storage, memory, screen,
 * sensor, ADB and channel ones) have no catch of their own. The OAID is asynchronous: getOaid
 * returns nothing and pushes a non-empty provider answer into BaseDevice.setOaid.
 */
package com.base.deviceutils.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Size;

import com.base.deviceutils.BaseDevice;
import com.base.deviceutils.utils.Bridge;
import com.base.deviceutils.utils.OaidUtil;
import com.base.deviceutils.utils.SPUtils;
import com.base.deviceutils.utils.Va;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Collects each device value through Android's own APIs. Where the device gives nothing or
 * refuses (a missing permission) the answer is null or "", which BaseDevice turns into "unknown".
 */
public class DeviceUtilIm {
    /**
     * Every system service, resource, package and preference lookup below goes through this
     * context.
     */
    private final Context context;
    /**
     * Va's result, filled on the first getvirtual or getvirtualProc call under virtualCheck()'s
     * lock and never refreshed for this instance.
     */
    private Map<String, String> virtualCheck;

    public DeviceUtilIm(Context context) {
        this.context = context;
    }

    // ---- Build ----
    public String getOs() { return "android"; }
    public String getOsVer() { return Build.VERSION.RELEASE; }
    public String getOsApi() { return String.valueOf(Build.VERSION.SDK_INT); }
    public String getDisplayName() { return Build.DISPLAY; }
    public String getDevice() { return Build.DEVICE; }
    public String getBuildIt() { return Build.VERSION.INCREMENTAL; }
    public String getCodeName() { return Build.VERSION.CODENAME; }
    public String getManufacturer() { return Build.MANUFACTURER; }
    public String getBoard() { return Build.BOARD; }
    public String getBrand() { return Build.BRAND; }
    public String getHost() { return Build.HOST; }
    public String getModle() { return Build.MODEL; }
    public String getBuildTime() { return String.valueOf(Build.TIME); }
    public String getBid() { return Build.ID; }
    public String getFinger() { return Build.FINGERPRINT; }
    public String getHard() { return Build.HARDWARE; }
    public String getProduct() { return Build.PRODUCT; }
    public String getRadio() { return Build.getRadioVersion(); }
    /**
     * Joined with commas in the platform's order of preference, e.g.
     * "arm64-v8a,armeabi-v7a,armeabi".
     */
    public String getCPU_ABIS() { return TextUtils.join(",", Build.SUPPORTED_ABIS); }

    public String getSerial() {
        try {
            // Without the phone-state permission the platform throws SecurityException, which
            // becomes null.
            return Build.getSerial();
        } catch (Exception e) {
            return null;
        }
    }

    /** Baseband version, from the system property. */
    public String getBand() {
        // trim drops the line end that getprop prints after the value.
        return Bridge.execByRuntime("getprop gsm.version.baseband").trim();
    }

    public String getKernelVersion() { return System.getProperty("os.version"); }
    public String getUserAgent() { return System.getProperty("http.agent"); }
    public String getTimeZone() { return TimeZone.getDefault().getID(); }
    public String getLang() { return Locale.getDefault().toString(); }

    // ---- Settings ----
    public String getAndroId() {
        // Can be null where unset; DeviceUtil.id turns null into "" before hashing.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getInput() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
    }

    public String getBrightness() {
        try {
            // The stored brightness on the platform's 0 to 255 scale; a missing setting throws
            // SettingNotFoundException, answered as null.
            return String.valueOf(Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        } catch (Exception e) {
            return null;
        }
    }

    public String isEnableADB() {
        // The setting's integer as text, with 0 standing in for an absent setting, so this never
        // answers null.
        return String.valueOf(Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0));
    }

    // ---- Network and telephony ----
    public String getWifiMac() {
        try {
            NetworkInterface nif = NetworkInterface.getByName("wlan0");
            // No wlan0 interface, or no readable hardware address, ends in "" below.
            byte[] mac = nif == null ? null : nif.getHardwareAddress();
            if (mac == null) return "";
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                if (sb.length() > 0) sb.append(':');
                // Formatter widens a negative byte by 256, so byte -1 prints "ff" rather than
                // "ffffffff"; six bytes give a form like "02:00:00:00:00:00".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public String getLocalIp() {
        try {
            // getNetworkInterfaces can return null, which makes Collections.list throw; the catch
            // then falls through to null.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(nif.getInetAddresses())) {
                    // The first non-loopback IPv4 address in enumeration order wins; IPv6
                    // addresses are skipped.
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    public String getNetworkType() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // No active network, or one not yet connected, answers "".
            if (info == null || !info.isConnected()) return "";
            // Cellular connections report their subtype name (such as LTE) when there is one; all
            // others, and cellular without a subtype, report the type name (WIFI, MOBILE).
            if (info.getType() == ConnectivityManager.TYPE_MOBILE && !TextUtils.isEmpty(info.getSubtypeName())) {
                return info.getSubtypeName();
            }
            return info.getTypeName();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * May be null on devices without telephony; each caller's catch turns the resulting exception
     * into its fallback.
     */
    private TelephonyManager tm() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public String getDeviceId() {
        try {
            // Restricted call: a missing permission throws SecurityException, answered as "".
            return tm().getDeviceId();
        } catch (Exception e) {
            return "";
        }
    }

    public String getSimOperator() {
        try {
            return tm().getSimOperatorName();
        } catch (Exception e) {
            return null;
        }
    }

    public String getSimState() {
        try {
            return String.valueOf(tm().getSimState());
        } catch (Exception e) {
            return null;
        }
    }

    public String getSimCountryIso() {
        try {
            return tm().getSimCountryIso();
        } catch (Exception e) {
            return null;
        }
    }

    private String networkOperator() {
        try {
            String op = tm().getNetworkOperator();
            // Only operator codes longer than three characters pass, so the split below always
            // leaves a non-empty MNC, e.g. "31026" gives MCC "310" and MNC "26".
            return op != null && op.length() > 3 ? op : null;
        } catch (Exception e) {
            return null;
        }
    }

    public String getMcc() {
        String op = networkOperator();
        return op == null ? null : op.substring(0, 3);
    }

    public String getMnc() {
        String op = networkOperator();
        return op == null ? null : op.substring(3);
    }

    public String getCellId() {
        try {
            List<CellInfo> cells = tm().getAllCellInfo();
            // Only the first reported cell is used, rendered through CellIdentity.toString(); no
            // cells or no permission gives "".
            return cells == null || cells.isEmpty() ? "" : cells.get(0).getCellIdentity().toString();
        } catch (Exception e) {
            return "";
        }
    }

    public String getLocation() {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Reads only the network provider's cached last fix and requests no new one; the
            // answer is "latitude,longitude", or null when there is no fix or no permission.
            Location loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            return loc == null ? null : loc.getLatitude() + "," + loc.getLongitude();
        } catch (Exception e) {
            return null;
        }
    }

    // ---- Sensors and cameras ----
    public String getSensors() {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sm == null) return "";
        StringBuilder sb = new StringBuilder();
        // TYPE_ALL lists every sensor; the names are joined with commas in the order the manager
        // returns them.
        for (Sensor s : sm.getSensorList(Sensor.TYPE_ALL)) {
            if (sb.length() > 0) sb.append(',');
            sb.append(s.getName());
        }
        return sb.toString();
    }

    private CameraManager cameras() {
        return (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    public String getCamcnt() {
        try {
            // The number of camera ids, as text; a camera service failure gives "".
            return String.valueOf(cameras().getCameraIdList().length);
        } catch (Exception e) {
            return "";
        }
    }

    /** The largest digital zoom over the cameras. */
    public String getCamzoom() {
        // zoom starts at 0, so no camera reporting a zoom (or a failure before any) answers "";
        // cameras with 4.0 and 8.0 give "8.0".
        float zoom = 0;
        try {
            for (String id : cameras().getCameraIdList()) {
                Float z = cameras().getCameraCharacteristics(id).get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
                // A failure partway through keeps the largest value found so far.
                if (z != null && z > zoom) zoom = z;
            }
        } catch (Exception e) {
        }
        return zoom > 0 ? String.valueOf(zoom) : "";
    }

    /** "1" when some camera has a flash, else "0". */
    public String getCamLight() {
        try {
            for (String id : cameras().getCameraIdList()) {
                // Boolean.TRUE.equals treats a missing flash key (null) as no flash.
                if (Boolean.TRUE.equals(cameras().getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                    return "1";
                }
            }
            // "0" only after every camera was checked without a flash; a failure gives "" instead.
            return "0";
        } catch (Exception e) {
            return "";
        }
    }

    public String getCampx() {
        return cameraPixels(CameraCharacteristics.LENS_FACING_FRONT);
    }

    public String getCampa() {
        return cameraPixels(CameraCharacteristics.LENS_FACING_BACK);
    }

    /** The most pixels among the cameras facing that way. */
    private String cameraPixels(int facing) {
        // 0 means none found: no camera facing that way, or a failure before one, answers "".
        long max = 0;
        try {
            for (String id : cameras().getCameraIdList()) {
                CameraCharacteristics c = cameras().getCameraCharacteristics(id);
                Integer f = c.get(CameraCharacteristics.LENS_FACING);
                Size size = c.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE);
                if (f != null && f == facing && size != null) {
                    // Widened to long before multiplying; a 4000 by 3000 array counts as 12000000.
                    max = Math.max(max, (long) size.getWidth() * size.getHeight());
                }
            }
        } catch (Exception e) {
        }
        return max > 0 ? String.valueOf(max) : "";
    }

    // ---- Storage and memory (bytes) ----
    public String getAvailableSystem() {
        // Free bytes on the data partition, as text.
        return String.valueOf(new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes());
    }

    public String getTotalStorage() {
        return String.valueOf(new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes());
    }

    public String getSdMemory() {
        try {
            // Total bytes of the primary external storage; a failure gives null.
            return String.valueOf(new StatFs(Environment.getExternalStorageDirectory().getPath()).getTotalBytes());
        } catch (Exception e) {
            return null;
        }
    }

    private ActivityManager.MemoryInfo memory() {
        // A new MemoryInfo is filled on every call, so values are current.
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    public String getAvailableSM() {
        // Available RAM in bytes at the moment of the call.
        return String.valueOf(memory().availMem);
    }

    public String getTotalMemory() {
        // Total RAM in bytes, which DeviceUtil.getTotalMemory falls back to when nothing was
        // collected.
        return String.valueOf(memory().totalMem);
    }

    // ---- Screen ----
    public String getDensityInfo() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // "width*height,dpi" for the current orientation, e.g. "1080*2400,440".
        return dm.widthPixels + "*" + dm.heightPixels + "," + dm.densityDpi;
    }

    public String getScreenPhysicSize() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // A zero dpi would divide by zero below, so it answers "".
        if (dm.xdpi <= 0 || dm.ydpi <= 0) return "";
        double w = dm.widthPixels / dm.xdpi;
        double h = dm.heightPixels / dm.ydpi;
        // Diagonal in inches by Pythagoras over width/xdpi and height/ydpi: 1080 px at 400 dpi is
        // 2.7, 2400 px at 400 dpi is 6.0, giving sqrt(43.29) = 6.58 and "6.6"; Locale.US keeps the
        // decimal point a dot.
        return String.format(Locale.US, "%.1f", Math.sqrt(w * w + h * h));
    }

    // ---- CPU ----
    /** The value of the first line of the file whose key is one of keys ("key : value"). */
    private static String procValue(String file, String... keys) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            try {
                String line;
                // Lines without a colon are skipped; the first matching line in file order wins
                // whatever key it matched.
                while ((line = reader.readLine()) != null) {
                    int i = line.indexOf(':');
                    if (i < 0) continue;
                    String key = line.substring(0, i).trim();
                    for (String k : keys) {
                        // Keys match case-insensitively and trim strips tabs, so "Hardware\t: X"
                        // answers "X"; an unreadable file or no match gives null.
                        if (k.equalsIgnoreCase(key)) return line.substring(i + 1).trim();
                    }
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
        }
        return null;
    }

    public String getCPUInfo() {
        // "Hardware" and "model name" are tried together, and Build.HARDWARE answers when neither
        // is found.
        String v = procValue("/proc/cpuinfo", "Hardware", "model name");
        return TextUtils.isEmpty(v) ? Build.HARDWARE : v;
    }

    /** Only "cpuVendor" is asked for. */
    public String getBsCPUInfo(String type) {
        // Any other type answers null.
        return "cpuVendor".equals(type) ? procValue("/proc/cpuinfo", "vendor_id", "CPU implementer") : null;
    }

    /** The first core's highest frequency in kHz. */
    public String getCpuFreq() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
            try {
                String line = reader.readLine();
                // The file holds one number in kHz, e.g. "2841600" is about 2.84 GHz; a missing or
                // unreadable file gives null.
                return line == null ? null : line.trim();
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public String getCpuCount() {
        // Processors available to the VM right now, which can change while the app runs.
        return String.valueOf(Runtime.getRuntime().availableProcessors());
    }

    // ---- The app ----
    private PackageInfo packageInfo(int flags) {
        try {
            // NameNotFoundException for the own package, or any other failure, gives null to every
            // caller below.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
        } catch (Exception e) {
            return null;
        }
    }

    public String getAppName() {
        ApplicationInfo ai = context.getApplicationInfo();
        // loadLabel resolves the label resource, falling back to the package name when there is
        // none.
        return ai == null ? null : String.valueOf(ai.loadLabel(context.getPackageManager()));
    }

    public String getAppVc() {
        PackageInfo pi = packageInfo(0);
        // The long version code, combining the major and minor parts.
        return pi == null ? null : String.valueOf(pi.getLongVersionCode());
    }

    public String getAppVn() {
        PackageInfo pi = packageInfo(0);
        return pi == null ? null : pi.versionName;
    }

    public String getAppIT() {
        PackageInfo pi = packageInfo(0);
        // Milliseconds since the epoch when the package was first installed; updates keep it.
        return pi == null ? null : String.valueOf(pi.firstInstallTime);
    }

    public String getAppPN() {
        return context.getPackageName();
    }

    /** The subject of the app's signing certificate. */
    public String getSigndn() {
        try {
            PackageInfo pi = packageInfo(PackageManager.GET_SIGNATURES);
            // Only the first signature is read; none gives null.
            if (pi == null || pi.signatures == null || pi.signatures.length == 0) return null;
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(pi.signatures[0].toByteArray()));
            // Parsed as X.509; getName answers the subject in RFC 2253 form, like "CN=...,O=...".
            return cert.getSubjectX500Principal().getName();
        } catch (Exception e) {
            return null;
        }
    }

    /** The app's channel, from the channel_id string the app ships. */
    public String getChannelName() {
        // Looks the resource up by name at run time; 0 means the app ships no channel_id string,
        // answered as "".
        int id = context.getResources().getIdentifier("channel_id", "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    public String getUid() {
        // The Linux user id the system gave the app.
        return String.valueOf(context.getApplicationInfo().uid);
    }

    /** A new random id; BaseDevice keeps the first one in preferences. */
    public String getGuid() {
        return UUID.randomUUID().toString();
    }

    /** True only the first time it is asked on this install. */
    public boolean isFirst() {
        // The default true covers the missing key; the stored false makes every later call false
        // until the app's data is cleared.
        boolean first = (Boolean) SPUtils.get(context, "device_first", true);
        if (first) SPUtils.put(context, "device_first", false);
        return first;
    }

    /** The time of the first collection on this install, in milliseconds. */
    public long getFts() {
        // 0L marks an absent value; the first call stores the current time and later calls return
        // it.
        long fts = (Long) SPUtils.get(context, "device_fts", 0L);
        if (fts == 0L) {
            fts = System.currentTimeMillis();
            SPUtils.put(context, "device_fts", fts);
        }
        return fts;
    }

    // ---- Battery (the sticky ACTION_BATTERY_CHANGED, raw as BatterReciever reports it) ----
    private String battery(String extra) {
        // A null receiver registers nothing; the call just returns the current sticky battery
        // intent, or null.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (intent == null || !intent.hasExtra(extra)) return null;
        // A missing extra gives null; present values stay raw, e.g. temperature 325 is 32.5
        // degrees.
        return String.valueOf(intent.getIntExtra(extra, -1));
    }

    public String getBatteryHealt() { return battery(BatteryManager.EXTRA_HEALTH); }
    public String getBatteryLevel() { return battery(BatteryManager.EXTRA_LEVEL); }
    public String getBatteryTemp() { return battery(BatteryManager.EXTRA_TEMPERATURE); }

    // ---- Time ----
    /** When the device booted, in milliseconds since the epoch. */
    public String getBoot() {
        // Wall time minus time since boot; an hour after boot this is now minus 3600000, and it
        // moves whenever the wall clock is changed.
        return String.valueOf(System.currentTimeMillis() - SystemClock.elapsedRealtime());
    }

    public String getSysTime() {
        return String.valueOf(System.currentTimeMillis());
    }

    // ---- Environment checks ("1" hit, "0" none) ----
    private static boolean anyExists(String... paths) {
        for (String p : paths) {
            // The first existing path returns true; a path the app may not see counts as absent.
            if (new File(p).exists()) return true;
        }
        return false;
    }

    public String getIsRoot() {
        // "1" when any of the usual su binary paths or Superuser.apk exists.
        return anyExists("/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk") ? "1" : "0";
    }

    public String getAxposed() {
        try {
            // Succeeds only when that class is loadable here; the Throwable catch also covers
            // linkage errors, answering "0".
            Class.forName("de.robv.android.xposed.XposedBridge");
            return "1";
        } catch (Throwable e) {
            return "0";
        }
    }

    public String getBsEmu() {
        // Any one matching build property marks the device an emulator.
        boolean emu = Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for") || "goldfish".equals(Build.HARDWARE)
                || "ranchu".equals(Build.HARDWARE);
        return emu ? "1" : "0";
    }

    /** Emulator and hook-tool files. */
    public String getfile() {
        // "1" when any one of these emulator or hook-tool paths exists.
        return anyExists("/dev/socket/qemud", "/dev/qemu_pipe", "/system/bin/qemu-props",
                "/data/local/tmp/frida-server", "/system/framework/XposedBridge.jar") ? "1" : "0";
    }

    /** Hook libraries mapped into this process. */
    public String getMaps() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/self/maps"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Locale.US lowercasing keeps the match stable in every default locale.
                    line = line.toLowerCase(Locale.US);
                    // The first matching mapping answers "1" and the finally still closes the
                    // reader; a read failure gives "".
                    if (line.contains("xposed") || line.contains("frida") || line.contains("substrate")) return "1";
                }
            } finally {
                reader.close();
            }
            return "0";
        } catch (Exception e) {
            return "";
        }
    }

    public String getvirtual() {
        // From the shared cached map; null when Va's map lacks the key.
        return virtualCheck().get(Va.VIRTUAL);
    }

    public String getvirtualProc() {
        return virtualCheck().get(Va.VIRTUAL_PROC);
    }

    /** Va's check runs ps and lists the installed packages, so one run serves both keys. */
    private synchronized Map<String, String> virtualCheck() {
        if (virtualCheck == null) {
            // Only the first call runs the check; later calls, from either getter, share the same
            // map.
            virtualCheck = Va.checkVirtual(context);
        }
        return virtualCheck;
    }

    // ---- Advertising ids ----
    /** Hands the provider's OAID to BaseDevice.setOaid; an empty answer leaves it unset. */
    public void getOaid() {
        // The result arrives later on the callback, not as a return value.
        OaidUtil.getOaid(context, new OaidUtil.OAidCallBack() {
            @Override
            public void callback(String oaid) {
                // Null or empty answers are dropped, so a value BaseDevice already holds stays.
                if (!TextUtils.isEmpty(oaid)) {
                    BaseDevice.setOaid(oaid);
                }
            }
        });
    }

    /** The Google advertising id, where Play services is on the device. */
    public String getGadid() {
        try {
            // Reflection lets this run without Play services on the class path; a missing library
            // ends in null.
            Class<?> clazz = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            // The library refuses to run on the main thread, so a call from there yields null
            // through the catch.
            Object info = clazz.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
            return (String) info.getClass().getMethod("getId").invoke(info);
        } catch (Throwable e) {
            return null;
        }
    }
}
