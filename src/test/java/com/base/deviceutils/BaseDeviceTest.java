/*
 * Robolectric tests for BaseDevice's asynchronous device-info lookup. Each test calls init with an
 * SDK version, a user id and a list of keys to remove. It then calls getDeviceInfoAsync with a Cb
 * callback, and await polls until the answer map arrives. The tests cover the thread the answer
 * comes on, caching in SPUtils, the removal list, values set through setValue and setAaid, battery
 * values from the sticky battery broadcast and the error for null keys. They also cover Va's
 * checks for a virtual environment.
 */
package com.base.deviceutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;

import com.base.deviceutils.interfaces.BaseDeviceCallBack;
import com.base.deviceutils.utils.SPUtils;
import com.base.deviceutils.utils.Va;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BaseDeviceTest {
    private Application app;

    /** Records the answer and the thread it came on. */
    static class Cb implements BaseDeviceCallBack {
        final int tag;
        Map<String, String> map;
        String error;
        boolean onMain;

        Cb(int tag) {
            this.tag = tag;
        }

        public int getTag() {
            return tag;
        }

        public void success(String code, Map<String, String> m) {
            map = m;
            onMain = Looper.myLooper() == Looper.getMainLooper();
        }

        public void error(String code, String msg) {
            error = code + "/" + msg;
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private void init(String... removed) {
        // The varargs become a mutable list of keys that the answers must leave out.
        BaseDevice.getInstance().init(app, "2.6.5", "U1", new ArrayList<>(Arrays.asList(removed)));
    }

    static Map<String, String> await(Cb cb) throws InterruptedException {
        // The answer is posted from a worker to the main looper, so each round idles the looper
        // and then sleeps 20 ms. After 400 rounds, about 8 seconds, the assert fails.
        for (int i = 0; i < 400 && cb.map == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("no answer", cb.map);
        return cb.map;
    }

    private Map<String, String> ask(int tag, String... keys) throws InterruptedException {
        Cb cb = new Cb(tag);
        BaseDevice.getInstance().getDeviceInfoAsync(cb, keys);
        return await(cb);
    }

    @Test
    public void allAndNamedKeysOnMainLooper() throws Exception {
        init("imei");
        Cb all = new Cb(11);
        // When no keys are given, the answer holds the full set of values; the asserts below check
        // a sample of them.
        BaseDevice.getInstance().getDeviceInfoAsync(all);
        Map<String, String> m = await(all);
        assertTrue(all.onMain);
        assertEquals(Build.BRAND, m.get("brand"));
        assertEquals("android", m.get("os"));
        assertEquals(app.getPackageName(), m.get("pkg_name"));
        assertEquals("2.6.5", m.get("sdkVer"));
        assertEquals("0", m.get("virtual"));
        assertEquals("[]", m.get("virtualproc"));
        // sdkVer holds the version passed to init, while sdk_ver is a separate key that reads
        // unknown here.
        assertEquals("unknown", m.get("sdk_ver"));
        assertFalse("removed key", m.containsKey("imei"));
        assertTrue(m.containsKey("time_zone"));

        Map<String, String> one = ask(12, "model");
        // Asking for one key returns a map with only that entry.
        assertEquals(1, one.size());
        assertEquals(Build.MODEL, one.get("model"));
    }

    @Test
    public void valuesAreCachedAndEmptyOnesAreUnknownAndNotCached() throws Exception {
        init();
        // A value already in SPUtils is returned in place of the live Build value.
        SPUtils.put(app, "brand", "CachedBrand");
        assertEquals("CachedBrand", ask(21, "brand").get("brand"));
        assertEquals(Build.MODEL, ask(22, "model").get("model"));
        // A freshly read value is saved to SPUtils under its own key.
        assertEquals(Build.MODEL, SPUtils.get(app, "model", ""));
        // No oaid provider on this device.
        assertEquals("unknown", ask(23, "oaid").get("oaid"));
        // An empty reading is answered as unknown but is not saved, so it is read again on the
        // next request.
        assertEquals("", SPUtils.get(app, "oaid", ""));
    }

    @Test
    public void removalListDropsKeys() throws Exception {
        init("brand", "bat_state");
        // bat_state is also on the removal list but is not asked for; only the removal of brand is
        // checked.
        Map<String, String> m = ask(31, "brand", "model");
        assertFalse(m.containsKey("brand"));
        assertEquals(Build.MODEL, m.get("model"));
    }

    @Test
    public void commonMapOverridesIntMapAndCollectedInMultiKeyOnly() throws Exception {
        init();
        BaseDevice.getInstance().setValue("udid", "C1");
        BaseDevice.getInstance().setValue("model", "SetModel");
        BaseDevice.setAaid("A1");
        // The request names several keys. udid was set but not asked for, and it still appears,
        // because commonMap entries are added to multi-key answers and override collected values.
        Map<String, String> m = ask(41, "brand", "model", "aaid");
        assertEquals("C1", m.get("udid"));
        assertEquals("SetModel", m.get("model"));
        assertEquals("A1", m.get("aaid"));
        // A request for a single key ignores commonMap and returns the Build value.
        assertEquals(Build.MODEL, ask(42, "model").get("model"));
        // commonMap is static and has no remove: take the test's entries out again.
        Field f = BaseDevice.class.getDeclaredField("commonMap");
        f.setAccessible(true);
        ((Map<?, ?>) f.get(null)).keySet().removeAll(Arrays.asList("udid", "model", "aaid"));
    }

    @Test
    public void batteryReceiverFeedsBatValues() throws Exception {
        init();
        // A sticky broadcast reaches the battery receiver that init registered. Idling the main
        // looper delivers it before the lookup.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_VOLTAGE, 3900)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf(Looper.getMainLooper()).idle();
        // Asking for bat_level also brings bat_volt and bat_max from the same broadcast.
        Map<String, String> m = ask(51, "brand", "bat_level");
        assertEquals("42", m.get("bat_level"));
        assertEquals("3900", m.get("bat_volt"));
        assertEquals("100", m.get("bat_max"));
    }

    @Test
    public void nullKeyArrayReportsNull() {
        init();
        Cb cb = new Cb(61);
        BaseDevice.getInstance().getDeviceInfoAsync(cb, (String[]) null);
        // A null key array is rejected at once, with no waiting: the error code and message are
        // both -1 and success is never called.
        assertEquals("-1/-1", cb.error);
        assertNull(cb.map);
    }

    @Test
    public void vaPathAndPackageChecks() {
        Map<String, String> clean = Va.checkVirtual(app);
        assertEquals("0", clean.get(Va.VIRTUAL));
        assertEquals("[]", clean.get(Va.VIRTUAL_PROC));

        // Wrapping the app so that its files dir lies under this path makes checkVirtual report 1.
        Context cloned = new ContextWrapper(app) {
            @Override
            public File getFilesDir() {
                return new File("/data/data/com.lody.virtual/data/user/0/" + getPackageName() + "/files");
            }
        };
        assertEquals("1", Va.checkVirtual(cloned).get(Va.VIRTUAL));

        // A second installed entry under this app's package name.
        PackageInfo copy = new PackageInfo();
        copy.packageName = "copy.of.app";
        shadowOf(app.getPackageManager()).installPackage(copy);
        // The name is changed only after installPackage. The next assert shows that checkVirtual
        // then sees a second entry with this app's name.
        copy.packageName = app.getPackageName();
        assertEquals("1", Va.checkVirtual(app).get(Va.VIRTUAL));
    }
}
